package com.dalrira.magazine.dpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.dalrira.magazine.platform.MeStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Preferences shared across processes: DPreference writes through PreferenceProvider. */
@RunWith(RobolectricTestRunner.class)
public class DPreferenceProviderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(PreferenceProvider.class).create(PreferenceProvider.AUTHORITY);
    }

    @Test
    public void valueWrittenThroughDPreferenceIsReadBackThroughTheProvider() {
        DPreference pref = new DPreference(context, "com.dalrira.magazine_preferences");
        pref.setPrefLong("last_upload_user_action_time", 1234567890123L);

        Cursor cursor = context.getContentResolver().query(PreferenceProvider.buildUri(
                "com.dalrira.magazine_preferences", "last_upload_user_action_time",
                PreferenceProvider.PREF_LONG), null, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(1234567890123L, cursor.getLong(0));
        } finally {
            cursor.close();
        }
        assertEquals(1234567890123L, context.getSharedPreferences("com.dalrira.magazine_preferences",
                Context.MODE_PRIVATE).getLong("last_upload_user_action_time", 0));

        pref.removePreference("last_upload_user_action_time");
        assertEquals(-1L, pref.getPrefLong("last_upload_user_action_time", -1L));
    }

    @Test
    public void observerOfTheMeStorageUriHearsTheConfigChange() {
        MeStorage storage = new MeStorage();
        final List<Uri> changes = new ArrayList<>();
        context.getContentResolver().registerContentObserver(
                storage.getObserverUri("switch_screen_magazine"), false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });

        storage.putConfig(context, "switch_screen_magazine", 1);

        assertEquals(1, changes.size());
        assertEquals(1, storage.getConfig(context, "switch_screen_magazine", 0));
    }
}
