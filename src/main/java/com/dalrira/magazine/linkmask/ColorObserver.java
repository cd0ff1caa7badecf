/*
 * Observer that, for each ColorBean it receives, runs Processor.process with a new BitmapLoader on
 * the bean's context, url and image id.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;

import com.dalrira.magazine.utils.NLog;

import java.util.Observable;
import java.util.Observer;

public class ColorObserver implements Observer {
    private static final String TAG = "ColorObserver";
    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof ColorBean))
            return;
        ColorBean bean = (ColorBean) arg;
        // Skips with a warning once the weakly held context is gone.
        Context context = bean.getContext();
        if (context==null){
            NLog.w(TAG,"update:context is recycled!");
            return;
        }
        try {
            Processor.getInstance().process(context,new BitmapLoader(context), bean.getUrl(), String.valueOf(bean.getImgId()));
        } catch (Exception e) {
            NLog.w(TAG, "update:process fail! %s", e.getMessage());
        }
    }
}
