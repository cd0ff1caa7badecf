package com.dalrira.android.widget;

import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Makes the drag helper of a swipe-back page: drags start at the left edge, or at the right one
 * in right-to-left layouts.
 */
public class QkSwipeBackViewDragHelper {

    /**
     * A drag callback that also hears when the activity has turned translucent, through
     * QkSwipeBackUtils.convertActivityToTranslucent.
     */
    public static abstract class Callback extends ViewDragHelper.Callback {
        /**
         * The window is translucent now, so the activity below shows where the content has moved
         * away.
         */
        public void onTranslucentComplete() {
        }
    }

    private QkSwipeBackViewDragHelper() {
    }

    public static ViewDragHelper create(ViewGroup parent, Callback callback) {
        ViewDragHelper helper = ViewDragHelper.create(parent, callback);
        helper.setEdgeTrackingEnabled(QkSwipeBackUtils.isLayoutRtl()
                ? ViewDragHelper.EDGE_RIGHT : ViewDragHelper.EDGE_LEFT);
        return helper;
    }
}
