package com.dalrira.magazine.network;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrira.magazine.db.ImagesDataManager;
import com.dalrira.magazine.utils.MagazineContentProvider;
import com.dalrira.magazine.utils.Values;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An exchange batch is stored as exchange rows and replaces the rows of earlier batches. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeProtocolTest {

    @Test
    public void newBatchIsKeptAndTheOlderBatchIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MagazineContentProvider.class, Values.AUTHORITY);
        ContentValues old = new ContentValues();
        old.put("img_id", 1);
        old.put("exchange", 1);
        old.put("create_time", 1L);
        context.getContentResolver().insert(Values.TABLE_IMGS_URI, old);

        String response = "{\"err_code\":0,\"ip\":\"127.0.0.1\",\"data\":[{\"img_id\":2,\"type_id\":3,\"shelves_date\":1}]}";
        assertEquals("success", new ExchangeProtocol(context).paserJson(new JSONObject(response)));
        ImagesDataManager.getInstance(context).delOldExchangedata();

        Cursor cursor = context.getContentResolver().query(Values.TABLE_IMGS_URI,
                new String[]{"img_id", "exchange"}, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(0));
            assertEquals(1, cursor.getInt(1));
        } finally {
            cursor.close();
        }
    }
}
