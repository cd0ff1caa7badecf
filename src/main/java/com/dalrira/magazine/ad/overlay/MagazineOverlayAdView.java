/*
 * A frame layout for the overlay ad that interprets touches and keys itself. dispatchTouchEvent
 * first runs this view's onTouchEvent, which tracks raw screen coordinates and translates the view
 * horizontally during sideways drags. On release, onTouchEvent picks one outcome: an upward swipe,
 * a horizontal dismissal, or a snap back to the start. Upward swipes, dismissals and Back or Home
 * key presses are sent as messages to the handler set through setHandler. When no handler is set,
 * those messages are not sent.
 */
package com.dalrira.magazine.ad.overlay;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dalrira.magazine.service.MagazineAdService;
import com.dalrira.magazine.utils.NLog;

public class MagazineOverlayAdView extends FrameLayout {
    static final String TAG = "kg_MagazineAdView";
    private int mTouchSlop = 0;
    /**
     * A press held longer than this many milliseconds is treated as a long press on release, not
     * as a tap.
     */
    private final long CLICK_MOST_TIME = 1000;

    /**
     * mPos holds the down point, mLastMotion the last point that moved the view, and mCurPos the
     * latest point, all in raw screen coordinates.
     */
    private float mPosX , mPosY , mLastMotionX , mLastMotionY , mCurPosX , mCurPosY;
    private Handler mHandler;
    private long mDownTime = 0;
    private int mLeastMoveDistance = 0;
    /**
     * mMoveDistance is the largest horizontal distance from the down point seen during this drag,
     * and mChangeTimes counts moves that came back short of it.
     */
    private int mMoveDistance = 0;
    private int mChangeTimes = 0;

    public MagazineOverlayAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    protected void onFinishInflate() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // For example, a touch slop of 24 px requires more than 72 px of horizontal travel on
        // release to dismiss.
        mLeastMoveDistance = mTouchSlop * 3;

        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When onTouchEvent consumes the event, the children never receive it.
        if (onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        NLog.d(TAG , "onTouchEvent = " + ev.getAction());
        NLog.d(TAG , "onTouchEvent mTouchSlop = " + mTouchSlop);
        float xDiff ;
        switch (ev.getAction()) {


            case MotionEvent.ACTION_DOWN:
                mPosX = ev.getRawX();
                mPosY = ev.getRawY();
                mDownTime = System.currentTimeMillis();
                mLastMotionX = ev.getRawX();
                mLastMotionY = ev.getRawY();
                mCurPosX = ev.getRawX();
                mCurPosY = ev.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                mCurPosX = ev.getRawX();
                mCurPosY = ev.getRawY();


                // A move counts only when horizontal travel from the down point exceeds vertical
                // travel, and x has moved more than half the slop since the last applied move.
                // With a 24 px slop that threshold is 12 px.
                if (Math.abs(mCurPosX - mPosX) > Math.abs(mCurPosY - mPosY) && Math.abs(mCurPosX - mLastMotionX) > mTouchSlop/2 )//only move side to side is allowed
                {
                    // A move shorter than the maximum reached means the finger is heading back. Up
                    // to four such moves are ignored, and the fifth is applied without lowering
                    // the stored maximum.
                    if (mMoveDistance > Math.abs(mCurPosX - mPosX))
                    {
                        mChangeTimes ++;
                        if (mChangeTimes <=4) return super.onTouchEvent(ev);

                    }
                    else
                    {
                        mMoveDistance = (int)Math.abs(mCurPosX - mPosX);
                    }
                    mChangeTimes = 0;
                    // The translation is the total offset from the down point, not an increment,
                    // so the view follows the finger directly.
                    xDiff = mCurPosX - mPosX;
                    NLog.d(TAG, "onTouchEvent ACTION_MOVE xDiff = " + xDiff);
                    mLastMotionX = mCurPosX;
                    mLastMotionY = mCurPosY;

                    onAdViewMove(xDiff);

                }

                break;

            case MotionEvent.ACTION_UP:
                mMoveDistance = 0;
                mChangeTimes = 0;
                // The branches are checked in order. A downward vertical swipe past the slop falls
                // through to super. An upward one is consumed as a move-up. Otherwise, horizontal
                // travel beyond three slops is consumed as a dismissal. A press longer than one
                // second snaps back and is consumed. Anything else snaps back and falls through.
                if (mCurPosY - mPosY > 0   && Math.abs(mCurPosX - mPosX) < Math.abs(mCurPosY - mPosY) && Math.abs(mCurPosY - mPosY) > mTouchSlop ){//only move down and not exeed the touch condition
                    //do nothing here
                } else if (mCurPosY - mPosY < 0 && Math.abs(mCurPosX - mPosX) < Math.abs(mCurPosY - mPosY) && Math.abs(mCurPosY - mPosY) > mTouchSlop){
                    onMoveUp();
                    NLog.d(TAG , "onTouchEvent onMoveUp");
                    return  true;

                }else if(Math.abs(mCurPosX - mPosX) > mLeastMoveDistance){
                    NLog.d(TAG , "onTouchEvent Move left or right ACTION_UP");
                    // mHandler is null-checked on this path, as in onMoveUp().
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MagazineAdService.MSG_MUST_REMOVE_AD_VIEW);
                    }
                    return true;
                }  else if (System.currentTimeMillis() - mDownTime > CLICK_MOST_TIME )
                {
                    onAdViewMove(0f);
                    return true;

                } else {
                    onAdViewMove(0f);
                }

           // Release branches that don't return end up here and reach super.onTouchEvent, so a
           // short tap still gets the default click handling.
           default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onMoveUp() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MagazineAdService.MSG_MOVE_UP);
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    private void onAdViewMove(float xDiff){

        setTranslationX(xDiff);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        NLog.i(TAG , "dispatchKeyEvent keyCode = " + keyCode);
        // With a handler set, both the down and up events for Back and Home are consumed, but only
        // the down event sends the removal message. Without a handler, the keys pass to super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){

            if (mHandler != null){
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    mHandler.sendEmptyMessage(MagazineAdService.MSG_MUST_REMOVE_AD_VIEW);
                }
                return true;
            }
        }

         return super.dispatchKeyEvent(event);
    }



}
