/*
 * Vertical LinearLayout that hands widget layout to a WidgetsLayoutManagerImpl it creates for
 * itself. setHost passes the host to both this page and the manager, attaching to a window calls
 * the manager's start, and setListening is forwarded unchanged.
 */
package com.dalrira.magazine.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrira.magazine.utils.Log;

public class LockscreenWidgetsPage extends LinearLayout {
    private static final String TAG = "Wgt.LockscreenWidgetsPage";
    private Context mContext;
    private WidgetsLayoutManager mManager;

    private LockscreenWidgetHost mWidgetHost;

    public LockscreenWidgetsPage(Context context) {
        this(context, null);
    }

    public LockscreenWidgetsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "constructor");
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        // Created with this page as its container, so the manager exists before setHost,
        // attachment or setListening can reach it.
        mManager = new WidgetsLayoutManagerImpl(mContext, this);
    }

    public void setHost(LockscreenWidgetHost host) {
        mWidgetHost = host;
        mManager.setHost(host);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a page that is detached and re-attached starts the manager
        // again.
        mManager.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setListening(boolean listening) {
        mManager.setListening(listening);
    }
}
