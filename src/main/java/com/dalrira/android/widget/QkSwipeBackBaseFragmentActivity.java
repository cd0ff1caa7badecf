/*
 * Base FragmentActivity that passes its lifecycle events to QkSwipeBackHelper and forwards swipe
 * settings to the current QkSwipeBackPage. The requested swipe-back state is kept in
 * isSwipeBackEnable. onCreate disables swipe-back and defers applying the stored value until a
 * delayed runnable or onEnterAnimationComplete fires, whichever comes first, so a swipe cannot
 * start during the enter transition. mActivity lives from onCreate to onDestroy, and the setting
 * methods only touch the page while it is non-null and the activity is neither finishing nor
 * destroyed.
 */
package com.dalrira.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

public class QkSwipeBackBaseFragmentActivity extends FragmentActivity {

    /**
     * Non-null only between onCreate and onDestroy; it is the alive check used by the forwarding
     * methods and the posted runnable.
     */
    private Activity mActivity;
    /**
     * Wanted swipe-back state, true by default, applied after the enter transition.
     */
    private boolean isSwipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCurrentPage below depends on the helper's onCreate having run first.
        QkSwipeBackHelper.onCreate(this, savedInstanceState);
        this.mActivity = this;

        // Swipe-back is off during the enter transition; swipe-relate is switched on immediately.
        QkSwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(false)
                .setSwipeRelateEnable(true);

        // Apply the requested swipe-back state once the scaled enter-transition delay has passed
        QkSwipeBackHelper.postRunnable(this, new Runnable() {
            // The runnable fires after 600 ms multiplied by the global transition animation scale
            // (default 1), so a scale of 2 waits 1200 ms and a scale of 0 runs with no delay.
            @Override
            public void run() {
                try {
                    // The activity may have closed during the wait, so the flag is applied only
                    // while it is alive; errors are swallowed.
                    if (mActivity != null && !mActivity.isDestroyed()
                            && !mActivity.isFinishing()) {
                        QkSwipeBackHelper.getCurrentPage(mActivity).
                                setSwipeBackEnable(isSwipeBackEnable);
                    }
                } catch (Exception e) {

                }
            }
        }, (long) (600.0F * Settings.Global.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0F)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        QkSwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Has to come before mActivity is nulled, because clearReactView returns early when
        // mActivity is null.
        clearReactView();
        this.mActivity = null;
        QkSwipeBackHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        QkSwipeBackHelper.onSaveInstanceState(this, outState);
    }

    @Override
    public void onEnterAnimationComplete() {
        // Applies the stored flag as the enter transition completes; a later run of the delayed
        // runnable sets the same value again.
        QkSwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipeBackEnable);
    }


    /**
     * The default value of swipe back in onCreate.
     * you cannot call other method set swipeBackEnable in onCreate().
     *
     * @param isSwipe default value
     */
    public void setSwipeBackEnableOnCreate(boolean isSwipe) {
        // Only records the value; it is applied after the enter transition by the runnable or
        // onEnterAnimationComplete.
        isSwipeBackEnable = isSwipe;
    }

    /**
     * Same as QkSwipeBackPage.java setSwipeBackEnable(), but also stores the value
     *
     * @param enable enable swipe
     */
    public void setSwipeBackEnable(boolean enable) {
        // Recorded before the alive check so that the deferred apply in the runnable or
        // enter-complete callback uses this newest value.
        this.isSwipeBackEnable = enable;
        if (mActivity != null && !mActivity.isDestroyed()
                && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(isSwipeBackEnable);
        }
    }

    /**
     * Same as QkSwipeBackPage.java setSwipeRelateEnable()
     *
     * @param enabled enable swipe
     */
    public void setSwipeRelateEnable(boolean enabled) {
        if (mActivity != null && !mActivity.isDestroyed()
                && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this).setSwipeRelateEnable(enabled);
        }
    }

    /**
     * Same as QkSwipeBackPage.java setSwipeFraction()
     *
     * @param percent swipe fraction value
     */
    public void setSwipeFraction(float percent) {
        if (mActivity != null && !mActivity.isDestroyed()
                && !mActivity.isFinishing()) {
            QkSwipeBackHelper.getCurrentPage(this).setSwipeFraction(percent);
        }
    }

    /**
     * Same as QkSwipeBackPage.java addReactView()
     *
     * @param reactView
     */
    public void addReactView(View reactView) {
        // Has no effect once the activity is finishing or destroyed; a null page is skipped and
        // exceptions are swallowed.
        if (mActivity != null && !mActivity.isDestroyed()
                && !mActivity.isFinishing()) {
            try {
                QkSwipeBackPage swipePage = QkSwipeBackHelper.getCurrentPage(this);
                if (swipePage != null) {
                    swipePage.addReactView(reactView);
                }
            } catch (Exception e) {

            }
        }
    }

    public void removeReactView(View reactView) {
        // Only mActivity is checked, so views can still be removed while the activity is
        // finishing.
        if (mActivity != null) {
            try {
                QkSwipeBackPage swipePage = QkSwipeBackHelper.getCurrentPage(this);
                if (swipePage != null) {
                    swipePage.removeReactView(reactView);
                }
            } catch (Exception e) {

            }
        }
    }

    public void clearReactView() {
        // Runs from onDestroy before mActivity is cleared; it has no finishing check, so it still
        // works there.
        if (mActivity != null) {
            try {
                QkSwipeBackPage swipePage = QkSwipeBackHelper.getCurrentPage(this);
                if (swipePage != null) {
                    swipePage.clearReactView();
                }
            } catch (Exception e) {

            }
        }
    }

    public void setSwipeOutListener(QkSwipeOutListener listener) {
        // Runs without a lifecycle check; a null page is skipped and exceptions are ignored.
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.setSwipeOutListener(listener);
            }
        } catch (Exception e) {

        }
    }

    public void onSwipeOutExit() {
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.onSwipeOutExit();
            }
        } catch (Exception e) {

        }
    }

    public void doSwipeIn() {
        try {
            QkSwipeBackPage page = QkSwipeBackHelper.getCurrentPage(this);
            if (page != null) {
                page.doSwipeIn();
            }
        } catch (Exception e) {

        }
    }
}
