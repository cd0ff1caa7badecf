/*
 * Reapplies resource dimensions to the pull-down background when the SlidingLayout reports a
 * configuration change. It sets the background's height first, then the children tagged "textview"
 * and "bar", so their sizes follow the current resources.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.R;

public class SLOnConfigurationChanged implements SlidingLayout.OnConfigurationChanged {

    private View mBackgroundView;
    private Resources mRes;

    public SLOnConfigurationChanged(View view) {
        this.mBackgroundView = view;
        mRes = mBackgroundView.getResources();
    }

    @Override
    public void onChanged() {
        if (mBackgroundView == null || mRes == null) {
            return;
        }
        ViewGroup.LayoutParams p = mBackgroundView.getLayoutParams();
        p.height = mRes.getDimensionPixelSize(R.dimen.swipe_tip_height);
        mBackgroundView.setLayoutParams(p);

        // Children found by tag are optional; a background without them only gets its height
        // updated.
        TextView tv = (TextView) mBackgroundView.findViewWithTag("textview");
        if (tv != null) {
            // The casts require the tagged children to sit in a LinearLayout; params from any
            // other parent throw ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
            lp.height = mRes.getDimensionPixelSize(R.dimen.swipe_tv_height);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            // The pixel unit is used because getDimensionPixelSize has already converted the size;
            // a scaled unit would enlarge it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimensionPixelSize(R.dimen.swipe_tv_size));
        }

        View barView = mBackgroundView.findViewWithTag("bar");
        if (barView != null) {
            LinearLayout.LayoutParams barParas = (LinearLayout.LayoutParams) barView.getLayoutParams();
            barParas.height = mRes.getDimensionPixelSize(R.dimen.swipe_bar_height);
            barView.setLayoutParams(barParas);
        }
    }
}
