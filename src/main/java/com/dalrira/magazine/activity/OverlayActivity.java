/*
 * Shows a widgets page, built by OverlayViewController, as a full-screen activity that can sit
 * over the lock screen and slides in and out sideways. onCreate wires OnLockscreenActivityHelper
 * for the lock-screen finish rules, wraps the page in a SwipeBackLayout placed below the status
 * bar, reads the slide side from the intent and starts the slide-in animation. The controller
 * listens only between onResume and onPause, and it is destroyed in onDestroy together with the
 * helper's receivers. Back presses run the matching slide-out before finishing, and
 * startRunnableDismissingKeyguard runs widget actions that need the keyguard out of the way.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gw.swipeback.SwipeBackLayout;
import com.dalrira.common.utils.AndroidUtil;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.lockscreen.overlay.OverlayViewController;
import com.dalrira.magazine.network.report.ReportEvent;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.KeyguardManagerHelper;
import com.dalrira.magazine.utils.Log;

import java.util.HashMap;

/**
 * com.dalrira.magazine.activity.OverlayActivity
 * <p>
 * 悬浮窗口,以Activity的形式
 *
 */
public class OverlayActivity extends Activity implements LockscreenWidgetHost.ActivityStarter {
    private static final String TAG = "OverlayActivity";
    public static final String EXTRA_RIGHT_SLIDE = "right_slide";
    public static final String EXTRA_BG_URL = "bg_url";

    /** SwipeBackLayout方向模式: 1为左侧, 2为右侧 */
    private static final int DIRECTION_MODE_LEFT = 1;
    private static final int DIRECTION_MODE_RIGHT = 2;

    private Point mScreenSize;
    private View mWidgetsPage;
    private OverlayViewController mViewController;
    private Runnable mUnlockRunnable;
    private OnLockscreenActivityHelper mOnLockscreenActivityHelper;
    private boolean mRightSlide;
    SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mOnLockscreenActivityHelper = new OnLockscreenActivityHelper(this);
        mOnLockscreenActivityHelper.onActivityCreate();

        mViewController = OverlayViewController.get(this);
        mWidgetsPage = mViewController.createWidgetsPage(this);
        ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_overlay, null);
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.addView(mWidgetsPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A top margin of one status-bar height keeps the swipe layout below the status bar.
        lp.topMargin = AndroidUtil.getStatusHeight(this);
        vg.addView(mSwipeBackLayout, lp);
        setContentView(vg);
        // loadIntent must run before the direction mode and the start offset are chosen, since
        // both read mRightSlide.
        loadIntent(getIntent());
        ImageView imageView = (ImageView) findViewById(R.id.backdrop);
        if (imageView != null){
            imageView.setImageResource(R.drawable.overlay_activity_bg);
        }
        mSwipeBackLayout.setDirectionMode(mRightSlide ? DIRECTION_MODE_RIGHT : DIRECTION_MODE_LEFT);
        int screenWidth = getScreenSize().x;
        // For example, on a 1080 px wide screen a right slide starts the page at -1080 and a left
        // slide starts it at 1080; each moves to 0 after a 200 ms delay over 320 ms.
        animateTranslateXIn(mWidgetsPage, mRightSlide ? -screenWidth : screenWidth, 200);

        //上报埋点
        HashMap<String, String> params = new HashMap<>();
        params.put("tab_type", ReportEvent.TAB_TYPES[2]);
        ReportUtils.getInstance(this).onEvent("tab_show", params);
    }

    private Point getScreenSize() {
        // The size is measured once on first use and reused by both the slide-in and the slide-out
        // animations.
        if (mScreenSize == null) {
            mScreenSize = CommonUtil.getScreenWidthAndHeight(this);
        }
        return mScreenSize;
    }

    private void loadIntent(Intent intent) {
        // A null intent or an unreadable extra leaves the default left slide.
        if (intent == null) {
            return;
        }
        try {
            mRightSlide = intent.getBooleanExtra(EXTRA_RIGHT_SLIDE, false);
        } catch (Exception e) {
            mRightSlide = false;
        }
    }

    private void animateTranslateXIn(final View view, float startX, long startDelay) {
        // Cancelling first stops any running slide, so its end action, such as the finish from a
        // slide-out, does not run.
        view.animate().cancel();
        view.setTranslationX(startX);
        view.animate().translationX(0).setDuration(320).setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN).setStartDelay(startDelay)
                .withEndAction(null);
    }

    private void animateTranslateXOut(final View view, float endX, final Runnable r) {
        view.animate().cancel();
        // Start delay, duration and interpolator persist on a view's ViewPropertyAnimator, so the
        // delay is reset to 0 here to drop the 200 ms left by the slide-in.
        view.animate().translationX(endX).setDuration(320).setStartDelay(0).setInterpolator(Interpolators.FAST_OUT_LINEAR_IN).withEndAction(r);
    }

    private boolean scrollToFinishActivity() {
        final int mode = mSwipeBackLayout.getDirectionMode();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // The page leaves toward the side it came from: left mode exits to +width and right mode
        // to -width, and finish runs only once the animation completes.
        if (mode == DIRECTION_MODE_LEFT) {
            animateTranslateXOut(mWidgetsPage, getScreenSize().x, r);
            return true;
        } else if (mode == DIRECTION_MODE_RIGHT) {
            animateTranslateXOut(mWidgetsPage, -getScreenSize().x, r);
            return true;
        }
        // Any other mode returns false, so onBackPressed falls back to the default back handling.
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Listening is on only while the activity is in the foreground.
        mViewController.setListening(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mViewController.setListening(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mOnLockscreenActivityHelper.onActivityDestroy();
        mViewController.destroy();
    }

    @Override
    public void onBackPressed() {
        if (scrollToFinishActivity()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void startRunnableDismissingKeyguard(Runnable runnable) {
        Log.d(TAG, "startRunnableDismissingKeyguard runnable:" + runnable);
        mUnlockRunnable = runnable;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // With no KeyguardManager or an unlocked device, the runnable runs at once on the calling
        // thread. On a locked device it is passed to KeyguardManagerHelper.requestDismissKeyguard
        // only when DeviceUtil.hasOreoApi() is true.
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            mUnlockRunnable.run();  //非锁屏状态直接run
        } else {
            if (DeviceUtil.hasOreoApi()) {
                KeyguardManagerHelper.requestDismissKeyguard(keyguardManager, this, mUnlockRunnable);
            }
        }
    }

}
