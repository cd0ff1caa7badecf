/*
 * Lock screen widget that carries an ad data bean instead of remote content. The factory returns
 * null when there is no host, and listening changes are only recorded.
 */
package com.dalrira.magazine.lockscreen;

import com.dalrira.magazine.been.ReaperAd;

public class CustomWidgetAd extends LockscreenWidgetImpl {
    public int frequency=0;
    public int frequencyIndex = 0 ;

    private boolean mListening;
    private ReaperAd.DataBean mReaperAd;

    public CustomWidgetAd(LockscreenWidgetHost host, ReaperAd.DataBean reaperAd) {
        super(host);
        mReaperAd = reaperAd;
        // frequency and frequencyIndex are copied once here; setWidgetAd replaces the bean but
        // does not refresh these fields.
        frequency = reaperAd.frequency;
        frequencyIndex = reaperAd.frequencyIndex;
    }

    @Override
    protected void handleUpdateState(Object arg) {
    }

    @Override
    protected void handleSetListening(boolean listening) {
        if (mListening == listening) return;
        mListening = listening;
    }

    public ReaperAd.DataBean getmReaperAd() {
        return mReaperAd;
    }

    public void setWidgetAd(ReaperAd.DataBean reaperAd) {
        this.mReaperAd = reaperAd;
    }

    public static LockscreenWidget create(LockscreenWidgetHost host, ReaperAd.DataBean reaperAd) {
        if (host == null) {
            return null;
        } else {
            return new CustomWidgetAd(host, reaperAd);
        }
    }
}
