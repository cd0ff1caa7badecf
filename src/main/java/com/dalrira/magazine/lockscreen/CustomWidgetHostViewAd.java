/*
 * Hosts an ad card page on the lockscreen. The constructor builds a LockscreenReaperPageImpl, and
 * init takes the ad data from a CustomWidgetAd, adds the page as a child and initialises it. State
 * changes are posted to a main-looper handler, so the page's updateAd always runs on the main
 * thread. onStop drops pending updates and stops the page. init must run before onStateChanged is
 * handled, or updateAd gets a null ad.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.lockscreen.cardpage.LockscreenReaperPage;
import com.dalrira.magazine.lockscreen.cardpage.LockscreenReaperPageImpl;
import com.dalrira.magazine.utils.Log;

public class CustomWidgetHostViewAd extends LockscreenWidgetView{
    static final String TAG = "Wgt.CustomWidgetHostAdLPView";
    private final StateHandler mHandler = new StateHandler();

    /**
     * Read once in init; every later update passes this same reference.
     */
    private ReaperAd.DataBean mReaperAd;
    private CustomWidgetAd mWidget;
    Context mContext;
    private LockscreenReaperPage mLockscreenReaperPage;

    public CustomWidgetHostViewAd(Context context) {
        super(context);
        Log.d(TAG, "context = " + context);
        mContext = context;
        mLockscreenReaperPage = new LockscreenReaperPageImpl(mContext);

    }

    @Override
    public void init(LockscreenWidget lockscreenWidget){
        // Throws ClassCastException for any widget that is not a CustomWidgetAd.
        mWidget = (CustomWidgetAd)lockscreenWidget;
        mReaperAd = mWidget.getmReaperAd();
        addView(mLockscreenReaperPage);
        mLockscreenReaperPage.init(mWidget);
    }

    public void setOnclickListner(OnClickLister listner){
        mLockscreenReaperPage.setOnclickListner(listner);
    }


    @Override
    public void onStateChanged() {
        // Must equal StateHandler.STATE_CHANGED; the handler ignores every other value.
        int what = 1;
        mHandler.obtainMessage(what).sendToTarget();
    }
    private void handleStateChanged() {
        mLockscreenReaperPage.updateAd(mReaperAd);
    }
    public interface OnClickLister {
        void isNeedShow(boolean isNeedShow);
        void clickAd();
        void clickClose();
    }

    private class StateHandler extends Handler {
        private static final int STATE_CHANGED = 1;
        public StateHandler() {
            // The main looper makes handleStateChanged run on the UI thread whichever thread calls
            // onStateChanged.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE_CHANGED) {
                handleStateChanged();
            }
        }
    }

    @Override
    public void onStop(){
        // A null token removes every pending message, so no update reaches the page after it is
        // stopped.
        mHandler.removeCallbacksAndMessages(null);
        mLockscreenReaperPage.onStop();
    }




}
