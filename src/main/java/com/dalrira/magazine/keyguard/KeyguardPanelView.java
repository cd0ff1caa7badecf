/*
 * Lays out and routes touches for a keyguard panel that holds a status container (the clock area).
 * onFinishInflate finds the container and loads its margins. onLayout then pins the container
 * either a fixed distance from the top or a fixed distance above the bottom edge, as chosen by
 * positionClock. Touches go first to the affordance helper, then, below the status bar height, to
 * the magazine controller, and otherwise to FrameLayout. setKeyguardRootView and
 * setAffordanceHelper must be called before touches arrive, since both touch handlers use those
 * fields without null checks.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrira.magazine.R;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

public class KeyguardPanelView extends FrameLayout {

    private static final String TAG = "kg_PanelView";
    private static final boolean DEBUG_TOUCH = false;

    private KeyguardRootView mKeyguardRoot;
    private KeyguardAffordanceHelper mAffordanceHelper;

    private View mKeyguardStatusContainer;

    /**
     * Set by onSwipingStarted and cleared only on the next ACTION_DOWN, so it covers the rest of
     * one gesture.
     */
    private boolean mOnlyAffordanceInThisMotion;
    private KeyguardMagazineController mMagazineController;

    private int mClockTopMagin;
    private int mClockBottomMargin;
    private boolean mLayoutClockBottom;
    /**
     * Largest clock position read from the SystemUI helper so far; starting at -1 means the first
     * read of zero or more is taken.
     */
    private int mSystemUIClockY = -1;
    private int mStatusBarMinHeight;
    /**
     * Height seen at the previous layout, used to notice height changes; zero before the first
     * layout.
     */
    private int mLayoutHeight;

    public KeyguardPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mKeyguardStatusContainer = findViewById(R.id.keyguard_status_container);
        loadDimens();
    }

    private void loadDimens() {
        final Resources res = getContext().getResources();
        // The Oreo check runs first, so its margin wins if both API checks pass.
        if (DeviceUtil.isOreoApi()) {
            mClockTopMagin = res.getDimensionPixelSize(R.dimen.keyguard_clock_top_margin_o);
        } else if (DeviceUtil.isNougatApi()) {
            mClockTopMagin = res.getDimensionPixelSize(R.dimen.keyguard_clock_top_margin_n);
        } else {
            mClockTopMagin = res.getDimensionPixelSize(R.dimen.keyguard_clock_top_margin);
        }
        mClockBottomMargin = res.getDimensionPixelSize(R.dimen.keyguard_clock_bottom_margin);
        // Used in onTouchEvent as the y above which the magazine controller gets no events.
        mStatusBarMinHeight = res.getDimensionPixelSize(internalR.dimen.status_bar_height);
    }

    public void setKeyguardRootView(final KeyguardRootView keyguardRootView) {
        mKeyguardRoot = keyguardRootView;
    }

    public void setAffordanceHelper(final KeyguardAffordanceHelper affordanceHelper) {
        mAffordanceHelper = affordanceHelper;
    }

    public void onSwipingStarted() {
        mOnlyAffordanceInThisMotion = true;
    }

    public void positionClock(boolean bottom) {
        // Only a real change triggers requestLayout, so repeated calls with the same value cost
        // nothing.
        if (mLayoutClockBottom != bottom) {
            Log.d(TAG, "positionClock bottom:" + bottom);
            mLayoutClockBottom = bottom;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int clockY = 0;
        // Under the elder model clockY stays 0, so the container sits at the panel's top whatever
        // positionClock chose.
        if (!QKCommRunMode.getDefault().isElderModel()) {
            if (SystemUIHook.getInstance().getNotificationPanelViewHelper() != null) {
                int flag = SystemUIHook.getInstance().getNotificationPanelViewHelper()
                        .getClockPositionResultField();
                // Keeps a running maximum; a smaller later value is ignored.
                if (flag > mSystemUIClockY) {
                    mSystemUIClockY = flag;
                }
            }
            if (!mLayoutClockBottom) {
                clockY = mClockTopMagin;
            } else {
                // With height 2000, mClockBottomMargin 100 and a 300 px container, clockY = 1600.
                clockY = (bottom - top) - mClockBottomMargin - mKeyguardStatusContainer.getHeight();
            }
        }
        mKeyguardStatusContainer.setY(clockY);
        int layoutHeight = getHeight();
        if (mLayoutHeight != layoutHeight) {
            float translationY = getTranslationY();
            // If the panel was shifted up by exactly its old height, it is re-shifted by the new
            // height so it stays fully above its own area. For example, old height 2000 with
            // translation -2000 and new height 2200 gives -2200. A zero translation is left alone.
            if (translationY != 0 && translationY == - mLayoutHeight) {
                int value = - layoutHeight;
                Log.d(TAG, "onLayout setTranslationY:" + value);
                setTranslationY(value);
            }
            mLayoutHeight = layoutHeight;
        }
        Log.d(TAG, "onLayout top:" + top + " bottom:" + bottom + " clockY:" + clockY
                + " mSystemUIClockY:" + mSystemUIClockY + " layoutHeight:" + layoutHeight);
    }

    private void initDownStates(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mOnlyAffordanceInThisMotion = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        // With QS fully expanded on Nougat nothing is intercepted, so the children get the events.
        if (DeviceUtil.isNougatApi() && mKeyguardRoot.isQsFullyExpanded()) {
            Log.d(TAG, "onInterceptTouchEvent isQsFullyExpanded return");
            return false;
        }
        // Returning true takes the gesture from the children, so later events come to
        // onTouchEvent.
        if (mAffordanceHelper.onInterceptTouchEvent(event)) {
            Log.d(TAG, "onInterceptTouchEvent affordance helper handle it");
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (DeviceUtil.isNougatApi() && mKeyguardRoot.isQsFullyExpanded()) {
            Log.d(TAG, "onTouchEvent isQsFullyExpanded return");
            return false;
        }
        // Must run before the helper sees the event, so a new gesture starts with the flag
        // cleared.
        initDownStates(event);
        mAffordanceHelper.onTouchEvent(event);
        // Once a swipe has started, the magazine controller and FrameLayout see none of the
        // remaining events.
        if (mOnlyAffordanceInThisMotion) {
            Log.d(TAG, "onTouchEvent affordance helper handle it");
            return true;
        }
        if (mMagazineController != null) {
            // Uses the y of the pointer this event is about, so touches within the status bar
            // height never reach the magazine controller.
            if (event.getY(event.getActionIndex()) >= mStatusBarMinHeight
                    && mMagazineController.onTouchEvent(event)) {
                Log.d(TAG, "onTouchEvent magazine handle return true");
                // FrameLayout may already hold state from earlier events of this gesture, so it
                // gets a cancel instead of the event.
                cancelSuperTouch(event);
                return true;
            }
        }
        super.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void resetViews() {
        mAffordanceHelper.reset();
    }

    private void cancelSuperTouch(MotionEvent ev) {
        // A copy is cancelled so the caller's event is left unchanged; the copy comes from
        // MotionEvent's pool and is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    public void setMagazineController(KeyguardMagazineController magazineController) {
        mMagazineController = magazineController;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }
}
