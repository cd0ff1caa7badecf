/*
 * Click listener that opens an IntroBean's web page in ShowWebViewActivity. A missing context,
 * bean or URL ends the click with only a warning. With no network it shows a toast instead, using
 * the lock-screen toast when the reported process name is systemui's. Exceptions from opening are
 * caught and printed in onClick.
 */
package com.dalrira.magazine.license;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ToastUtil;

public class BeanClickListener implements View.OnClickListener {
    private static final String TAG = "BeanClickListener";
    private IntroBean mBean;
    public BeanClickListener(IntroBean bean){
        mBean = bean;
    }
    @Override
    public void onClick(View v) {
        try {
            open(v.getContext(), mBean);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }
    private void open(Context context, IntroBean introBean) {
        if (context == null || introBean == null || TextUtils.isEmpty(introBean.mUrl)) {
            NLog.w(TAG, "open:Plz check params!");
            return;
        }

        if (!CommonUtil.isNetworkConnected(context)) {
            String topPackageName = CommonUtil.getAppProcessName(context);
            NLog.d(TAG, "showToast :%s", topPackageName);

            // The lock-screen toast is chosen only when the reported name equals
            // com.android.systemui; an empty name falls to the normal toast.
            boolean isTop = !TextUtils.isEmpty(topPackageName) && topPackageName.equals("com.android.systemui");
            if (isTop) {
                ToastUtil.showOnLockScreen(context, R.string.magazine_datanet_disconnect_toast);
            } else {
                ToastUtil.show(context, R.string.magazine_datanet_disconnect_toast, true);
            }
            NLog.d(TAG, "open:Plz network is disconnected!");
            return;
        }

        Intent intent = new Intent(context, ShowWebViewActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as a view's
        // context; EXCLUDE_FROM_RECENTS keeps the page out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url", introBean.mUrl);
        intent.putExtra("from_where", "new_intro");
        // The bean's isIntroView flag is passed on under the isShowLocked key.
        intent.putExtra("isShowLocked", introBean.isIntroView);

        context.startActivity(intent);
    }
    private Intent getEntryIntent(Context context) {
        if(context == null) return  null;
        Intent intent = new Intent(context, EntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }
}
