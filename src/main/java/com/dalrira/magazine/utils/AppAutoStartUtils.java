package com.dalrira.magazine.utils;

import android.content.Context;

import com.dalrira.lib.autostartctrl.AutoStartCtrlException;
import com.dalrira.lib.autostartctrl.AutoStartHelper;
import com.dalrira.magazine.utils.arithmetic.EncryptDataUtils;

import java.util.ArrayList;

public class AppAutoStartUtils {

    private static final String TAG = "AutoStartUtils";
    private final ArrayList<String> mList;


    /**
     * The list is filled once, here, and is never changed afterwards; each entry is a package name
     * passed to setPkgStatus.
     */
    private AppAutoStartUtils(){
        mList = new ArrayList<>();
        mList.add(EncryptDataUtils.getDecodeData("YkTa2uqUdt0SeECoYYBadQq3VWkI2xGijbqMbVZC4hk%3D"));
        mList.add(EncryptDataUtils.getDecodeData("h5jlhcGfH7ykRgbXgmCyQqHsIIYQbe2BihfITxO5K%2Fc%3D"));
        mList.add(EncryptDataUtils.getDecodeData("OjM15KPijXkbVSXLD5mlzHZm4nl%2BqrLSxePxTtgIOck%3D"));
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        private static final AppAutoStartUtils INSTANCE = new AppAutoStartUtils();
    }
    public static AppAutoStartUtils getInstance(){
        return Holder.INSTANCE;
    }


    /**
     * The task keeps a reference to the Context until the pool runs it.
     */
    public void setVulcanWhiteListAsync(final Context context){
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                setVulcanWhiteList(context);
            }
        });
    }

    public void setVulcanWhiteList(Context context){
       // mList is final and assigned in the constructor, so in practice only a null context stops
       // here.
       if (mList == null || context == null){
           NLog.d(TAG, "setVulcanWhiteList args null");
           return;
       }
       // The first exception ends the loop, so the remaining packages are not set.
       try{
           AutoStartHelper.debuggable(false);
           for (String pkg : mList){
               boolean result = AutoStartHelper.setPkgStatus(context, pkg, true);
               NLog.d(TAG, "setVulcanWhiteList:pkg=%s, result =%b", pkg, result);
           }

       }catch (AutoStartCtrlException exception){
           NLog.e(TAG, "setVulcanWhiteList AutoStartCtrlException");

       }catch (Throwable throwable){
           NLog.e(TAG, "setVulcanWhiteList error:", throwable);
       }

    }



}
