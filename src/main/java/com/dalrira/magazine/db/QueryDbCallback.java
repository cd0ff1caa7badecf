/*
 * Sends an ImagesDataManager result back to a Messenger client: done() wraps the BehaviourData in
 * a reply message with what 1, stored under the "reply_arg" key.
 */
package com.dalrira.magazine.db;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalrira.magazine.network.upload.BehaviourData;
import com.dalrira.magazine.utils.NLog;

public class QueryDbCallback implements ImagesDataManager.NeedLogClickCallback {

    private static final String TAG = "QueryDbCallback";
    private Messenger mClient ;

    public QueryDbCallback(Messenger client) {
        mClient = client;
    }

    @Override
    public void done(BehaviourData behaviourData) {
        // A request sent without replyTo gives a null client, and the result is then dropped.
        if (mClient == null){
            return;
        }
        // reply message from the service
        Message message = Message.obtain(null, 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("reply_arg",behaviourData);
        message.setData(bundle);
        try {
            mClient.send(message);
        } catch (RemoteException e) {
            NLog.printStackTrace(e);
        }

    }
}
