/*
 * Subscription button for ISubscribeBtn that supplies its label and icon from resources. On click
 * it asks the given KeyguardMagazineController to launch subscription, and a null controller makes
 * the click a no-op.
 */
package com.dalrira.magazine.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.ISubscribeBtn;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;

public class EnableSubBtn implements ISubscribeBtn {
    private Context mContext;

    public EnableSubBtn(Context ctx) {
        mContext = ctx;
    }
    @Override
    public String getText() {
        return mContext.getResources().getString(R.string.subscription_text);
    }

    @Override
    public Drawable getIcon() {
        return mContext.getDrawable(R.drawable.magazine_edit_subscribe_icon);
    }

    @Override
    public void onClick(KeyguardMagazineController controller) {
        if(controller == null){
            return;
        }
        controller.launchSubscription();
    }
}
