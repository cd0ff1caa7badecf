package com.dalrira.magazine.delete;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.keyguard.MagazinePref;
import com.dalrira.magazine.utils.DeviceUuidFactory;
import com.dalrira.magazine.utils.NLog;
import com.welvelix.android.api.StringUtils;
import com.welvelix.android.api.XmppSdk;

import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. init must run first: initialize and register post to mIOHandler without
 * a null check.
 */
public class XmppManager implements IPushable {
    private static final String TAG = "XmppManager";
    private XmppSdk xmppService;
    private static XmppManager xmppManager = new XmppManager();
    private Context mContext;
    private volatile boolean isInitialized = false;

    private XmppManager() {
    }

    public static synchronized XmppManager getInstance() {
        return xmppManager;
    }

    /**
     * Each call starts a new HandlerThread and replaces both handlers and the service.
     */
    public void init(Context context) {
        NLog.d(TAG,"init ");
        if (context == null) {
            NLog.w(TAG,"XmppManager init failed!");
            return;
        }
        Context appContext = context.getApplicationContext();
        // The application context keeps the singleton from holding an Activity.
        mContext = appContext == null ? context : appContext;
        xmppService = XmppSdk.getInstance("YOUR_APP_ID");
        mMainHandler = new Handler(context.getMainLooper());
        mHandlerThread = new HandlerThread("xmpp-long-time-thread");
        mHandlerThread.start();
        mIOHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void initialize() {
        NLog.d(TAG,"initialize ");
        if (isInitialized) {
            NLog.d(TAG,"had initialized! no need to initialized again!");
            return;
        }
        // isInitialized is set on the IO thread when the posted call returns; a false result lets
        // a later initialize post again.
        mIOHandler.post(new TemplateRunnable<Context>(mContext) {
            @Override
            protected void doRun(Context context) {
                if (isInitialized) {
                    return;
                }
                isInitialized = xmppService.startService(context);
            }
        });
    }

    @Override
    public void sign(String sign) {

    }

    private String clientId = "";

    @Override
    public void register() {
        NLog.d(TAG,"register ");
       mIOHandler.post(new Runnable() {
            @Override
            public void run() {
                    String cip_id_cache = getClientId();
                    NLog.d(TAG, "ClientId in Cache is = %s", cip_id_cache);
                    // Registration stops here unless the cached id is empty.
                    if (!StringUtils.isEmpty(cip_id_cache)) {
                        NLog.d(TAG,"client id exsits ,no need to get again!");
                        return;
                    }

                    DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(mContext);
                    UUID uuid = deviceUuidFactory.getDeviceUuid();
                    String clientid = uuid.toString();

                    // The device UUID is the client id passed to the service.
                    Future<String> future = xmppService.register(mContext, clientid);
                    try {
                        // Waits at most 30 seconds on the IO thread; on timeout or failure nothing
                        // is stored, so the next register takes the same path.
                        clientId = future.get(30, TimeUnit.SECONDS);
                        NLog.d(TAG, "ClientId = %s", clientId);
                        if (StringUtils.isEmpty(clientId)) {
                            NLog.d(TAG, "register %s", future.toString());
                            return;
                        }
                        putClientId(clientId);
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                    }
            }
        });
    }

    private String getClientId() {
        return MagazinePref.getString(mContext, "client_id", "");
    }

    private void putClientId(String clientId) {
        MagazinePref.putString(mContext,"client_id",clientId);
    }

    @Override
    public void unregister() {
       // Does nothing before init or after quit, since both leave mIOHandler null.
       if (mIOHandler == null) {
            return;
       }

        mIOHandler.post(new Runnable() {
            @Override
            public void run() {
                Future<Boolean> future = xmppService.unregister(mContext);
                try {
                    // Blocks the IO thread for up to 30 seconds; null or false leaves the client
                    // id and thread in place.
                    Boolean unregist = future.get(30, TimeUnit.SECONDS);
                    if(unregist==null){
                        NLog.w(TAG,"Boolen object is missing!");
                        return;
                    }
                    if(unregist){
                        putClientId("");
                        // quit runs on the main thread, outside the IO thread it stops.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                quit();
                            }
                        });
                    }
                } catch(Exception e){
                    NLog.printStackTrace(e);
                }
           }
        });
    }

    /**
     * After this mIOHandler is null, so initialize and register throw until init runs again.
     */
    private void quit() {
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            mHandlerThread.quitSafely();
        }

        if (mIOHandler != null) {
            mIOHandler.removeCallbacksAndMessages(null);
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }

        mIOHandler = null;
        mMainHandler = null;
    }

    private Handler mIOHandler;
    private Handler mMainHandler;
    private HandlerThread mHandlerThread;
}
