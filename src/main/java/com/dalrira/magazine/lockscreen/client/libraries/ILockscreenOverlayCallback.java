/*
 * Defines the reverse Binder channel through which the receiver of
 * ILockscreenOverlay.windowAttached2 calls back to whoever supplied the callback: scroll position,
 * status changes and a request to unlock and run. It follows the same Stub, Proxy and asInterface
 * arrangement as ILockscreenOverlay. All three Proxy calls are sent one-way, so none waits for or
 * receives a result.
 */
package com.dalrira.magazine.lockscreen.client.libraries;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockscreenOverlayCallback extends IInterface
{
	public static abstract class Stub extends Binder implements ILockscreenOverlayCallback
	{
		private static final String DESCRIPTOR = "com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlayCallback";
		/**
		 * Codes count from FIRST_CALL_TRANSACTION separately from ILockscreenOverlay's codes.
		 * Equal numbers in the two interfaces do not collide, because each Stub only receives
		 * transactions sent to its own binder.
		 */
		static final int TRANSACTION_overlayScrollChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_overlayStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startUnlockAndRun = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ILockscreenOverlayCallback asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ILockscreenOverlayCallback)
			{
				return (ILockscreenOverlayCallback) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Each branch checks the token, reads the single argument if there is one, and calls the
		 * method. Nothing is written to reply, which matches the one-way Proxy calls. Other codes
		 * go to Binder's default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_overlayScrollChanged:
				{
					data.enforceInterface(DESCRIPTOR);
					float _arg0;
					_arg0 = data.readFloat();
					this.overlayScrollChanged(_arg0);
					return true;
				}
				case TRANSACTION_overlayStatusChanged:
				{
					data.enforceInterface(DESCRIPTOR);
					int _arg0;
					_arg0 = data.readInt();
					this.overlayStatusChanged(_arg0);
					return true;
				}
				case TRANSACTION_startUnlockAndRun:
				{
					data.enforceInterface(DESCRIPTOR);
					this.startUnlockAndRun();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILockscreenOverlayCallback
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void overlayScrollChanged(float intState) throws RemoteException
			{
				Parcel _data = Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeFloat(intState);
					// FLAG_ONEWAY returns once the request is queued, so the sender is not held up
					// while the receiver handles it.
					mRemote.transact(Stub.TRANSACTION_overlayScrollChanged, _data, null, Binder.FLAG_ONEWAY);

				}
				finally
				{
					_data.recycle();
				}
			}

			public void overlayStatusChanged(int intState) throws RemoteException
			{
				Parcel _data = Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(intState);
					mRemote.transact(Stub.TRANSACTION_overlayStatusChanged, _data, null, Binder.FLAG_ONEWAY);

				}
				finally
				{
					_data.recycle();
				}
			}

			public void startUnlockAndRun() throws RemoteException
			{
				Parcel _data = Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startUnlockAndRun, _data, null, Binder.FLAG_ONEWAY);

				}
				finally
				{
					_data.recycle();
				}
			}

		}

	}

	void overlayScrollChanged(float intState) throws RemoteException;

	void overlayStatusChanged(int intState) throws RemoteException;

	void startUnlockAndRun() throws RemoteException;
}
