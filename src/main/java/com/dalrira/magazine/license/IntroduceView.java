/*
 * Frame layout for the introduction screen whose open button starts NetAuthActivity. It reapplies
 * its text sizes from dimension resources whenever the configuration changes. The child views it
 * looks up by id come from the inflated layout, so they exist only from onFinishInflate onward.
 */
package com.dalrira.magazine.license;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.net.NetAuthActivity;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;

public class IntroduceView extends FrameLayout {
    private static final String TAG = "IntroduceView";
    public IntroduceView(Context context) {
        super(context);
    }

    public IntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroduceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up after inflation is complete, since the children do not exist earlier; the
        // layout must contain this id or the next line throws.
        View openMgzBtn = findViewById(R.id.open_magazine);
        openMgzBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the network authorization screen; it does not switch the
                // magazine on itself.
                NetAuthActivity.start(IntroduceView.this.getContext());
            }
        });
    }

    private void openMgz() {
        NLog.d(TAG, "openMgz");
        Utils.setMagazineOn(getContext(), true);

        try {
            Bundle bundle = new Bundle();
            bundle.putInt("enable_lockscreen_type", 1);
            getContext().getContentResolver().call(Uri.parse("content://com.dalrira.android.provider.show"),"enable_lockscreen", "", bundle);
        } catch (Exception e2) {
            Log.d(TAG,"click mOpenButton e:" + e2);
        }

        Intent intent = new Intent(getContext(),MagazineIntentService.class);
        intent.setAction("com.dalrira.magazine.action_open_mgz");
        intent.putExtra("openMgz",true);
        getContext().startService(intent);
    }
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NLog.d(TAG,"onConfigurationChanged ");
        // Sizes are read as pixels and set with COMPLEX_UNIT_PX, so values already resolved for
        // the new configuration are applied without a second scaling.
        Resources resources = this.getResources();
        ((TextView)findViewById(R.id.appname_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.newintro_appname));
        ((TextView)findViewById(R.id.open_magazine)).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.newintro_openbtn));
        ((TextView)findViewById(R.id.tip_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.newintro_license));
        // Both slogan views get the same slogan size.
        int[] sloganList = new int[]{R.id.slogan1_tv,R.id.slogan2_tv};
        for (int slogan : sloganList) {
            ((TextView)findViewById(slogan)).setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimensionPixelSize(R.dimen.newintro_slogan));
        }
    }
}
