/*
 * The phone's part at process start under Robolectric: as a phone does before Application.onCreate, every
 * provider of the manifest is created (Robolectric otherwise creates one only when it is first asked), the
 * shared storage holds the public folders (Download, Pictures...) as a phone's does, and the media store is
 * the one a legacy-storage phone serves (LegacyMediaProvider).
 */
package com.dalrira.magazine.standin;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class ShadowProcessStart extends ShadowInstrumentation {
    @Implementation
    protected void callApplicationOnCreate(Application app) {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        ProviderInfo[] providers;
        try {
            providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            for (String authority : provider.authority.split(";")) {
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(authority);
                if (client != null) client.close();
            }
        }
        app.onCreate();
    }
}
