/*
 * Drives a lockscreen magazine view that shows a clock, date, charging line and slide hint, and
 * splits touches between a keyguard affordance helper and the base magazine view. Views are looked
 * up in onFinishInflate, and load later colours the slide hint and registers a controller callback
 * that shows or hides the time and date block. Attach and detach pair up battery receiver
 * registration, so battery callbacks refresh the charging text only while the view is attached.
 * Taps are filtered by screen area before reaching the magazine controller. Lifecycle and screen
 * events are passed on to mOuterEvents when it is set.
 */
package com.dalrira.magazine.lock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.KeyguardAffordanceHelper;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.LockscreenInterface;
import com.dalrira.magazine.lock.battery.BatteryInfoReceiver;
import com.dalrira.magazine.lock.battery.BatteryStatsUtil;
import com.dalrira.magazine.lock.battery.ChargeTimeHelper;
import com.dalrira.magazine.lock.timedate.CustomTextClock;
import com.dalrira.magazine.lock.timedate.DisplayTimeDateUtil;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class MagazineActivityView extends MagazineView implements BatteryInfoReceiver.BatteryInfoListener,
        ChargeTimeHelper.ChargeTypeChangedListener {
    private static final String TAG = "MagazineActivityView";
    /**
     * State values compared in stateContextCallBack: only 1 shows the time and date block, and any
     * other value, 2 included, hides it.
     */
    public static final int TIMEDATE_INVISIBLE = 2;
    public static final int TIMEDATE_VISIBLE = 1;

    private View mTimeDateContent;
    private CustomTextClock mTimeTextView;
    private TextView mDateTextView;
    private TextView mChargeTextView;
    private SlideIndicationView mSlideUpHint;

    private KeyguardAffordanceHelper mAffordanceHelper;

    private Context mContext;

    /**
     * Keeps register and unregister paired when the view is attached or detached more than once.
     */
    private boolean mRegistered;

    private boolean mIsCharging;
    /**
     * Only set here, so updateSlideHint always picks the white colour.
     */
    private boolean mIsLight = true;
    /**
     * Set by onSwipingStarted and cleared on each ACTION_DOWN; while it is true, onTouchEvent
     * consumes events without passing them to the base view.
     */
    private boolean mOnlyAffordanceInThisMotion;
    private boolean mCallBackFlag = false;
    private static final boolean DEBUG_TOUCH=true;

    /**
     * The controller calls this with a state value; INVISIBLE rather than GONE keeps the block's
     * layout space, and the null check makes a call before onFinishInflate do nothing.
     */
    private KeyguardMagazineController.StateContextCallBack stateContextCallBack = new KeyguardMagazineController.StateContextCallBack() {
        @Override
        public void stateChange(int state) {
            mCallBackFlag = true;
            if (mTimeDateContent != null) {
                mTimeDateContent.setVisibility(state == TIMEDATE_VISIBLE ? VISIBLE : INVISIBLE);
            }
        }
    };

    /**
     * -1 marks that no reading has been taken, so the first battery intent with a real percentage
     * counts as a change and sets the charging text.
     */
    private int mPercentage = -1;

    public MagazineActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setAffordanceHelper(KeyguardAffordanceHelper affordanceHelper) {
        mAffordanceHelper = affordanceHelper;
    }

    /**
     * -1 is ignored; any other state goes to the controller only once the base class has one.
     */
    public void setStatusBarState(int statusBarState){
        if(statusBarState != -1) {
            if (mMagazineController != null) {
                mMagazineController.setStatusBarState(statusBarState);
            }
        }
    }

    private void updateChargeInfo( int percentage) {
        String fullScreenChargeTitle = DisplayTimeDateUtil.getFullScreenChargeTitle(mContext, percentage);
        mChargeTextView.setVisibility(VISIBLE);
        mChargeTextView.setText(fullScreenChargeTitle);
    }

    /**
     * The looked-up children are used later without null checks, so the layout must contain them;
     * the date text is set once here and is not refreshed elsewhere in this class.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate new");


        mTimeDateContent = findViewById(R.id.time_date_content);

        mTimeTextView = (CustomTextClock) findViewById(R.id.timeClock);
        mDateTextView = (TextView) findViewById(R.id.dateTextId);
        mChargeTextView = (TextView) findViewById(R.id.chargeInfo);
        mSlideUpHint=(SlideIndicationView) findViewById(R.id.slide_up_hint);

        mTimeDateContent.setVisibility(VISIBLE);

        mTimeTextView.setStyleResId(R.style.amode_shadow_time_text);

        mDateTextView.setText(DisplayTimeDateUtil.getFormatedDate(mContext.getResources()));
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        super.onSingleTap(e);

        // Raw Y is a screen coordinate, so taps inside the status bar strip are dropped before any
        // area test.
        if ((int) e.getRawY() < mStatusBarMinHeight) {
            NLog.d(TAG, "onSingleTap:min bar height area!");
            return;
        }

        // Only a tap outside the bottom view, the action menu and the next button reaches the
        // controller as a middle click.
        boolean isInBottomView = (mEventHandler != null) && mEventHandler.inArea(e, getMagazineBottomView());
        NLog.d(TAG, "onSingleTap isInBottomView = %b", isInBottomView);
        if (isInBottomView) {
            NLog.d(TAG, "This area:onSingleTap no need to response!");
            return;
        }

        if (isInMgzActionMenu(e)) {
            NLog.d(TAG, "onSingleTap:in no response of action menu area!");
            return;
        }
        if (isInNextButtonArea(e)) {
            NLog.d(TAG, "onSingleTap:in no response of next view area!");
            return;
        }
        if (mMagazineController != null) {
            mMagazineController.onMiddleClicked(e);
        }
        NLog.d(TAG, "onSingleTap click e = %s", e.getAction());
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onDownSlide() {

    }

    @Override
    public boolean onUpSlide() {
        Log.d(TAG, "onUpSlide");
        return false;
    }

    @Override
    public void onLeftSlide() {
        Log.d(TAG, "onLeftSlide");
    }

    @Override
    public void onRightSlide() {
        Log.d(TAG, "onRightSlide");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d(TAG, "onAttachedToWindow");
        if (!mRegistered) {
            mRegistered = true;
            registerBatteryInfoReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        Log.d(TAG, "onDetachedFromWindow");
        if (mRegistered) {
            mRegistered = false;
            unRegisterBatteryInfoReceiver();
        }
    }


    @Override
    public void onElderModeChanged() {
        // The event callbacks in this group only forward to mOuterEvents when it is set.
        if (mOuterEvents != null) {
            mOuterEvents.onElderModeChanged();
        }
    }

    @Override
    public void onConfigChanged() {
        if (mOuterEvents != null) {
            mOuterEvents.onConfigChanged();
        }
    }

    @Override
    public void onScreenTurnedOn() {
        if (mOuterEvents != null) {
            mOuterEvents.onScreenTurnedOn();
        }
        // setTimeViews has an empty body, so only the forwarding has an effect.
        setTimeViews();
    }

    @Override
    public void onScreenTurnedOff() {
        if (mOuterEvents != null) {
            mOuterEvents.onScreenTurnedOff();
        }
        setTimeViews();
    }

    @Override
    public void updateWallpaper() {
        if (mOuterEvents != null) {
            mOuterEvents.updateWallpaper();
        }
    }

    @Override
    public void onUnlock(boolean result) {
        if (mOuterEvents != null) {
            mOuterEvents.onUnlock(result);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void load(Context context, Handler handler, LockscreenInterface base) {
        Log.d(TAG, "load");
        super.load(context, handler, base);

        // Sends state 1 through setStatusBarState, which needs the controller that super.load
        // provides.
        setStatusBarState(1);

        // Uses mSlideUpHint, so load must run after onFinishInflate.
        updateSlideHint();

        if(mMagazineController != null) {
            mMagazineController.setStateContextCallBack(stateContextCallBack);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void unload() {
        NLog.d(TAG, "unload ");
        super.unload();
    }

    @Override
    public void onUserUnlock() {
        NLog.d(TAG, "onUserUnlock ");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DEBUG_TOUCH) {
            Log.d(TAG, "onInterceptTouchEvent action:" + MotionEvent.actionToString(ev.getActionMasked()));
        }

        // The affordance helper sees each event first; once it intercepts, the rest of the gesture
        // goes to this view's onTouchEvent instead of the children.
        boolean ret = mAffordanceHelper != null && mAffordanceHelper.onInterceptTouchEvent(ev);
        if (ret) {
            if (DEBUG_TOUCH) {
                Log.d(TAG, "onInterceptTouchEvent affordance helper handle it");
            }
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is reset on ACTION_DOWN before the helper sees the event, so a swipe started
        // during this gesture keeps it set until the next down.
        initDownStates(event);

        if (mAffordanceHelper != null) {
            mAffordanceHelper.onTouchEvent(event);
        }
        if (mOnlyAffordanceInThisMotion) {
            if (DEBUG_TOUCH) {
                Log.d(TAG, "onTouchEvent affordance helper handle it");
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void onSwipingStarted() {
        mOnlyAffordanceInThisMotion = true;
    }

    private void initDownStates(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mOnlyAffordanceInThisMotion = false;
        }
    }

    /**
     * Clearing the cached values makes the first broadcast after each registration update the
     * charging text.
     */
    private void registerBatteryInfoReceiver() {
        mPercentage = -1;
        mIsCharging = false;
        BatteryInfoReceiver.getInstance().registerReceiver(mContext, this);
    }
    private void unRegisterBatteryInfoReceiver() {
        BatteryInfoReceiver.getInstance().unregisterReceiver(mContext, this);
    }

    private void updateSlideHint(){
         if(mIsLight) {
            mSlideUpHint.setTextColor(mContext.getResources().getColor(R.color.keyguard_element_color_white));
        }else{
            mSlideUpHint.setTextColor(mContext.getResources().getColor(R.color.keyguard_element_color_black));
        }
    }

    /**
     * Reads percentage and charging state from the battery intent and only touches the views when
     * either one changed. Example: 50 charging then 51 charging rebuilds the text; 51 charging
     * then 51 not charging hides it with GONE; a repeat of the same values does nothing.
     */
    @Override
    public void onBatteryInfoChanged(Intent intent) {
        int percentage;
        boolean isCharging;

        percentage = BatteryStatsUtil.getPercentage(intent);
        isCharging = BatteryStatsUtil.isCharging(intent);
        if (mPercentage != percentage || mIsCharging != isCharging) {
            if (isCharging) {
                updateChargeInfo(percentage);
            } else {
                mChargeTextView.setVisibility(GONE);
            }
        }
        // Stored even when nothing changed, so the next comparison is against the latest intent.
        mPercentage = percentage;
        mIsCharging = isCharging;
    }

    /**
     * isFastCharge itself is not read; the title is rebuilt from the last stored percentage and
     * the text's visibility is left as it is.
     */
    @Override
    public void onChargeTypeChanged(boolean isFastCharge) {
        String fullScreenChargeTitle = DisplayTimeDateUtil.getFullScreenChargeTitle(mContext, mPercentage);
        mChargeTextView.setText(fullScreenChargeTitle);
    }

    private void setTimeViews() {
        // nothing
    }

    public boolean isInViewPagerClickArea(int x, int y) {
        if(mMagazineController != null) {
            return mMagazineController.isInViewPagerClickArea(x,y);
        }
        return false;
    }

    /**
     * Passes the flag to SlideIndicationView's own boolean setVisibility.
     */
    public void setBottomView(boolean visibility) {
        mSlideUpHint.setVisibility(visibility);
    }

}
