/*
 * Runs as a bound Android service whose binder receives named events from remote clients and
 * forwards them to the shared AbroadMagazineController instance. A client calls call(method, arg,
 * extras), and the binder picks one of four handlers by comparing method with the event-name
 * constants. Each handler reads its values from the Bundle and passes them to the matching
 * controller method. The application context is captured in onCreate and then used on every call.
 */
package com.dalrira.magazine.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrira.magazine.abroadmagazine.AbroadMagazineController;
import com.dalrira.magazine.aidl.IMagazineAidlInterface;
import com.dalrira.magazine.utils.Log;

public class MagazineAidlInterfaceService extends Service {
    private static final String TAG = "MagzInterfaceService";
    private static final String ON_SCREEN_EVENT= "onScreenEvent";
    private static final String ON_IMAGE_CHANGE_EVENT = "onImageChangeEvent";
    private static final String ON_LINK_CLICK_EVENT = "onLinkClickEvent";
    private static final String ON_IMG_AUTO_CHANGE_EVENT = "onImgAutoChangedEvent";
    /**
     * Filled in onCreate, which Android runs before any bind, so the binder always has a context
     * when it calls getInstance.
     */
    Context mContext =  null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG,"onCreate");
        mContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance held in the mBinder field.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG,"onUnbind");
        return super.onUnbind(intent);
    };
    IMagazineAidlInterface.Stub mBinder = new IMagazineAidlInterface.Stub() {

        @Override
        public void call(String method, String arg, Bundle extras) throws RemoteException {
            try{
                Log.v(TAG,"method: " + method + " arg: " + arg);
                if(ON_SCREEN_EVENT.equals(method)){
                    // A missing key falls back to "" for strings, false for flags and 0 for
                    // numbers, so the controller is still called with those defaults.
                    String cur_mid = extras.getString("cur_mid", "");
                    String cur_pv = extras.getString("cur_pv", "");
                    boolean isLighten = extras.getBoolean("isLighten",false);
                    AbroadMagazineController.getInstance(mContext).onScreenEvent(cur_mid, cur_pv, isLighten);
                }else if(ON_IMAGE_CHANGE_EVENT.equals(method)){
                    String cur_mid = extras.getString("cur_mid", "");
                    String next_pv = extras.getString("next_pv", "");
                    String next_mid = extras.getString("next_mid", "");
                    boolean isShowContent = extras.getBoolean("isShowContent",false);
                    int orientation = extras.getInt("orientation",0);
                    AbroadMagazineController.getInstance(mContext).onImageChangeEvent(cur_mid, next_pv, next_mid ,orientation,isShowContent);
                }else if(ON_IMG_AUTO_CHANGE_EVENT.equals(method)){
                    Long autoChangeMin  = extras.getLong("autoChangeMin", 0);
                    AbroadMagazineController.getInstance(mContext).onImgAutoChangedEvent(autoChangeMin);
                }else if(ON_LINK_CLICK_EVENT.equals(method)){
                    String cur_mid = extras.getString("cur_mid", "");
                    String link_url = extras.getString("link_url", "");
                    boolean isInside  = extras.getBoolean("isInside", false);
                    AbroadMagazineController.getInstance(mContext).onLinkClickEvent(cur_mid, link_url, isInside);
                }
            }catch (Exception e){
                Log.e(TAG,"call Exception: " + e);
            }
        }
    };

}
