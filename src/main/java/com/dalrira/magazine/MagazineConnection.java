/*
 * Binds to a service and, once connected, sends it one Messenger request carrying an image id and
 * a url, with replies directed to a Messenger the caller supplies.
 */
package com.dalrira.magazine;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dalrira.magazine.utils.NLog;

public class MagazineConnection implements ServiceConnection {
    private Messenger mReplyMessenger;
    private String imgid;
    private String sid;
    public MagazineConnection(Messenger replyMessenger,String imageId,String url) {
        mReplyMessenger = replyMessenger;
        imgid = imageId;
        sid = url;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        Messenger messenger = new Messenger(service);
        // The message's what is 0. Its bundle holds keys imageid and url, and replyTo lets the
        // service answer through mReplyMessenger. A RemoteException, such as from a dead service,
        // is only logged.
        Message msg = Message.obtain(null, 0);
        Bundle b = new Bundle();
        b.putString("imageid", imgid);
        b.putString("url", sid);
        msg.setData(b);
        msg.replyTo = mReplyMessenger;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            NLog.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
