/*
 * Subscribe-button variant whose label and icon are the settings string and drawable. A click asks
 * the keyguard controller to open the magazine settings screen. A null controller is logged and
 * otherwise ignored.
 */
package com.dalrira.magazine.abroad;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.utils.NLog;

public class DisableSubBtn implements ISubscribeBtn {
	private static final String TAG = "DisableSubBtn";
	private Context mContext ;
	public DisableSubBtn(Context context) {
		mContext = context;
	}

	@Override
	public String getText() {
		return mContext.getResources().getString(R.string.settings);
	}

	@Override
	public Drawable getIcon() {
		return mContext.getDrawable(R.drawable.setting);
	}

	@Override
	public void onClick(KeyguardMagazineController controller) {
		NLog.d(TAG,"onClick controller = %s",controller);
		// The click is also logged before this check, so a null controller still leaves a trace.
		if(controller != null){
			controller.startMgzSetting();
		}
	}

}
