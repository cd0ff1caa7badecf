package com.dalrira.android.widget;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one QkSwipeBackPage per activity that calls it, in the order they were created. An
 * activity calls onCreate, onPostCreate, onSaveInstanceState and onDestroy from its own
 * lifecycle methods, all on the main thread.
 */
public class QkSwipeBackHelper {

    private static final String KEY_SWIPE_BACK_ENABLE = "qk_swipe_back_enable";

    private static final List<QkSwipeBackPage> sPages = new ArrayList<>();

    private QkSwipeBackHelper() {
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        QkSwipeBackPage page = findPage(activity);
        if (page == null) {
            page = new QkSwipeBackPage(activity);
            sPages.add(page);
        }
        if (savedInstanceState != null) {
            page.setSwipeBackEnable(savedInstanceState.getBoolean(KEY_SWIPE_BACK_ENABLE, true));
        }
    }

    /**
     * After setContentView: puts the activity's content into the page's swipe layout.
     */
    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).onPostCreate();
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        QkSwipeBackPage page = findPage(activity);
        if (page != null) {
            outState.putBoolean(KEY_SWIPE_BACK_ENABLE, page.isSwipeBackEnable());
        }
    }

    public static void onDestroy(Activity activity) {
        QkSwipeBackPage page = findPage(activity);
        if (page != null) {
            sPages.remove(page);
        }
    }

    /**
     * Runs runnable on the main thread after delayMillis, through the activity's window.
     */
    public static void postRunnable(Activity activity, Runnable runnable, long delayMillis) {
        activity.getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }

    /**
     * @throws IllegalStateException when onCreate was not called for the activity
     */
    public static QkSwipeBackPage getCurrentPage(Activity activity) {
        QkSwipeBackPage page = findPage(activity);
        if (page == null) {
            throw new IllegalStateException("QkSwipeBackHelper.onCreate was not called for " + activity);
        }
        return page;
    }

    /**
     * The page created just before page, which lies under it on screen, or null.
     */
    static QkSwipeBackPage getPrevPage(QkSwipeBackPage page) {
        int index = sPages.indexOf(page);
        return index > 0 ? sPages.get(index - 1) : null;
    }

    private static QkSwipeBackPage findPage(Activity activity) {
        for (QkSwipeBackPage page : sPages) {
            if (page.getActivity() == activity) {
                return page;
            }
        }
        return null;
    }
}
