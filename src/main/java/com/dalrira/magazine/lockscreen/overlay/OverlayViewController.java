/*
 * Keeps one process-wide instance that inflates the widgets page and its LockscreenWidgetHost on
 * first use, then reuses both for every later caller. Each createWidgetsPage call swaps in the
 * caller's activity starter, and destroy only clears that starter, leaving page and host in place
 * for the next use.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.magazine.R;
import com.dalrira.magazine.lockscreen.LockscreenWidgetHost;
import com.dalrira.magazine.lockscreen.LockscreenWidgetsPage;
import com.dalrira.magazine.utils.Log;

public class OverlayViewController {

    private static final String TAG = "OverlayViewController";

    private Context mContext;

    private LockscreenWidgetHost mWidgetHost;
    private LockscreenWidgetsPage mWidgetsPage;

    private static OverlayViewController singleton = null;

    /**
     * Double-checked creation: only the first caller's context is used, and only its application
     * context is kept.
     */
    public static OverlayViewController get(Context context) {
        if (singleton == null) {
            synchronized (OverlayViewController.class) {
                if (singleton == null) {
                    singleton = new OverlayViewController(context);
                }
            }
        }

        return singleton;
    }

    private OverlayViewController(Context context) {
        // Holding the application context keeps the long-lived singleton from referencing a
        // shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public View createWidgetsPage(LockscreenWidgetHost.ActivityStarter activityStarter) {
        if (mWidgetsPage == null) {
            Log.d(TAG, "createWidgetsPage create");

            mWidgetHost = new LockscreenWidgetHost(mContext, activityStarter);

            mWidgetsPage = (LockscreenWidgetsPage) LayoutInflater.from(mContext).inflate(R.layout.lockscreen_widgets_page, null);
            mWidgetsPage.setHost(mWidgetHost);
        } else {
            // A view can have only one parent, so the cached page is detached from its old
            // container before being returned for reuse.
            if (mWidgetsPage.getParent() != null) {
                Log.d(TAG, "createWidgetsPage content already has a parent");  // There is no need to reclaim the view. You can use it directly

                ViewGroup parent = (ViewGroup) mWidgetsPage.getParent();
                parent.removeView(mWidgetsPage);
            }

            mWidgetHost.setActivityStarter(activityStarter);
        }

        return mWidgetsPage;
    }

    /**
     * Does nothing until the page has first been created.
     */
    public void setListening(boolean bListen) {
        if (mWidgetsPage != null) {
            mWidgetsPage.setListening(bListen);
        }
    }

    public void destroy() {
        if (mWidgetHost != null) {
            mWidgetHost.setActivityStarter(null);
        }
    }
}
