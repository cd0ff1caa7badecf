/*
 * Runs a full-screen activity over the lockscreen that hosts a content view obtained from an
 * AModeService through numbered command messages, and unlocks when the user swipes up. onCreate
 * creates the service and content view, starts a background cache read, finishes at once if no
 * content view came back, then reads the intent and asks once for the phone state permission.
 * Touches reach the activity's own onTouchEvent before any view, and it tracks down and move
 * positions to spot a mostly vertical upward swipe. System UI flags are reapplied on focus gain
 * and whenever the navigation bar reappears. onDestroy sends command 11 and releases the
 * flashlight and advert singletons.
 */
package com.dalrira.magazine.lock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dalrira.common.utils.ACache;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.keyguard.KeyguardAffordanceHelper;
import com.dalrira.magazine.keyguard.MagazineLockscreenService;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.tools.flashlight.FlashlightControllerImpl;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ToastUtil;

public class MagazineKeyguardActivity extends Activity implements View.OnSystemUiVisibilityChangeListener ,
        ActivityCompat.OnRequestPermissionsResultCallback, KeyguardAffordanceHelper.Callback{
    private static final String TAG = "MagazineKeyguardActivity";

    private MagazineLockscreenService mMgzService = null;
    private View mContentView = null;
    /**
     * Read from the "showStatus" extra, -1 when absent; 2 requests a picture on the next resume.
     */
    private int mShowStatus;
    /**
     * Set true only after onCreate passes the content view check and cleared in onDestroy.
     */
    public static boolean isExistFlag = false;
    /**
     * Start and latest touch positions for the swipe test in onTouchEvent.
     */
    private float mCurPosX;
    private float mCurPosY;
    private float mPosX;
    private float mPosY;
    private ACache mCache;
    private static final int MSG_LOAD_CACHE = 0x11111;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on that thread's looper.
     */
    private AHandler mHandler = new AHandler();
    /**
     * Stays 0 until onCreate reads the scaled touch slop.
     */
    private int mTouchSlop = 0;
    private MagazineActivityView mMgzActivityView;
    private View mAffordanceTranslationView;
    private boolean mShouldShowPicture = false;
    /**
     * Flags written by makeFullScreen and reapplied by onSystemUiVisibilityChange.
     */
    private int mLastSystemUiVis;
    private boolean mLightStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        NLog.d(TAG, "onCreate:to load... ");
        EventReporter.report(this,
                new Event.Builder("ac_create").build());

        // Must precede loadCache, which needs mCache, and the check below, which needs the content
        // view from the service.
        initVariable();
        loadCache();
        if (mContentView == null) {
            NLog.w(TAG, "ContentView is missing!");
            this.finish();
            return;
        }

        setContentView(mContentView);

        initView(mContentView);

        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        NLog.d(TAG, "onCreate mTouchSlop = " + mTouchSlop);

        NLog.d(TAG, "onCreate:load end... ");

        // Run before the first onResume so a "showStatus" of 2 is acted on right away.
        handleIntent(getIntent());

        isExistFlag = true;
        // The flag is written before asking, so the request happens at most once whatever the
        // answer; below API 23 the flag is still set but nothing is asked.
        final boolean hasRequest = Prefs.getBoolean(this, "has_permission_request", false);
        NLog.d(TAG, "onCreate:hasRequest = %b", hasRequest);
        if (!hasRequest) {
            Prefs.putBoolean(this, "has_permission_request", true);
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 124);
            }
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        final int DIFF_MASK = 0xffffffff;
        // XOR picks out the bits that changed; the mask keeps all 32 bits. Example: the last flags
        // hold HIDE_NAVIGATION and the system reports the bar shown, so the bit differs and is now
        // clear, and the stored flags are applied again.
        final int diff = mLastSystemUiVis ^ (visibility & DIFF_MASK);
        final boolean statusBarDiff = (diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        // restore the full screen flags once the navigation bar has been shown again
        final boolean isStatusBarChange = statusBarDiff && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        if (isStatusBarChange) {
            getWindow().getDecorView().setSystemUiVisibility(mLastSystemUiVis);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refocusing after a dialog or another window reapplies the immersive flags.
        if (hasFocus) {
            makeFullScreen();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    /**
     * Clears both translucent flags, adds back translucent navigation, lets the window draw bar
     * backgrounds, then sets a colour of 0, which is fully transparent.
     */
    private void makeFullScreen() {
        final Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        mLastSystemUiVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if (Build.VERSION.SDK_INT >= 23) {
            mLastSystemUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        window.setStatusBarColor(0x000);
        window.getDecorView().setSystemUiVisibility(mLastSystemUiVis);

    }

    /**
     * Reads the cached "amode_bean" through AsyncHandler and hands it to mHandler; a null or
     * non-UnlockBean result is dropped.
     */
    private void loadCache() {
        if (mCache == null) {
            return;
        }

        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {

                Object bean = mCache.getAsObject(
                        "amode_bean");
                if (!(bean instanceof UnlockBean)) {
                    return;
                }

                Message msg = mHandler.obtainMessage(MSG_LOAD_CACHE);
                msg.obj = bean;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void setPullDownEnable(boolean enable) {
        // Only a SlidingLayout can be toggled; any other content view is left as it is.
        if (!(mContentView instanceof SlidingLayout)) {
            return;
        }

        if (enable) {
            mContentView.setOnTouchListener(null);
        } else {
            // disable down pull.
            mContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // waive slide layout.
            mContentView = ((SlidingLayout) mContentView).getTargetView();
            ViewGroup vg = (ViewGroup) mContentView.getParent();
            if (vg != null) {
                vg.removeView(mContentView);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only a value of 2 sets the picture flag; other values leave a pending flag as it is.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        mShowStatus = intent.getIntExtra("showStatus",
                -1);
        NLog.d(TAG, "handleIntent " + mShowStatus);

        /**
         * Check whether it is necessary to show picture, if true,
         * show the pic in onResume.
         */
        if (mShowStatus == 2) {
            mShouldShowPicture = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NLog.d(TAG, "onResume");
        if (mShouldShowPicture) {
            // Cleared before sending command 14, so each request shows the picture once.
            mShouldShowPicture = false;
            onWrapperCall(14);
        }
    }

    @Override
    protected void onStop() {
        NLog.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        NLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isExistFlag = false;
        ToastUtil.hideDialog(this);
        super.onDestroy();
        onWrapperCall(11);

        // The reason tells apart a finish caused by a missing content view from a normal one.
        String msg = (null == this.mContentView) ?
                "contentview is null!" :
                "normal finish!";
        NLog.d(TAG, "onDestroy %s", msg);
        EventReporter.report(this,
                new Event.Builder("ac_destroy")
                        .addAttrs("reason", msg)
                        .build());

        FlashlightControllerImpl.getInstance(this).destroy();

        AdvertManager.getInstance(this).release();
    }

    /**
     * Wraps the command id in a new Message for the service and returns its reply, or null when
     * there is no service.
     */
    private Object onWrapperCall(int commandId) {
        if (mMgzService != null) {
            Message msg = new Message();
            msg.what = commandId;
            return mMgzService.onWrapperCall(msg);
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The activity's own swipe detection sees each event before any view; only when it returns
        // false does the event go through normal dispatch.
        if (onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        NLog.d(TAG, "onTouchEvent = " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mPosX = event.getX();
                mPosY = event.getY();
                mCurPosX = event.getX();
                mCurPosY = event.getY();

                break;
            case MotionEvent.ACTION_MOVE:

                mCurPosX = event.getX();
                mCurPosY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                NLog.d(TAG,"onTouchEvent ACTION_UP (mCurPosY - mPosY) = "+(mCurPosY - mPosY));
                NLog.d(TAG,"onTouchEvent ACTION_UP (mCurPosX - mPosX) = "+(mCurPosX - mPosX));
                NLog.d(TAG,"onTouchEvent ACTION_UP (mCurPosY - mPosY) = "+(mCurPosY - mPosY));
                // The end point is the last ACTION_MOVE position, not the up event. A downward
                // swipe does nothing. Example: down at y=800, last move at y=500 with x drift 40
                // and slop 24 gives dy=-300, |dx|=40<300 and 300>24, so it unlocks and consumes
                // the event.
                if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosX - mPosX) < Math.abs(mCurPosY - mPosY)) && Math.abs(mCurPosY - mPosY) > mTouchSlop) {
                } else if (mCurPosY - mPosY < 0 && (Math.abs(mCurPosX - mPosX) < Math.abs(mCurPosY - mPosY)) && Math.abs(mCurPosY - mPosY) > mTouchSlop) {
                    onMoveUp();
                    NLog.d(TAG,"onTouchEvent onMoveUp");
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    private void onMoveUp() {
        unlock(0);
    }

    public void unlock(int gesture) {
        if (null != mMgzService) {
            mMgzService.unlock(gesture);
        }
    }

    /**
     * The service must exist before command 6 can return the content view, and that view must
     * exist before setPullDownEnable can unwrap it.
     */
    private void initVariable() {
        mCache = ACache.get(getApplicationContext());

        mMgzService = new AModeService(this);
        mContentView = (View) onWrapperCall(6);

        // here would not support slide sliding.
        setPullDownEnable(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

        NLog.d(TAG, "onRequestPermissionsResult, requestCode = %d, grantResults = %d",
                requestCode, grantResults.length > 0 ? grantResults[0] : -1);
        // Only logs a grant; a denial has no effect.
        if (requestCode == 124) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                NLog.d(TAG, "onRequestPermissionsResult, GRANTED !");
            }
        }
    }

    private void initView(View mRoot) {
    }

    @Override
    public View getAffordanceTranslateView() {
        return null;
    }

    @Override
    public ImageView getRightIcon() {
        return null;
    }

    @Override
    public View getRightPreview() {
        return null;
    }

    @Override
    public ImageView getLeftIcon() {
        return null;
    }

    @Override
    public View getLeftPreview() {
        return null;
    }

    @Override
    public View getUnlockTranslateView() {
        return null;
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    @Override
    public void onSwipingAborted() {

    }

    @Override
    public void onSwipingStarted(int side) {
        // Marks the view's current gesture as owned by the affordance helper.
        if (mMgzActivityView != null) {
            mMgzActivityView.onSwipingStarted();
        }
    }

    @Override
    public void onSwipingFinished(int side) {

    }

    @Override
    public void onSwipeProgress(int side, float progress) {

    }

    @Override
    public void onAnimationToSideStarted(int side, float velocity, float distance) {
        // Unlocks as soon as the affordance animation begins, without waiting for it to end.
        unlock(0);
    }

    @Override
    public void onAnimationToSideEnded() {

    }

    @Override
    public boolean isInViewPagerClickArea(int x, int y) {
        if (mMgzActivityView != null) {
            return mMgzActivityView.isInViewPagerClickArea(x,y);
        }
        return false;
    }

    @Override
    public boolean onMiddleClicked(MotionEvent e) {
        return false;
    }

    @Override
    public boolean supportLongPress() {
        return false;
    }


    /**
     * Static, so it holds no reference to the activity; MSG_LOAD_CACHE only logs the cached image
     * ids.
     */
    private static class AHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CACHE:
                    NLog.d(TAG, "LP:handleMessage:get cache!");
                    UnlockBean bean = (UnlockBean) msg.obj;
                    NLog.d(TAG, "LP:handleMessage:cur = %d next = %d",
                            bean.mCurImgid, (bean.mNextBean != null ? bean.mNextBean.getImg_id() : 0));
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
