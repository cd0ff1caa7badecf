/*
 * Bound service that answers click-log queries from other components over a Messenger. A client
 * sends a message with what 0 and a bundle holding "imageid" and "url". The handler passes them to
 * ImagesDataManager.needLogClick together with a QueryDbCallback that wraps the sender's replyTo,
 * and that callback sends the answer back. The Messenger is built in onCreate, which the platform
 * runs before onBind.
 */
package com.dalrira.magazine.db;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.dalrira.magazine.utils.NLog;

public class MessengerService extends Service {

    private static final String TAG = "MessengerService";
    private Messenger mMessenger;

    private static class MessengerHandler extends Handler{

        /**
         * Holds the application context, so the handler keeps no reference to the service itself.
         */
        private Context mContext;

        public MessengerHandler(Context context){
             mContext = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: // message from client
                    NLog.d(TAG, "handleMessage MSG_FROM_CLIENT");
                    if(msg.getData() == null){
                        return;
                    }
                    // A missing key yields null, and that null is passed on to needLogClick
                    // unchanged.
                    String imgId = msg.getData().getString("imageid");
                    String fileName= msg.getData().getString("url");
                    NLog.d(TAG, "service- receive msg: %s  %s", imgId, fileName);
                    ImagesDataManager manager =
                                ImagesDataManager.getInstance(mContext);
                    manager.needLogClick(imgId,fileName,new QueryDbCallback(msg.replyTo));

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new MessengerHandler(getApplicationContext()));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }


}
