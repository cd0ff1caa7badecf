/*
 * Drives quick-settings drag gestures on the keyguard root view, but only when needQsTouchHelper()
 * allows it, by reading and writing the notification panel's tracking state through
 * NotificationPanelViewHelper. onQsIntercept follows a gesture from ACTION_DOWN, where it records
 * the start point and seeds a velocity tracker. On ACTION_MOVE it claims the event stream once
 * vertical travel passes the touch slop, exceeds horizontal travel, and the panel agrees that
 * quick settings should intercept. While quick-settings tracking is set, handleQsTouch forwards
 * events to the panel's own onQsTouch, and ACTION_UP or ACTION_CANCEL flings the panel with the
 * tracked velocity and clears tracking. Both entry points catch any exception, log it and return
 * false.
 */
package com.dalrira.magazine.keyguard;

import android.view.MotionEvent;
import android.view.View;

import com.dalrira.magazine.internalR;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;

public class QsTouchHelper {
    private static final String TAG = "QsTouchHelper";

    NotificationPanelViewHelper mNotificationPanelViewHelper;
    NotificationStackScrollLayoutHelper mNotificationStackScrollerHelper;
    BaseStatusBarQKHelper mBaseStatusBarQKHelper;
    StatusBarHelper mStatusBarHelper;
    KeyguardRootView mKeyguardRootView;
    /**
     * Views taken from the two helpers at construction; each is null when its helper is null, and
     * then checkValid fails.
     */
    View mNotificationPanel;
    View mmNotificationStackScroller;

    /**
     * Set on ACTION_DOWN when the panel routes the touch to the quick-settings detail view; while
     * it is set, ACTION_MOVE returns false without tracking or intercepting.
     */
    private boolean isInterceptTouchEventDispatchMotionEvent = false;
    /**
     * Whether the current gesture began within mStatusBarMinHeight of the top; together with a
     * moving drag and isForbidDrag(), this vetoes the quick-settings intercept.
     */
    private boolean mTouchDownInStatusBar = false;
    /**
     * Pixel size of the status bar height dimension, read once in the constructor.
     */
    private int mStatusBarMinHeight;

    /**
     * keyguardRootView must be non-null, because its resources supply the status bar height; the
     * helpers may be null, which leaves the helper inert through checkValid.
     */
    public QsTouchHelper(KeyguardRootView keyguardRootView,
                         NotificationPanelViewHelper notificationPanelViewHelper,
                         NotificationStackScrollLayoutHelper notificationStackScrollLayoutHelper,
                         StatusBarHelper statusBarHelper,
                            BaseStatusBarQKHelper baseStatusBarQKHelper) {
        Log.d(TAG, "constructor");
        this.mKeyguardRootView = keyguardRootView;
        this.mNotificationPanelViewHelper = notificationPanelViewHelper;
        this.mNotificationStackScrollerHelper = notificationStackScrollLayoutHelper;
        this.mStatusBarHelper = statusBarHelper;
        this.mBaseStatusBarQKHelper = baseStatusBarQKHelper;

        this.mNotificationPanel = mNotificationPanelViewHelper != null ? (View) mNotificationPanelViewHelper.get() : null;
        this.mmNotificationStackScroller = mNotificationStackScrollerHelper != null ? (View) mNotificationStackScrollerHelper.get() : null;
        this.mStatusBarMinHeight = keyguardRootView.getResources().getDimensionPixelSize(internalR.dimen.status_bar_height);
    }

    /**
     * Picks the source by API level: mBaseStatusBarQKHelper when hasNougatApi() is true, otherwise
     * mStatusBarHelper.
     */
    private boolean isForbidDrag() {
        //7.0 new api to judge forbidDrag
        if(DeviceUtil.hasNougatApi()) {
            return mBaseStatusBarQKHelper.isForbidDrag();
        }
        return mStatusBarHelper.isForbidDrag();
    }

    /**
     * bl is true only for the ACTION_MOVE check, so the veto applies only to a moving drag that
     * started in the status bar. Example: a down at y=10 with mStatusBarMinHeight 24 and a
     * forbidden drag returns false on every move. Otherwise the panel decides, and a null Boolean
     * counts as false.
     */
    private boolean shouldQuickSettingsIntercept(float x, float y, float yDiff, boolean bl) {
        if (mTouchDownInStatusBar && bl && isForbidDrag()) {
            Log.v(TAG,"shouldQuickSettingsIntercept isForbidDrag");
            return false;
        }
        Boolean bl2 = mNotificationPanelViewHelper.shouldQuickSettingsIntercept(x, y, yDiff);
        return bl2 != null && bl2 == true;
    }

    /**
     * True only when both helpers and both views are non-null; onQsIntercept checks this before it
     * uses any of them.
     */
    private boolean checkValid() {
        return mNotificationPanelViewHelper == null
                || mNotificationStackScrollerHelper == null
                || mNotificationPanel == null
                || mmNotificationStackScroller == null ? false : true;
    }

    /**
     * Expands only if flingExpandsQs agrees with the current velocity and the gesture was not
     * cancelled, so a cancel always flings with expand set to false.
     */
    private void flingQsWithCurrentVelocity(float y, boolean canceled) {
        float vel = mNotificationPanelViewHelper.getCurrentVelocity();
        boolean expand = mNotificationPanelViewHelper.flingExpandsQs(vel);
        mNotificationPanelViewHelper.flingSettings(vel, expand && !canceled);
    }

    /**
     * Turns on the keyguard quick-settings background blur only while on the keyguard, then lets
     * the panel begin its expansion.
     */
    private void onQsExpansionStarted() {
        if (mStatusBarHelper.isOnKeyguard()) {
            mNotificationPanelViewHelper.setKeyguardQSPanelContainerBgBlur(true);
        }
        mNotificationPanelViewHelper.onQsExpansionStarted();
    }

    /**
     * Returns true only on ACTION_MOVE, either while tracking is already on or on the move that
     * starts it; every other action, an invalid state or an exception returns false.
     */
    public boolean onQsIntercept(MotionEvent event) {
        if (!needQsTouchHelper()) {
            return false;
        }
        boolean intercept;
        try {
            if (!checkValid()) {
                Log.d(TAG, "onQsIntercept not valid");
                return false;
            }
            // If the tracked pointer is absent from this event, falls back to index 0 and adopts
            // its id, so x and y always come from a pointer that is present.
            int pointerIndex = event.findPointerIndex(mNotificationPanelViewHelper.getTrackingPointer());
            if (pointerIndex < 0) {
                pointerIndex = 0;
                mNotificationPanelViewHelper.setTrackingPointer(event.getPointerId(pointerIndex));
            }
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // When isLollipopApi() is false, a down that the panel routes to the detail
                    // view is left alone, and the rest of the gesture is marked as not
                    // interceptable.
                    if(!DeviceUtil.isLollipopApi()) {
                        if (mNotificationPanelViewHelper.isDispatchMotionEventToQsDetailView(x, y)) {
                            isInterceptTouchEventDispatchMotionEvent = true;
                            return false;
                        }
                        isInterceptTouchEventDispatchMotionEvent = false;
                    }

                    // Resets the gesture baseline: the start point, a fresh velocity tracker
                    // seeded with this down, and whether the touch began in the status bar strip.
                    mNotificationPanelViewHelper.setIntercepting(true);
                    mNotificationPanelViewHelper.setInitialTouchY(y);
                    mNotificationPanelViewHelper.setInitialTouchX(x);
                    mNotificationPanelViewHelper.initVelocityTracker();
                    mNotificationPanelViewHelper.trackMovement(event);
                    mTouchDownInStatusBar = y < mStatusBarMinHeight;
                    // Passes yDiff 0 and bl false, so the status-bar veto is skipped; if the panel
                    // would intercept, the parent is told not to steal the gesture.
                    if (shouldQuickSettingsIntercept(mNotificationPanelViewHelper.getInitialTouchX(),
                            mNotificationPanelViewHelper.getInitialTouchY(), 0, false)) {
                        Log.d(TAG, "onQsIntercept requestDisallowInterceptTouchEvent");
                        mKeyguardRootView.getParent().requestDisallowInterceptTouchEvent(true);
                    }


                    // Catches a running expansion animation mid-flight: tracking starts from the
                    // current expansion height, so later moves continue from where the animation
                    // stood.
                    if (mNotificationPanelViewHelper.getQsExpansionAnimator() != null) {
                        onQsExpansionStarted();
                        mNotificationPanelViewHelper.setInitialHeightOnTouch(mNotificationPanelViewHelper.getQsExpansionHeight());
                        mNotificationPanelViewHelper.setQsTracking(true);
                        mNotificationPanelViewHelper.setIntercepting(false);
                        mNotificationStackScrollerHelper.removeLongPressCallback();
                    }
                    return false;

                // Matters only when the lifted pointer is the tracked one. Tracking moves to the
                // other of the first two pointers, and the baseline resets to its position so that
                // h does not jump. Example: if pointer id 0 sits at index 0 and is lifted, index 1
                // is chosen.
                case MotionEvent.ACTION_POINTER_UP:
                    final int upPointer = event.getPointerId(event.getActionIndex());
                    if (mNotificationPanelViewHelper.getTrackingPointer().intValue() != upPointer) {
                        return false;
                    }
                    int newPointerIndex = event.getPointerId(0) == upPointer ? 1 : 0;
                    mNotificationPanelViewHelper.setTrackingPointer(event.getPointerId(newPointerIndex));
                    mNotificationPanelViewHelper.setInitialTouchX(event.getX(newPointerIndex));
                    mNotificationPanelViewHelper.setInitialTouchY(event.getY(newPointerIndex));
                    return false;

                case MotionEvent.ACTION_MOVE:
                    if(isInterceptTouchEventDispatchMotionEvent) {
                        return false;
                    }

                    // h is the vertical travel since the baseline, positive when the finger moves
                    // down.
                    final float h = y - mNotificationPanelViewHelper.getInitialTouchY();
                    Log.d(TAG, "onQsIntercept ACTION_MOVE y:"+y+" mInitialTouchY:"+mNotificationPanelViewHelper.getInitialTouchY()+" h:"+h);
                    mNotificationPanelViewHelper.trackMovement(event);
                    // While tracking, the expansion follows the finger: an initial height of 100
                    // and h of 40 sets the expansion to 140.
                    if (mNotificationPanelViewHelper.getQsTracking()) {
                        mNotificationPanelViewHelper.setQsExpansion(h + mNotificationPanelViewHelper.getInitialHeightOnTouch());
                        mNotificationPanelViewHelper.trackMovement(event);
                        mNotificationPanelViewHelper.setIntercepting(false);
                        return true;
                    }

                    // Example: with slop 8, h 20 and horizontal travel 5, the gesture is
                    // intercepted; with h 20 and horizontal travel 25, it is not. On success the
                    // baseline moves to this point, so the expansion starts from the current
                    // height without a jump.
                    if (Math.abs(h) > mNotificationPanelViewHelper.getTouchSlop().intValue() && Math.abs(h) > Math.abs(x - mNotificationPanelViewHelper.getInitialTouchX().floatValue())
                            && shouldQuickSettingsIntercept(mNotificationPanelViewHelper.getInitialTouchX(), mNotificationPanelViewHelper.getInitialTouchY(), h, true)) {
                        mNotificationPanelViewHelper.setQsTracking(true);
                        onQsExpansionStarted();
                        mNotificationPanelViewHelper.notifyExpandingFinished();
                        mNotificationPanelViewHelper.setInitialHeightOnTouch(mNotificationPanelViewHelper.getQsExpansionHeight());
                        mNotificationPanelViewHelper.setInitialTouchY(y);
                        mNotificationPanelViewHelper.setInitialTouchX(x);
                        mNotificationPanelViewHelper.setIntercepting(false);
                        mNotificationStackScrollerHelper.removeLongPressCallback();
                        return true;
                    }
                    return false;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancel whose point lies inside the panel view returns at once, leaving
                    // tracking and intercepting untouched; an up always continues.
                    intercept = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    if(intercept){
                        Log.d(TAG, "onQsIntercept ACTION_CANCEL x:"+x+" y:"+y);
                        if(isOnCOntentArea(x, y)){
                            return false;
                        }
                    }

                    mNotificationPanelViewHelper.trackMovement(event);
                    // Flings only if tracking was on, telling the fling whether this was a cancel;
                    // intercepting is cleared in every case that reaches here.
                    if (mNotificationPanelViewHelper.getQsTracking()) {
                        flingQsWithCurrentVelocity(y, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                        mNotificationPanelViewHelper.setQsTracking(false);
                    }
                    mNotificationPanelViewHelper.setIntercepting(false);
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onQsIntercept Exception:"+e);
        }
        return false;
    }

    /**
     * Handles events after interception: a panel that is not fully collapsed gets handleQsDown
     * first, and while tracking is on the event goes to onQsTouch and is consumed.
     */
    public boolean handleQsTouch(MotionEvent event) {

        if (!needQsTouchHelper()) {
            return false;
        }

        try {
            if (!mNotificationPanelViewHelper.isFullyCollapsed()) {
                mNotificationPanelViewHelper.handleQsDown(event);
            }
            if (mNotificationPanelViewHelper.getQsTracking()) {
                onQsTouch(event);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "handleQsTouch Exception:"+e);
        }
        return false;
    }

    public void onQsTouch(MotionEvent event) {
        mNotificationPanelViewHelper.onQsTouch(event);
    }

    private static boolean needQsTouchHelper(){
        // Only needed below 8.0
        if(DeviceUtil.hasOreoApi()){
            return false;
        }
        return true;
    }

    /**
     * Hit test against the panel view: x uses getX(), so horizontal translation counts, while y
     * uses layout top and bottom; every edge is inclusive.
     */
    private boolean isOnCOntentArea(float x, float y){
        View content = (View)mNotificationPanelViewHelper.get();
        boolean isOnContent = false;
        if(x >= content.getX() && x <= content.getX()+content.getWidth()
        && y >= content.getTop() && y <= content.getBottom()) {
            isOnContent = true;
        }
        Log.d(TAG, "isOnCOntentArea x:"+x+" y:"+y+" content.getX():"+content.getX()+" content.getWidth():"+content.getWidth()
                +" content.getTop():"+content.getTop()+" content.getBottom():"+content.getBottom()
        +" onContent:"+isOnContent);
        return isOnContent;
    }
}
