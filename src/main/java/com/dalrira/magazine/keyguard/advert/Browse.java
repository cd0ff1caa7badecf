/*
 * Opens an ad's landing page when the ad is clicked. show() first checks the TagBean, its URL and
 * the weakly held controller. It then takes the keyguard root view and its context from the
 * AdController and asks that view to start an in-app web page activity. After that it reports the
 * ad's click-tracking URLs. If anything in that path throws, it opens the same URL with a plain
 * VIEW intent instead. show() stores the root view and context in fields, and both open methods
 * read them there, so those methods may run only after show() has set them.
 */
package com.dalrira.magazine.keyguard.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrira.magazine.keyguard.KeyguardRootView;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.UrlHelper;

import java.lang.ref.WeakReference;

/** @Description : 浏览器形式打开广告页 */
public class Browse<T> implements IType<TagBean> {
    private static final String TAG = "Browse";

    /**
     * Held weakly, so show() stops with a log when the controller has already been collected.
     */
    private WeakReference<T> ref;
    private KeyguardRootView mRootView;
    private Context mContext;

    public Browse(T controller) {
        ref = new WeakReference<T>(controller);
    }

    /**
     * Each failed precondition logs and returns without opening anything or reporting the click.
     */
    @Override
    public void show(TagBean extra) {
        if ( extra.mBean == null) {
            NLog.w(TAG, "You want content is null!");
            return;
        }

        String url = extra.mBean.getSqueezePageUrl();
        if (TextUtils.isEmpty(url)) {
            NLog.w(TAG, "Ad url empty!");
            return;
        }

        T controller = ref.get();
        if (controller == null) {
            NLog.w(TAG, "Context of controller is error!");
            return;
        }

        // The class is generic, but only an AdController can supply the root view, so any other
        // controller type does nothing.
        if (!(controller instanceof AdController)) {
            NLog.d(TAG, "show type is not match!");
            return;
        }

        AdController adController = (AdController) controller;
        try {
            mRootView = adController.getKeyguardView();
            // The context is cached for openBuildInBrowser's network check and for the fallback
            // intent.
            mContext = mRootView != null ? mRootView.getContext() : null;
            if (mRootView == null || mContext == null) {
                NLog.w(TAG, "Context is error");
                return;
            }
            String flag = null;
            // mWhich of -1 gives "left_icon" and any other value gives "left_float"; the flag is
            // logged and sent as the "tag" extra.
            if (extra.mWhich == -1)
                flag = "left_icon";
            else
                flag = "left_float";
            openBuildInBrowser(url,flag);
            // Click URLs are reported only when the launch call returned without throwing, and the
            // requests run on a pool thread inside InstreamAds.report.
            InstreamAds.report(extra.mBean.getClickUrlList());
        } catch (Exception e) {
            NLog.printStackTrace(e);
            // Fallback path: the URL is opened unrewritten with the system VIEW action.
            openWithBrowser(url);
        }
    }

    private void openWithBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        mContext.startActivity(intent);
    }

    private void openBuildInBrowser(String url,String flag) {
        // Everything after this point, including the log and the intent extra, uses the rewritten
        // URL.
        String  u = UrlHelper.replaceWebViewUrl(url);
        NLog.d(TAG,"tag %s ===>openBuildInBrowser url:%s",flag,u);

        // Without a network connection this returns silently, and show() still goes on to report
        // the click URLs.
        if(!CommonUtil.isNetworkConnected(mContext)) {
            return;
        }

        Intent intent = new Intent("qiku.magazine.action.webview");
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url", u);
        intent.putExtra("tag", flag);
        intent.putExtra("secure",true);

        // Started through the root view, not the context, with the extras url, tag and
        // secure=true, and kept out of the recents list.
        mRootView.launchActivity(intent);
    }
}
