/*
 * Handles, on the main thread, the messages OverlayBinder posts, and drives an overlay window view
 * placed through OverlayWindowManager. The constructor builds the widget page and wraps it in an
 * OverlayWindowView. A window-attached message stores the host's layout params, configuration and
 * callback, and an activity state with bit value 2 adds the window and binds the scroll helper.
 * Scroll messages move the view by width times (1 - progress), and a gesture ending at exactly 0
 * or 1 leaves or enters the overlay. Listening changes are re-posted to the same handler, so
 * mState, mActivityState and mAttachFail carry over between messages and their order matters.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.dalrira.common.utils.AndroidUtil;
import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.lockscreen.OverlayWindowView;
import com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlayCallback;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class OverlayCallback implements Handler.Callback {

    private final static String TAG = "OverlayCallback";
    // Window attached
    public final static int MSG_WINDOW_ATTACHED = 0x1;
    // Set activity state
    public final static int MSG_SET_ACTIVITY_STATE = 0x2;
    // Scroll gesture start
    public final static int MSG_START_SCROLL = 0x3;
    // On scroll
    public final static int MSG_SCROLL = 0x4;
    // Scroll gesture end
    public final static int MSG_END_SCROLL = 0x5;
    // Window detached
    public final static int MSG_WINDOW_DETACHED = 0x8;
    // On unlock complete
    public static final int MSG_UNLOCK_COMPLETE = 0x9;
    // Set listening state
    public static final int MSG_SET_LISTENING = 0xa;
    // Open overlay
    public static final int MSG_OPEND_OVERLAY = 22;
    // Close overlay
    public static final int MSG_CLOSE_OVERLAY = 21;

    // Screen on
    public static final int MSG_SCREEN_ON = 31;
    // Screen off
    public static final int MSG_SCREEN_OFF = 32;

    // State
    public final static int IDLE = 200;
    /**
     * mState starts at IDLE, becomes ATTACHED after a successful attach, SCROLLING at a gesture
     * start and SCROLL_END once a gesture with progress ends; MSG_SCROLL and MSG_END_SCROLL act
     * only in SCROLLING.
     */
    public final static int ATTACHED = 201;
    public final static int SCROLLING = 202;
    public final static int SHOWING = 203;
    public final static int SCROLL_END = 204;
    public final static int QUIT_COMPLETE = 205;

    /**
     * Boxed so that null can mean no MSG_SCROLL has arrived since the last MSG_START_SCROLL.
     */
    private Float mProgress;
    private OverlayScrollHelper mSlideHelper;
    private OverlayWindowView mOverlayWindowView;
    private KeyguardManager mKeyguardManager;
    private OverlayWindowManager mOverlayWindowManager;
    private final Context mContext;
    private OverlayBinder mOverlayBinder;
    private OverlayScrollCallback mScrollCallback;
    /**
     * Set only by doInitWork; until then setListening posts nothing, so listening changes before
     * the first attach are dropped.
     */
    private Handler mHandler;
    private OverlayViewController mViewController;
    /**
     * Previous state from MSG_SET_ACTIVITY_STATE, starting at 0; MSG_SCREEN_ON and onLeaveOverlay
     * test its bit value 2, and the state handler compares it with 3.
     */
    private int mActivityState;
    /**
     * Updated by the layout listener installed in doInitWork; it stays 0 until the first layout
     * after attach, so every scroll translation is 0 until then.
     */
    private int mViewMeasuredWidth;
    /**
     * Stored by the widget page's dismiss request and run once by MSG_UNLOCK_COMPLETE.
     */
    private Runnable mUnlockRunnable;
    ILockscreenOverlayCallback mLockscreenOverlayCallback;
    WindowManager.LayoutParams mLayoutParams;
    Configuration mConfiguration;

    private static final int LISTENING_DELAY = 500;
    /**
     * init runs at once, so the widget page and window view exist before any message arrives; the
     * context is kept for startActivity and the scroll helper.
     */
    public OverlayCallback(Context context, OverlayBinder binder) {
        mActivityState = 0;
        mState = IDLE;
        mAttachFail = false;
        mContext = context;
        mOverlayBinder = binder;
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        init();
    }

    private void init() {
        mViewController = OverlayViewController.get(mContext);
        mOverlayWindowManager = new OverlayWindowManager(mContext);
        createOverlayWindowView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCREEN_ON:
                Log.d(TAG, "MSG_SCREEN_ON");
                // Retries attaching only when an earlier doInitWork left the view without a parent
                // and the last activity state still has bit value 2; msg.getTarget() is the
                // handler this callback serves.
                if (mAttachFail && (mActivityState & 2) != 0) {
                    doInitWork(msg.getTarget());
                }
                break;
            case MSG_WINDOW_ATTACHED:
                Log.d(TAG, "MSG_WINDOW_ATTACHED");
                @SuppressWarnings("unchecked")
                final Pair<Bundle, ILockscreenOverlayCallback> data
                        = (Pair<Bundle, ILockscreenOverlayCallback>) msg.obj;
                final Bundle params = data.first;
                // A missing key gives null; the values are only stored here, and a null
                // configuration makes isRtl return false through its catch.
                final WindowManager.LayoutParams layoutParams
                        = params.getParcelable("layout_params");
                final Configuration configuration
                        = params.getParcelable("configuration");
                final ILockscreenOverlayCallback callback = data.second;
                mLayoutParams = layoutParams;
                mConfiguration = configuration;
                mLockscreenOverlayCallback = callback;
                try {
                    if (mLockscreenOverlayCallback != null) {
                        // Status 1 is reported on attach; MSG_WINDOW_DETACHED reports 0.
                        mLockscreenOverlayCallback.overlayStatusChanged(1);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            case MSG_SET_ACTIVITY_STATE:
                final int state = msg.arg1;
                Log.d(TAG, "MSG_SET_ACTIVITY_STATE state:"
                        + state + " mActivityState:" + mActivityState);
                // If bit value 2 is set, the window is attached or re-shifted. Leaving state 3 for
                // any other state removes the window, but only when the slide helper exists and
                // reports scroll state 0. Anything else only posts listening off. Example: 3 then
                // 1 removes an idle window, while 1 then 0 just stops listening.
                if ((state & 2) != 0) {
                    doInitWork(msg.getTarget());
                } else if (mActivityState == 3
                        && mActivityState != state) {
                    // Only drop the window when no slide is in progress
                    if (mSlideHelper != null
                            && mSlideHelper.getScrollState() == 0) {
                        if (mOverlayWindowManager != null) {
                            mOverlayWindowManager.remove();
                        }
                    }
                } else {
                    setListening(false);
                }
                // Assigned after the branches so the checks above compare against the previous
                // state.
                mActivityState = state;
                break;
            case MSG_START_SCROLL:
                Log.d(TAG, "MSG_START_SCROLL");
                if (mOverlayWindowManager != null) {
                    mOverlayWindowManager.startScroll();
                }
                // Cleared so MSG_END_SCROLL cannot act on progress from an earlier gesture.
                mProgress = null;
                mState = SCROLLING;
                break;
            case MSG_SCROLL:
                if (mState == SCROLLING) {
                    // The sign is dropped, so -0.25 and 0.25 give the same position. With width
                    // 1080, progress 0.25 gives translationX 1080 * 0.75 = 810, and progress 1
                    // gives 0.
                    mProgress = Math.abs((float) msg.obj);
                    Log.d(TAG, "MSG_SCROLL mProgress:" + mProgress);
                    if (mScrollCallback != null) {
                        mScrollCallback.setTranslationX(mViewMeasuredWidth * (1 - mProgress));
                    }
                }
                break;
            case MSG_END_SCROLL:
                Log.d(TAG, "MSG_END_SCROLL");
                // Only exactly 0 or 1 leaves or enters; any value in between leaves the window
                // where the last scroll put it. mProgress is null if no MSG_SCROLL has arrived
                // since the gesture started. It is reset at each start, so only this gesture counts.
                if (mState == SCROLLING && mProgress != null) {
                    if (Float.compare(mProgress, 0.0f) == 0) {
                        onLeaveOverlay();
                    } else if (Float.compare(mProgress, 1.0f) == 0) {
                        onEnterOverlay();
                    }
                    // Only reached when progress was seen; a gesture with no MSG_SCROLL stays in
                    // SCROLLING.
                    mState = SCROLL_END;
                }
                break;
            case MSG_WINDOW_DETACHED:
                Log.d(TAG, "MSG_WINDOW_DETACHED");
                if (mOverlayWindowManager != null) {
                    mOverlayWindowManager.remove();
                }
                setListening(false);
                try {
                    if (mLockscreenOverlayCallback != null) {
                        mLockscreenOverlayCallback.overlayStatusChanged(0);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_UNLOCK_COMPLETE:
                Log.d(TAG, "MSG_UNLOCK_COMPLETE");
                // The runnable comes from startRunnableDismissingKeyguard. It is cleared before it
                // runs, so it runs once per dismiss request.
                if (mUnlockRunnable != null) {
                    final Runnable unlockRunnable = mUnlockRunnable;
                    mUnlockRunnable = null;
                    unlockRunnable.run();
                }
                break;
            case MSG_SET_LISTENING:
                // Only arg1 equal to 1, as sent by setListening(true), turns listening on.
                boolean listening = (msg.arg1 == 1) ? true : false;
                if (mViewController != null) {
                    mViewController.setListening(listening);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean mAttachFail;
    private View.OnLayoutChangeListener mLayoutChangeListener;

    /**
     * Shifts the view by calcWindowShift first. If the manager already holds the window, it is
     * only moved away. Otherwise add is tried: a view still without a parent sets mAttachFail and
     * rolls the manager back with remove, so MSG_SCREEN_ON can retry. On success, the width
     * listener is replaced and the scroll helper is bound.
     */
    private void doInitWork(Handler handler) {
        if (handler == null) {
            return;
        }
        // Stored before setListening below, which needs it to post anything.
        mHandler = handler;
        setListening(false);
        final OverlayWindowView windowView = mOverlayWindowView;
        final int translationX = calcWindowShift();
        windowView.setTranslationX(translationX);
        if (mOverlayWindowManager.isAdded()) {
            mOverlayWindowManager.leave(calcWindowShift());
        } else {
            mOverlayWindowManager.add(handler, windowView, translationX);
            if (windowView.getParent() == null) {
                Log.d(TAG, "doInitWork failed");
                mAttachFail = true;
                mOverlayWindowManager.remove();
            } else {
                Log.d(TAG, "doInitWork successed");
                // Dropping the old listener first keeps repeated successful attaches from stacking
                // width listeners on the same view.
                windowView.removeOnLayoutChangeListener(mLayoutChangeListener);
                mLayoutChangeListener =
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top,
                                                       int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                                       int oldBottom) {
                                mViewMeasuredWidth = windowView.getMeasuredWidth();
                            }
                        };
                windowView.addOnLayoutChangeListener(mLayoutChangeListener);

                // Callback and helper are created once and reused across attaches, both bound to
                // mOverlayWindowView.
                ensureScrollHelper();
                windowView.setOverlaySlideHelper(mSlideHelper);
                mState = ATTACHED;
                mAttachFail = false;
            }
        }
    }

    private boolean isAdd() {
        return mOverlayWindowManager != null && mOverlayWindowManager.isAdded();
    }

    public boolean isRtl() {
        boolean isRtl = false;
        try {
            // Any exception here, including a null mConfiguration before attach, yields false.
            isRtl = mConfiguration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG,"layout direction. isRtl = " + isRtl );
        return isRtl;
    }

    /**
     * Takes the larger side of the real display size, so the shift is at least the display width
     * in either orientation; a 1080 by 2400 display gives 2400.
     */
    private int calcWindowShift() {
        Point size = new Point();
        mOverlayWindowManager.getWindowManager().getDefaultDisplay().getRealSize(size);
        return Math.abs(Math.max(Math.abs(size.x), Math.abs(size.y)));
    }

    /**
     * Turning on waits LISTENING_DELAY (500 ms), while turning off is sent with no delay; nothing
     * is sent while mHandler is null.
     */
    private void setListening(boolean listening) {
        if (mHandler != null) {
            final Message msg = mHandler.obtainMessage(MSG_SET_LISTENING, listening ? 1 : 0, 0);
            mHandler.sendMessageDelayed(msg, listening ? LISTENING_DELAY : 0);
        }
    }

    /**
     * Called when a gesture or slide ends at full progress: it shows the window via the manager
     * and starts TransEmptyActivity. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context
     * that is not an Activity. Listening is then turned on after 500 ms.
     */
    public void onEnterOverlay() {
        if (mOverlayWindowManager != null) {
            mOverlayWindowManager.enter();
        }
        ComponentName componentName = new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.TransEmptyActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mContext != null) {
            mContext.startActivity(intent);
            NLog.d(TAG, "onEnterOverlay launchActivity");
        } else {
            NLog.d(TAG, "context is null");
        }
        setListening(true);
    }

    public void onLeaveOverlay() {
        final int translationX = calcWindowShift();
        // With bit value 2 the window is kept and moved away; otherwise it is removed. The view is
        // shifted in both cases, so a later add starts from the same offset.
        if ((mActivityState & 2) != 0) {
            if (mOverlayWindowManager != null) {
                mOverlayWindowManager.leave(translationX);
            }
        } else {
            if (mOverlayWindowManager != null) {
                mOverlayWindowManager.remove();
            }
        }
        if (mOverlayWindowView != null) {
            mOverlayWindowView.setTranslationX(translationX);
        }
    }


    private int mState;

    private void ensureScrollHelper() {
        if (mScrollCallback == null) {
            mScrollCallback = new OverlayScrollCallback(mOverlayWindowView);
        }
        if (mSlideHelper == null) {
            mSlideHelper = new OverlayScrollHelper(mScrollCallback, mContext);
        }
    }

    private void createOverlayWindowView() {

        // Keeps the runnable for MSG_UNLOCK_COMPLETE, asks the host to unlock, then slides the
        // helper forward. A second request before unlock completes replaces the first runnable.
        final View contentView = mViewController.createWidgetsPage(new LockscreenWidgetHost.ActivityStarter() {
            @Override
            public void startRunnableDismissingKeyguard(Runnable runnable) {
                Log.d(TAG,"startUnlockAndRun :" + mLockscreenOverlayCallback);
                mUnlockRunnable = runnable;
                try {
                    if (mLockscreenOverlayCallback != null) {
                        mLockscreenOverlayCallback.startUnlockAndRun();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (mSlideHelper != null) {
                    mSlideHelper.slideForward();
                }

            }
        });

        mOverlayWindowView = new OverlayWindowView(mContext);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // If the content view has no layout params, match-parent margin params are created so that
        // the top margin from AndroidUtil.getStatusHeight can be set.
        layoutParams.topMargin = AndroidUtil.getStatusHeight(mContext);
        Log.d(TAG, "createOverlayWindowView topMargin:" + layoutParams.topMargin);
        mOverlayWindowView.addView(contentView, layoutParams);

    }

    /**
     * Adapts mOverlayWindowView for OverlayScrollHelper: each method does nothing, or returns 0,
     * while the view is null, and otherwise forwards straight to the view.
     */
    class OverlayScrollCallback implements OverlayScrollHelper.Callback {

        private View mView;
        private float mSlideProgress;


        public OverlayScrollCallback(View view) {
            mView = view;
        }

        @Override
        public void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
            if (mView == null) {
                return;
            }
            final ViewParent parent = mView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }

        @Override
        public void postInvalidateOnAnimation() {
            if (mView == null) {
                return;
            }
            mView.postInvalidateOnAnimation();
        }

        @Override
        public void postOnAnimation(Runnable action) {
            if (mView == null) {
                return;
            }
            mView.postOnAnimation(action);
        }

        @Override
        public int getClientWidth() {
            if (mView == null) {
                return 0;
            }
            return mView.getMeasuredWidth();
        }

        @Override
        public float getTranslationX() {
            if (mView == null) {
                return 0;
            }
            return mView.getTranslationX();
        }

        @Override
        public void setTranslationX(float translationX) {
            if (mView == null) {
                return;
            }
            Log.d(TAG, "setTranslationX translationX:" + translationX);
            mView.setTranslationX(translationX);
        }

        @Override
        public void updateScrollState(int state) {
            Log.d(TAG, "updateScrollState state:" + state);
        }

        /**
         * Skips repeated values, then reports 1 - slideProgress to the host and treats 0 as leave
         * and 1 as enter. Example: slideProgress 1 gives index 0 and calls onLeaveOverlay.
         * mSlideProgress starts at 0, so a first call with 0 returns without entering.
         */
        @Override
        public void updateSlideProgress(float slideProgress) {
            Log.d(TAG, "updateSlideProgress slideProgress:" + slideProgress);
            if (Float.compare(mSlideProgress, slideProgress) == 0) {
                return;
            }
            mSlideProgress = slideProgress;
            float index = 1 - slideProgress;
            try {
                if (mLockscreenOverlayCallback != null) {
                    mLockscreenOverlayCallback.overlayScrollChanged(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Float.compare(index, 0.0f) == 0) {
                onLeaveOverlay();
            } else if (Float.compare(index, 1.0f) == 0) {
                onEnterOverlay();
            }
        }

    }

}
