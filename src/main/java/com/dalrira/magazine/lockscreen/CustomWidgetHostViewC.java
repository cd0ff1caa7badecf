/*
 * Hosts a supplied LockscreenCardPage on the lockscreen in the same way as the ad host. init casts
 * the widget to CustomWidgetC, adds the page as a child and initialises it. onStateChanged posts
 * to a main-looper handler, which calls the page's no-argument update on the UI thread. onStop
 * clears queued updates before stopping the page.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.magazine.lockscreen.cardpage.LockscreenCardPage;
import com.dalrira.magazine.utils.Log;

public class CustomWidgetHostViewC extends LockscreenWidgetView{
    static final String TAG = "Wgt.CustomWidgetHostAdLPView";
    private final StateHandler mHandler = new StateHandler();

    private CustomWidgetC mWidget;
    Context mContext;
    private LockscreenCardPage mLockscreenReaperPage;

    /**
     * The caller creates the page and passes it in; this view only attaches it in init.
     */
    public CustomWidgetHostViewC(Context context, LockscreenCardPage cardPage) {
        super(context);
        Log.d(TAG, "context = " + context);
        mContext = context;
        mLockscreenReaperPage = cardPage;

    }

    @Override
    public void init(LockscreenWidget lockscreenWidget){
        // Throws ClassCastException if the widget is not a CustomWidgetC.
        mWidget = (CustomWidgetC)lockscreenWidget;
        addView(mLockscreenReaperPage);
        mLockscreenReaperPage.init(mWidget);
    }

    public void setOnclickListner(OnClickLister listner){
        mLockscreenReaperPage.setOnclickListner(listner);
    }


    @Override
    public void onStateChanged() {
        // Matches STATE_CHANGED; any other value would be dropped by the handler.
        int what = 1;
        mHandler.obtainMessage(what).sendToTarget();
    }
    private void handleStateChanged() {
        mLockscreenReaperPage.update();
    }
    public interface OnClickLister {
        void onClick(Object object);
    }

    private class StateHandler extends Handler {
        private static final int STATE_CHANGED = 1;
        public StateHandler() {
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
        // Removes all queued messages so no update runs after the page stops.
        mHandler.removeCallbacksAndMessages(null);
        mLockscreenReaperPage.onStop();
    }




}
