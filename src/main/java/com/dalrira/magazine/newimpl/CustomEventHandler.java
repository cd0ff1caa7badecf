/*
 * Base class for touch-gesture handlers: a host view passes MotionEvents in, and the events go to
 * the subclass's onHandleEvent unless they land inside an excluded view. The constructor requires
 * the host view to implement OnCommonEventListener. It keeps the view as the callback that
 * receives recognised gestures, stores the view's Context, and then calls onInit so a subclass can
 * build its detectors. The onAttachEvent overloads are the entry points. The exclusion check
 * hit-tests the event's raw screen coordinates against each excluded view.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义手势处理基类,各子类处理具体需要分发的事件
 */
public abstract class CustomEventHandler {

    /**
     * The host view cast to the listener; subclasses report recognised gestures through it. It is
     * set before onInit runs.
     */
    protected OnCommonEventListener callback;
    protected Context mContext;

    protected CustomEventHandler(View parent) {
        // A host that is null or does not implement the listener is rejected, so callback is
        // always the host view itself.
        if (parent == null || !(parent instanceof OnCommonEventListener)) {
            throw new IllegalArgumentException(
                    "Init CustomEventHandler,But IllegalArgument,Make sure view implement OnCommonEventListenerand not null!");
        }
        mContext = parent.getContext();
        callback = (OnCommonEventListener) parent;
        // Called last, after mContext and callback are set, so subclass setup can use both. It
        // runs inside this constructor, before the subclass's own field initialisers run.
        onInit();
    }

    protected abstract void onInit();

    /**
     * Returns whether the subclass consumed the event. Only the single-argument onAttachEvent
     * passes this value back to its caller.
     */
    protected abstract boolean onHandleEvent(MotionEvent event);

    private boolean isHandle(MotionEvent event, View excludeView) {
        // Wraps the single view in a list so both overloads share one check. A null view gives an
        // empty list, which means nothing is excluded.
        List<View> excludeViews = new ArrayList<>(1);
        if (excludeView != null) {
            excludeViews.add(excludeView);
        }

        return isHandle(event, excludeViews);
    }

    private boolean isHandle(MotionEvent event, List<View> excludeViews) {
        boolean noExcludeViews = CollectionUtils.isEmpty(excludeViews);
        // A null event, or no views to exclude, counts as "handle it".
        if (event == null || noExcludeViews) {
            return true;
        }
        // Raw coordinates are relative to the screen, not to the receiving view, and are truncated
        // to int before the hit test.
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        boolean inView = false;
        //find touch in  excludeViews ?
        for (View excludeView : excludeViews) {
            if (ViewUtil.isTouchPointInInnerView(excludeView, touchX, touchY)) {
                inView = true;
                break;
            }
        }
        // True means the touch lies outside every excluded view. For example, if the second of two
        // excluded views contains the point, the loop stops there and the result is false.
        return !inView;
    }

    /**
     * check the exclude inner view
     */
    public final boolean inArea(MotionEvent event, View excludeView) {
        // The inverse of the handle check: true only when the event is non-null and its raw point
        // falls inside the excluded view; a null view gives false.
        return !isHandle(event, excludeView);
    }

    public final void onAttachEvent(MotionEvent event, View excludeView) {
        if (event == null) {
            return;
        }
        if (isHandle(event, excludeView)) {
            onHandleEvent(event);
        }
    }

    /**
     * The result of onHandleEvent is dropped here, and events inside any excluded view are skipped
     * without notice.
     */
    public final void onAttachEvent(MotionEvent event, List<View> excludeViews) {
        if (isHandle(event, excludeViews)) {
            onHandleEvent(event);
        }
    }

    public interface OnCommonEventListener {
        boolean onUpSlide();

        void onDownSlide();

        void onLeftSlide();

        void onRightSlide();

        void onSingleTap(MotionEvent event);

        void onLongPress(MotionEvent event);
    }

    /**
     * Skips the exclusion check and returns the subclass's consumption result; a null event
     * returns false.
     */
    public final boolean onAttachEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        return onHandleEvent(event);
    }
}
