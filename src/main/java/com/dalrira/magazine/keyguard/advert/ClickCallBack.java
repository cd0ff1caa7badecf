/*
 * Click listener for an ad view. On a click it checks that the bound object is a TagBean with ad
 * content and passes the click to InstreamAds. It then releases the controller's ad views and
 * posts a click-statistics task to the controller's background handler. The controller is held
 * weakly, and a missing controller or wrong object type only logs.
 */
package com.dalrira.magazine.keyguard.advert;

import android.os.Handler;
import android.view.View;

import com.dalrira.common.utils.TemplateClicklistener;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ClickCallBack extends TemplateClicklistener {
    private static final String TAG = "ClickCallBack";

    private WeakReference<AdController> ref;

    public ClickCallBack(AdController controller, Object o) {
        super(o);
        ref = new WeakReference<AdController>(controller);
    }

    @Override
    protected void doClick(View v, Object o) {
        if (ref.get() == null || !(o instanceof TagBean)) {
            NLog.w(TAG, "Parmars error!");
            return;
        }

        TagBean bean = (TagBean) o;

        if (bean.mBean == null) {
            NLog.w(TAG, "You want click content is null!");
            return;
        }

        InstreamAds.clickAdView(ref.get(), bean);
        NLog.i(TAG, "doClick :remove ad views!");
        // The views are released before the statistics task is queued; that task needs only the
        // TagBean and the controller's mStatUtils.
        ref.get().release();

        Handler bgHandler = ref.get().mBGHandler;
        // Without a background handler the click has still been handled; only the statistics event
        // is skipped.
        if (bgHandler == null) {
            NLog.w(TAG, "bg Handler null, can not report click event!");
            return;
        }

        bgHandler.post(new TemplateRunnable<TagBean>(bean) {
            @Override
            protected void doRun(TagBean tagBean) {
                statClick(tagBean);
            }
        });

    }

    private void statClick(TagBean bean) {
        // Any failure while building or sending the event is only logged, including a controller
        // collected before this task ran.
        try {
            HashMap<String, String> m = new HashMap<String, String>();
            String event = "";
            // mWhich of -1 gives "left_affordance_click" and any other value gives
            // "center_affordance_click"; the payload holds fixed app and ad ids, the ad type and
            // the landing URL.
            if (bean.mWhich == -1)
                event = "left_affordance_click";
            else
                event = "center_affordance_click";
            m.put("app_id", "14");
            m.put("ad_id", "407");
            m.put("type", String.valueOf(bean.mBean.getAdType()));
            m.put("url", bean.mBean.getSqueezePageUrl());

            ref.get().mStatUtils.onEvent(event, m);
            NLog.d(TAG, "statClick");
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
}
