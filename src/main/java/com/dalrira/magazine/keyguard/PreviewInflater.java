package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.internal.widget.LockPatternUtils;
import com.dalrira.magazine.utils.Log;

import java.util.List;

/**
 * Inflates the lock-screen preview an activity offers through its
 * "com.android.keyguard.layout" meta-data, e.g. the camera's.
 */
public class PreviewInflater {
    private static final String TAG = "PreviewInflater";
    private static final String META_DATA_KEYGUARD_LAYOUT = "com.android.keyguard.layout";

    private final Context mContext;

    public PreviewInflater(Context context, LockPatternUtils lockPatternUtils) {
        mContext = context;
    }

    /**
     * Null when the intent has no single target or the target offers no preview layout.
     */
    public View inflatePreview(Intent intent) {
        if (intent == null) {
            return null;
        }
        PackageManager pm = mContext.getPackageManager();
        int userId = currentUser();
        int flags = PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_META_DATA;
        List<ResolveInfo> appList = pm.queryIntentActivitiesAsUser(intent, flags, userId);
        if (appList == null || appList.isEmpty()) {
            return null;
        }
        ResolveInfo resolved = pm.resolveActivityAsUser(intent, flags, userId);
        if (resolved == null || resolved.activityInfo == null
                || wouldLaunchResolverActivity(resolved, appList)) {
            return null;
        }
        ActivityInfo info = resolved.activityInfo;
        Bundle metaData = info.metaData;
        int layoutId = metaData != null ? metaData.getInt(META_DATA_KEYGUARD_LAYOUT) : 0;
        if (layoutId == 0) {
            return null;
        }
        try {
            Context appContext = mContext.createPackageContext(info.packageName, Context.CONTEXT_RESTRICTED);
            View widgetView = LayoutInflater.from(appContext).cloneInContext(appContext)
                    .inflate(layoutId, null, false);
            FrameLayout container = new FrameLayout(mContext);
            container.addView(widgetView);
            return container;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "inflatePreview " + info.packageName + " e:" + e);
        }
        return null;
    }

    public static boolean wouldLaunchResolverActivity(Context context, Intent intent, int currentUserId) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolved = pm.resolveActivityAsUser(intent, PackageManager.MATCH_DEFAULT_ONLY, currentUserId);
        if (resolved == null || resolved.activityInfo == null) {
            return false;
        }
        List<ResolveInfo> appList = pm.queryIntentActivitiesAsUser(intent, PackageManager.MATCH_DEFAULT_ONLY, currentUserId);
        return wouldLaunchResolverActivity(resolved, appList);
    }

    /**
     * The resolved activity is the chooser exactly when it is none of the matching activities.
     */
    private static boolean wouldLaunchResolverActivity(ResolveInfo resolved, List<ResolveInfo> appList) {
        if (appList != null) {
            for (ResolveInfo tmp : appList) {
                if (tmp.activityInfo != null
                        && tmp.activityInfo.name.equals(resolved.activityInfo.name)
                        && tmp.activityInfo.packageName.equals(resolved.activityInfo.packageName)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int currentUser() {
        Integer user = KeyguardUpdateMonitorHelper.getCurrentUser();
        return user != null ? user : UserHandle.myUserId();
    }
}
