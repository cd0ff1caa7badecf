/*
 * A tool menu item that, when tapped, turns the item's intent string into an Intent and starts it
 * as the current user from a background thread. An empty intent string falls back to a built-in
 * search URI. Any parse or launch error is logged instead of propagated.
 */
package com.dalrira.magazine.keyguard.tools.search;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.tools.ToolItem;
import com.dalrira.magazine.utils.Log;

public class SearchItem extends ToolItem{
    private String TAG = SearchItem.class.toString();
    private KeyguardMagazineController mKeyguardMagazineController;

    public SearchItem(@NonNull Context context, @NonNull ToolMenuAppBean data) {
        super(context,data);
        Log.d(TAG, "new SearchItem");
    }

    @Override
    protected void onClick() {
        super.onClick();
        ToolMenuAppBean data = this.getData();
        // With no data bean the click does nothing except log.
        if (data == null) {
            Log.d(TAG, "ToolMenuAppBean data is null");
        }else if (getContext() != null) {
            try {
                String query_uri = data.getIntent();
                // Covers both null and empty strings from the bean.
                if (TextUtils.isEmpty(query_uri)) {
                    query_uri = "qkfind://so?wd=&appid=com.dalrira.magazine";
                }

                Log.d(TAG, "SearchItem click intent = " + query_uri);
                // Flags 0 parses the string as a plain intent URI; a malformed string throws
                // URISyntaxException, caught below.
                final Intent intent2 = Intent.parseUri(query_uri, 0);

                launchActivity(intent2);
            } catch (Exception e) {
                Log.w(TAG, "Unable to launch search intent", e);
            }
        } else {
            Log.d(TAG, "getContext() is null");
        }
    }

    private void launchActivity(final Intent intent) {
        Log.d(TAG, "launchActivity");
        // The start runs on a new thread so the binder call to the activity manager does not block
        // the calling thread.
        new Thread(new Runnable() {
            public void run() {

                Log.d(TAG, "launchActivity run");
                try {
                    // Needed because the start is not made from an activity context, so the target
                    // must get its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses the hidden activity manager API to start the activity as
                    // UserHandle.CURRENT with no caller thread, result target or options; the MIME
                    // type is resolved against this context's content resolver.
                    ActivityManagerNative.getDefault().startActivityAsUser(null,
                            getContext().getBasePackageName(), intent,
                            intent.resolveTypeIfNeeded(getContext().getContentResolver()),
                            null,
                            null, 0, 0,
                            null, null, UserHandle.CURRENT.getIdentifier());
                } catch (RemoteException e) {
                    Log.w(TAG, "Unable to start activity", e);
                }
            }
        }).start();
    }
}
