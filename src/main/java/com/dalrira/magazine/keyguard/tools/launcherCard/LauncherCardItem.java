/*
 * A tool menu item that, when tapped, asks the magazine controller to run a task that opens the
 * home screen and then, about 100 ms later on the main thread, asks the launcher through a content
 * provider call to bring its card to the top. The controller is injected through the setter after
 * construction, and onClick dereferences it, so it must be set before the item can be clicked. The
 * provider call tries one launcher authority first and a second one as a fallback, logging every
 * failure instead of throwing.
 */
package com.dalrira.magazine.keyguard.tools.launcherCard;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.tools.ToolItem;
import com.dalrira.magazine.utils.Log;

public class LauncherCardItem extends ToolItem{
    private static final String TAG = "LauncherCardItem";
    private final Context mContext;
    private KeyguardMagazineController mKeyguardMagazineController;
    /**
     * Bound to the main looper, so the delayed provider call always runs on the UI thread,
     * whichever thread runs the controller's runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public LauncherCardItem(@NonNull Context context, @NonNull ToolMenuAppBean data) {
        super(context,data);
        mContext = context;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // How and when the runnable runs is up to startMgzToolsRunable; the launch itself happens
        // only inside it.
        mKeyguardMagazineController.startMgzToolsRunable(new Runnable() {
            @Override
            public void run() {
                try {
                    // An ACTION_MAIN intent with CATEGORY_HOME resolves to the default home app,
                    // so this brings the launcher to the front.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    LauncherCardItem.this.getContext().startActivity(intent);
                    Log.d(TAG, "start launcher");
                } catch (Exception e2) {
                    Log.e("Exception when sendPointerSync", e2.toString());
                }
                // Posted 100 ms after home was asked to start; a failure to start home is only
                // logged above, so this call still goes ahead.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "setCard2TopLauncher");
                            setCard2TopLauncher(mContext);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.e(TAG,"setCard2TopLauncher, e2=" + e2);
                        }
                    }
                }, 100L);
            }
        });
    }

    /**
     * Sends the setCard2TopLauncher method with an empty bundle to the launcher's provider. Below
     * API 16 it uses ContentResolver.call and tries the second authority only if the first call
     * throws. From API 16 it acquires an unstable client, releases it in finally after the call,
     * and switches authority only when no client is returned.
     */
    public void setCard2TopLauncher(Context baseContext) {
        Bundle bundle = new Bundle();
        if (Build.VERSION.SDK_INT < 16) {
            try {
                baseContext.getContentResolver().call(Uri.parse("content://com.dalrira.android.launcher3.InterfaceProvider"), "setCard2TopLauncher", null, bundle);
            } catch (Throwable th) {
                Log.e(TAG,"setCard2TopLauncher, e1=" + th);
                try {
                    baseContext.getContentResolver().call(Uri.parse("content://com.aurora.launcher.InterfaceProvider"), "setCard2TopLauncher", null, bundle);
                } catch (Throwable th2) {
                    Log.e(TAG,"setCard2TopLauncher, e2=" + th2);
                }
            }
        } else {
            try {
                // An unstable client is used so that the remote launcher process dying does not
                // take this process down with it.
                ContentProviderClient acquireContentProviderClient = baseContext.getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.dalrira.android.launcher3.InterfaceProvider"));
                if (acquireContentProviderClient != null) {
                    try {
                        Log.d(TAG, "setCard2TopLauncher, client1 called client1 = " + acquireContentProviderClient);
                        acquireContentProviderClient.call("setCard2TopLauncher", null, bundle);
                    } catch(Throwable th) {
                        Log.e(TAG, "setCard2TopLauncher, e1=" + th);
                    } finally {
                        // Released whether or not the call threw, so the provider reference is not
                        // held past this block.
                        acquireContentProviderClient.release();
                    }
                }
                // fall back to the other launcher only when the first provider is missing
                if (acquireContentProviderClient == null) {
                    ContentProviderClient acquireContentProviderClient2 = baseContext.getContentResolver().acquireUnstableContentProviderClient(Uri.parse("content://com.aurora.launcher.InterfaceProvider"));
                    if (acquireContentProviderClient2 != null) {
                        try {
                            Log.d(TAG, "setCard2TopLauncher, client2 called client2 = " + acquireContentProviderClient2);
                            acquireContentProviderClient2.call("setCard2TopLauncher", null, bundle);
                        } catch(Throwable th) {
                            Log.e(TAG, "setCard2TopLauncher, e2=" + th);
                        } finally {
                            acquireContentProviderClient2.release();
                        }
                    }
                }
            } catch(Throwable th) {
                // Any throw while acquiring either client lands here and is only logged.
                Log.e(TAG, "setCard2TopLauncher, e3=" + th);
            }
        }
    }

    public KeyguardMagazineController getmKeyguardMagazineController() {
        return mKeyguardMagazineController;
    }

    /**
     * Must be called before the item is clicked, since onClick uses the controller without a null
     * check.
     */
    public void setmKeyguardMagazineController(KeyguardMagazineController mKeyguardMagazineController) {
        this.mKeyguardMagazineController = mKeyguardMagazineController;
    }
}
