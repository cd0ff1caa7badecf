/*
 * Binder interface with two calls, getVersion and handleRequest, shared by a service side and a
 * client side. Stub.onTransact unpacks incoming parcels and dispatches to the implementation,
 * while Proxy packs arguments for a remote binder. Both sides must write and read fields in the
 * same order under the same descriptor string. A Bundle travels as an int presence flag, 1 or 0,
 * followed by the bundle when it is present.
 */
package com.welvelix.android.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMessageService extends IInterface {

    abstract class Stub extends Binder implements IMessageService {

        /**
         * Transaction codes sent by Proxy and matched in onTransact; both processes must agree on
         * them.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_handleRequest = 2;

        /**
         * Returns null for a null binder, and the local implementation when the binder reports one
         * for the descriptor. Otherwise it returns a Proxy that marshals each call.
         */
        public static IMessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The descriptor names a different package than this interface's own and must stay
            // identical to the peer's string.
            android.os.IInterface local = binder.queryLocalInterface("com.welvelix.android.service.IMessageService");
            if (local != null && (local instanceof IMessageService)) {
                return (IMessageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean success = true;
            switch (code) {
                // Answers the framework's descriptor query with the same string used for the
                // tokens.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.welvelix.android.service.IMessageService");
                    break;
                case TRANSACTION_getVersion:
                    // Rejects a parcel whose interface token differs from the descriptor by
                    // throwing SecurityException.
                    data.enforceInterface("com.welvelix.android.service.IMessageService");
                    int version = getVersion();
                    // writeNoException comes first, so the Proxy's readException finds a clean
                    // header before the value.
                    reply.writeNoException();
                    reply.writeInt(version);
                    break;
                case TRANSACTION_handleRequest:
                    data.enforceInterface("com.welvelix.android.service.IMessageService");
                    Bundle input = null;
                    // A 0 flag means the caller passed null.
                    if (data.readInt() != 0) {
                        input = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle output = handleRequest(input);
                    reply.writeNoException();
                    if (output != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bundle as a return value rather
                        // than an argument.
                        output.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                default:
                    // Other codes go to Binder's default handling.
                    success = super.onTransact(code, data, reply, flags);
                    break;
            }
            return success;
        }

        private static class Proxy implements IMessageService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel sent = Parcel.obtain();
                Parcel received = Parcel.obtain();
                try {
                    sent.writeInterfaceToken("com.welvelix.android.service.IMessageService");
                    // Flags 0 make the call synchronous, so it blocks until the reply parcel is
                    // filled.
                    this.remote.transact(TRANSACTION_getVersion, sent, received, 0);
                    // Rethrows an exception the remote side wrote in place of a result.
                    received.readException();
                    return received.readInt();
                } finally {
                    // Both parcels come from a pool and are returned to it even when transact
                    // throws.
                    received.recycle();
                    sent.recycle();
                }
            }

            @Override
            public Bundle handleRequest(Bundle input) throws RemoteException {
                Parcel sent = Parcel.obtain();
                Parcel received = Parcel.obtain();
                try {
                    sent.writeInterfaceToken("com.welvelix.android.service.IMessageService");
                    if (input != null) {
                        sent.writeInt(1);
                        // Written with flags 0 rather than the return-value flag, since this
                        // bundle is an argument.
                        input.writeToParcel(sent, 0);
                    } else {
                        sent.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_handleRequest, sent, received, 0);
                    received.readException();
                    Bundle output = null;
                    if (received.readInt() != 0) {
                        output = Bundle.CREATOR.createFromParcel(received);
                    }
                    return output;
                } finally {
                    received.recycle();
                    sent.recycle();
                }
            }
        }
    }

    int getVersion() throws RemoteException;

    Bundle handleRequest(Bundle input) throws RemoteException;
}
