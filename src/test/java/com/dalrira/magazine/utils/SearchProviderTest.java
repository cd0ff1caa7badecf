package com.dalrira.magazine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.dalrira.magazine.activity.MagazineSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's Settings search, as it finds the app's indexables provider and opens its row. */
@RunWith(RobolectricTestRunner.class)
public class SearchProviderTest {

    @Test
    public void settingsSearchFindsTheRowThatOpensTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = null;
        for (ResolveInfo ri : app.getPackageManager().queryIntentContentProviders(
                new Intent(SearchIndexablesContract.PROVIDER_INTERFACE), 0)) {
            if (app.getPackageName().equals(ri.providerInfo.packageName)) info = ri.providerInfo;
        }
        assertTrue("no provider for " + SearchIndexablesContract.PROVIDER_INTERFACE, info != null);
        assertEquals(Manifest.permission.READ_SEARCH_INDEXABLES, info.readPermission);

        Uri raw = Uri.parse("content://" + info.authority + "/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        try (Cursor c = app.getContentResolver().query(raw, SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, null, null, null)) {
            assertTrue(c.moveToFirst());
            Intent open = new Intent(c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION))
                    .setClassName(c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE),
                            c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_TARGET_CLASS));
            ResolveInfo opened = app.getPackageManager().resolveActivity(open, 0);
            assertEquals(MagazineSettingActivity.class.getName(), opened.activityInfo.name);
            assertTrue(opened.activityInfo.exported);
        }
    }
}
