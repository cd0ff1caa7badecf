package com.dalrira.magazine.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.magazine.aidl.ICallback;
import com.dalrira.magazine.aidl.IMagazineInterface;
import com.dalrira.magazine.db.ImagesDataManager;
import com.dalrira.magazine.network.http.OkHttpManager;
import com.dalrira.magazine.service.ExchangeService;
import com.dalrira.magazine.standin.MagazineServer;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.MagazineContentProvider;
import com.dalrira.magazine.utils.Values;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An exchange batch is stored as exchange rows and replaces the rows of earlier batches; the exchange service, bound as
 * the lock screen binds it, fetches the stand-in server's batch and tells its client.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeProtocolTest {

    /** The downloaded exchange rows (img_id) whose files are there. */
    private static Set<String> exchanged(Context context) {
        Set<String> ids = new TreeSet<>();
        try (Cursor c = context.getContentResolver().query(Values.TABLE_IMGS_URI, new String[] {"img_id", "url_local"},
                "exchange=1 AND down_status=1", null, null)) {
            while (c != null && c.moveToNext()) {
                if (FileUtil.isFileExist(c.getString(1))) ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /** Binds ExchangeService as the lock screen's ExchangeManager does, asks for a batch and returns what the client heard. */
    private static List<String> exchangeOnce(Application app) throws Exception {
        Intent bind = new Intent("com.dalrira.magazine.action.EXCHANGE")
                .setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.ExchangeService"));
        ServiceController<ExchangeService> service = Robolectric.buildService(ExchangeService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        final List<String> heard = new CopyOnWriteArrayList<>();
        final ICallback callback = new ICallback.Stub() {
            @Override
            public void onDownloadSucceed() {
                heard.add("succeed");
            }

            @Override
            public void onUpdateData() {
            }

            @Override
            public void onDownloadFailed(String error) {
                heard.add(error);
            }
        };
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    IMagazineInterface.Stub.asInterface(binder).startDownload(callback);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(bind, connection, Context.BIND_AUTO_CREATE);
        long end = System.currentTimeMillis() + 20000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the phone's clock goes on
        }
        Thread.sleep(300); // a late second word would show here
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // the client unbinds once it has heard, as ExchangeManager does
        app.unbindService(connection);
        service.unbind();
        return heard;
    }

    @Test
    public void eachBatchFromTheServerIsStoredAndItsClientHearsSuccess() throws Exception {
        MagazineServer server = MagazineServer.start(new File("stubs/server/data"), 0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the database helper is a process-wide singleton: the default subscriptions, as on first use
            app.getContentResolver().delete(Values.TABLE_SS_URI, null, null);
            for (int batch = 0; batch < 3; batch++) {
                // a new batch each time: the earlier batch's rows are gone
                app.getContentResolver().delete(Values.TABLE_IMGS_URI, null, null);

                assertEquals("batch " + batch, "[succeed]", exchangeOnce(app).toString());
                assertEquals(new TreeSet<>(Arrays.asList("301", "302", "303")), exchanged(app));
            }
        } finally {
            System.clearProperty(OkHttpManager.SERVER_PROPERTY);
            server.stop();
        }
    }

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
