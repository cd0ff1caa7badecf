/*
 * Listener bound to a displayed ad view. When showing starts, it checks that the bound object is a
 * TagBean with ad content and fires the ad's impression URLs through InstreamAds. It then posts a
 * showing-statistics task on the controller's background handler. When showing ends it only logs.
 * The bound object's type is checked at run time, so any value that is not a TagBean makes the
 * callback do nothing.
 */
package com.dalrira.magazine.keyguard.advert;

import android.os.Handler;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.widget.ControllDisplayedView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DisplayCallBack<T> implements ControllDisplayedView.onDisplayedListener {
    private static final String TAG = "DisplayCallBack";
    /**
     * The bound object is held strongly and the controller weakly.
     */
    private T bean;
    private WeakReference<AdController> reference;

    public DisplayCallBack(AdController controller, T o) {
        reference = new WeakReference<AdController>(controller);
        bean = o;
    }

    @Override
    public void onStartShowing(ControllDisplayedView v) {
        NLog.d(TAG, "onStartShowing!");

        if (bean == null) {
            NLog.w(TAG, "bean is empty!");
            return;
        }

        if (!(bean instanceof TagBean)) {
            NLog.w(TAG, "Type is not match!");
            return;
        }

        TagBean tagBean = (TagBean) bean;

        if ( tagBean.mBean == null) {
            NLog.w(TAG, "You want show content is null!");
            return;
        }

        // Impressions go out before the controller check, so they are reported even when the
        // controller is gone and no statistics event follows.
        InstreamAds.report(tagBean.mBean.getShowUrlList());

        if (reference.get() == null) {
            NLog.w(TAG, "Context is error!");
            return;
        }

        Handler bgHandler = reference.get().mBGHandler;
        if (bgHandler == null) {
            NLog.w(TAG, "BGHandler is null!,can not statShowing!");
            return;
        }

        // The event is posted so that it is built and sent on the background thread, not in the
        // display callback.
        bgHandler.post(new TemplateRunnable<TagBean>(tagBean) {
            @Override
            protected void doRun(TagBean tagBean) {
                statShowing(tagBean);
            }
        });
    }

    @Override
    public void onEndShowing(ControllDisplayedView v) {
        NLog.d(TAG, "onEndShowing!");
    }

    private void statShowing(TagBean bean) {
        // Any failure, including a controller collected before this task ran, is only logged.
        try {
            HashMap<String, String> m = new HashMap<String, String>();
            String event = "";
            // mWhich of -1 gives "left_affordance_showing" and any other value gives
            // "center_affordance_showing"; the payload keys match the click event.
            if (bean.mWhich == -1)
                event = "left_affordance_showing";
            else
                event = "center_affordance_showing";
            m.put("app_id", "14");
            m.put("ad_id", "407");
            m.put("type", String.valueOf(bean.mBean.getAdType()));
            m.put("url", bean.mBean.getSqueezePageUrl());

            reference.get().mStatUtils.onEvent(event, m);
            NLog.d(TAG, "statShowing");
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

}
