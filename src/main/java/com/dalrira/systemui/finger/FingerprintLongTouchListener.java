package com.dalrira.systemui.finger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrira.magazine.keyguard.KeyguardBottomAreaView;

/**
 * Touch on the fingerprint icon: a press reports handleTouchEven, holding it for the long press
 * time reports handleLongTouchEven, and letting go earlier reports handleReleaseEven. The bottom
 * area is told while it is being touched.
 */
public class FingerprintLongTouchListener implements View.OnTouchListener {

    public interface TouchListener {
        void handleLongTouchEven();

        void handleTouchEven();

        void handleReleaseEven();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mLongTouchTimeout;
    private KeyguardBottomAreaView mBottomAreaView;
    private TouchListener mTouchListener;
    private boolean mTouching;

    private final Runnable mLongTouchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mTouching) {
                return;
            }
            mTouching = false;
            setBottomAreaTouching(false);
            if (mTouchListener != null) {
                mTouchListener.handleLongTouchEven();
            }
        }
    };

    public FingerprintLongTouchListener(Context context) {
        mLongTouchTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void setKeyguardBottomAreaView(KeyguardBottomAreaView view) {
        mBottomAreaView = view;
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                setBottomAreaTouching(true);
                if (mTouchListener != null) {
                    mTouchListener.handleTouchEven();
                }
                mHandler.postDelayed(mLongTouchRunnable, mLongTouchTimeout);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongTouchRunnable);
                if (mTouching) {
                    mTouching = false;
                    setBottomAreaTouching(false);
                    if (mTouchListener != null) {
                        mTouchListener.handleReleaseEven();
                    }
                }
                return true;
            default:
                return mTouching;
        }
    }

    private void setBottomAreaTouching(boolean touching) {
        if (mBottomAreaView != null) {
            mBottomAreaView.setKeyguardBottomAreaTouchingValue(touching);
        }
    }
}
