/*
 * Handles the completed subscription list request: on success it records the response's timestamp,
 * merges the server categories with the local choices, gives the result to the activity, then
 * refreshes the local table in the background. The activity is held only through a WeakReference,
 * so a pending request does not keep a closed screen alive and each use re-reads ref.get(), which
 * may be null.
 */
package com.dalrira.magazine.abroad;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.abroad.request.GsonProtocol;
import com.dalrira.magazine.activity.SubscriptionTypeActivity;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscribeResponse implements GsonProtocol.OnCompleteCallback {
    private static final String TAG = "SubscribeResponse";
    private WeakReference<SubscriptionTypeActivity> ref;

    public SubscribeResponse(SubscriptionTypeActivity activity) {
        ref = new WeakReference<>(activity);
    }

    @Override
    public void onComplete(boolean success, Object json) {
        NLog.d(TAG, "onComplete status = %b data = %s", success, json);
        if (!success) {
            NLog.w(TAG, "Request result = %s", json);
            // On failure the stored last update times are cleared through Helper, and the
            // reference may already be null here.
            Helper.clearLastUpTimes(ref.get());
            //网络请求失败了
            return;
        }
        if (json == null || !(json instanceof SubscribeBean)) {
            return;
        }
        if (ref.get() == null) {
            return;
        }
        final SubscribeBean bean = (SubscribeBean) json;
        // Queued before the empty-list check, so the timestamp is stored even when no categories
        // come back; if the activity is gone by then, addTimestamps returns on the null context.
        ThreadPoolUtil.execute(new TemplateRunnable<SubscribeBean>(bean) {
            @Override
            protected void doRun(SubscribeBean t) {
                Timestamps tt = new Timestamps();
                tt.mPrefix = "list";
                tt.mLastUPTime = t.lastUpTime;
                tt.mZone = t.zone;
                SharedPref.addTimestamps(ref.get(), tt);
            }
        });
        List<CustomImagesBean> customBeanList;
        if (bean.data != null) {
            customBeanList = bean.data.customImages;
        } else {
            customBeanList = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(customBeanList)) {
            NLog.w(TAG, "CustomImagesBean list is empty!");
            return;
        }
        NLog.d(TAG, "onComplete list = %d", customBeanList.size());
        for (CustomImagesBean customImagesBean : customBeanList) {
            NLog.d(TAG, "server:onComplete %s", customImagesBean.typeName);
        }
        // The activity reference passed here can turn null between the check above and this call.
        List<SSPbean> list = Helper.afterUpdateChosed(ref.get(), customBeanList);
        NLog.d(TAG, "------------------Request network onComplete," +
                "refresh adapter %d----------", list.size());
        // Checked again because the activity may have been collected while the merge ran.
        if (ref.get() != null) {
            ref.get().setList(list);
        }
        ThreadPoolUtil.execute(new TemplateRunnable<List<CustomImagesBean>>(customBeanList) {
            @Override
            protected void doRun(List<CustomImagesBean> customBeanList) {
                Helper.updateSSTable(ref.get(), customBeanList);
            }
        });
    }
}
