/*
 * Defines a Binder IPC contract through which one process drives a lockscreen overlay in another:
 * scroll progress, opening and closing, window attach and detach, screen and unlock events,
 * activity state, voice detection and search. A caller gets an implementation from
 * Stub.asInterface, which returns either the local Stub subclass or a Proxy. The Proxy packs
 * arguments into a Parcel and sends them with a transaction code, and the receiving Stub's
 * onTransact unpacks them in the same order and calls the abstract method. Proxy calls for void
 * methods travel one-way, while the four methods with results block for a reply. The overlay side
 * gets a way to talk back through the callback passed to windowAttached2.
 */
package com.dalrira.magazine.lockscreen.client.libraries;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockscreenOverlay extends IInterface
{
    /**
     * Base class for the implementing side: extending it and filling in the abstract methods gives
     * a Binder that other processes can call, and the constructor registers the object under
     * DESCRIPTOR so that asInterface in the same process finds it.
     */
    public static abstract class Stub extends Binder implements ILockscreenOverlay
    {
        /**
         * Interface token written at the head of every request and checked by enforceInterface on
         * arrival. Both processes must use the same string, or every incoming call is rejected.
         */
        private static final String DESCRIPTOR = "com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlay";
        /**
         * Transaction codes are consecutive offsets from FIRST_CALL_TRANSACTION, so startScroll is
         * FIRST_CALL_TRANSACTION + 0 and onScreenTurnedOff is + 16. Caller and receiver must be
         * built with identical numbering, because a shifted code makes onTransact run a different
         * method on bytes packed for another.
         */
        static final int TRANSACTION_startScroll = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onScroll = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_endScroll = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_windowDetached = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_closeOverlay = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_openOverlay = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestVoiceDetection = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getVoiceSearchLanguage = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isVoiceDetectionRunning = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_hasOverlayContent = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_windowAttached2 = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_unusedMethod = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setActivityState = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_startSearch = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onUnlockComplete = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_onScreenTurnedOn = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onScreenTurnedOff = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;
        
        public Stub() {
          this.attachInterface(this, DESCRIPTOR);
      }
      
        /**
         * Turns a raw binder into the interface. Null stays null. If the binder is a Stub in this
         * process, queryLocalInterface returns it and calls go straight to it without any Parcel.
         * Any other binder, such as one from another process, is wrapped in a Proxy.
         */
        public static ILockscreenOverlay asInterface(IBinder obj) {
          if (obj == null)
          {
              return null;
          }
          IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
          if (iin != null && iin instanceof ILockscreenOverlay)
          {
              return (ILockscreenOverlay) iin;
          }
          return new Proxy(obj);
      }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by transaction code, and every branch first checks the interface token, then
         * reads arguments in exactly the order the Proxy wrote them. Branches for void methods
         * write nothing back, since the Proxy sends those one-way with no reply Parcel. Branches
         * that return a value write a no-exception marker and then the result, which the Proxy
         * reads back in that order. Unknown codes fall through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
                // Answers the framework's descriptor query without an interface token, so a peer
                // can learn which interface this binder implements.
                case INTERFACE_TRANSACTION:
                {
                 reply.writeString(DESCRIPTOR);
                 return true;
                }
                case TRANSACTION_onScroll:
                {
                 data.enforceInterface(DESCRIPTOR);
                 onScroll(data.readFloat());
                 return true;
                }
                case TRANSACTION_startScroll:
                {
                 data.enforceInterface(DESCRIPTOR);
                 startScroll();
                 return true;
                }
                case TRANSACTION_windowDetached:
                {
                 data.enforceInterface(DESCRIPTOR);
                 // Booleans travel as ints and any nonzero value counts as true, so the Proxy's 1
                 // and 0 map to true and false.
                 windowDetached(0 != data.readInt());
                 return true;
                }
                case TRANSACTION_closeOverlay:
                {
                 data.enforceInterface(DESCRIPTOR);
                 closeOverlay(data.readInt());
                 return true;
                }
                case TRANSACTION_openOverlay:
                {
                 data.enforceInterface(DESCRIPTOR);
                 openOverlay(data.readInt());
                 return true;
                }
                case TRANSACTION_requestVoiceDetection:
                {
                 data.enforceInterface(DESCRIPTOR);
                 requestVoiceDetection(0 != data.readInt());
                 return true;
                }
                case TRANSACTION_getVoiceSearchLanguage:
                {
                 data.enforceInterface(DESCRIPTOR);
                 String _result = getVoiceSearchLanguage();
                 // writeNoException must come before the result, because the Proxy calls
                 // readException before readString; without it the Proxy would misread the reply.
                 reply.writeNoException();
                 reply.writeString(_result);
                 return true;
                }
                case TRANSACTION_hasOverlayContent:
                {
                 data.enforceInterface(DESCRIPTOR);
                 boolean _result2 = hasOverlayContent();
                 reply.writeNoException();
                 reply.writeInt(_result2?1:0);
                 return true;
                }
                case TRANSACTION_endScroll:
                {
                 data.enforceInterface(DESCRIPTOR);
                 endScroll();
                 return true;
                }
                case TRANSACTION_windowAttached2:
                {
                 data.enforceInterface(DESCRIPTOR);
                 Bundle _arg0;
					// A leading int says whether a Bundle follows. 0 means the caller passed null,
					// and nonzero means the Bundle contents come next, as written by the Proxy's
					// windowAttached2.
					if (0 != data.readInt()) {
						_arg0 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
                 // The callback arrives as a strong binder reference and is turned back into an
                 // ILockscreenOverlayCallback, which is a Proxy when it came from another process;
                 // a null binder yields a null callback.
                 windowAttached2(_arg0, ILockscreenOverlayCallback.Stub.asInterface(data.readStrongBinder()));
                 return true;
                }
                case TRANSACTION_isVoiceDetectionRunning:
                {
                 data.enforceInterface(DESCRIPTOR);
                 boolean _result1 = isVoiceDetectionRunning();
                 reply.writeNoException();
                 reply.writeInt(_result1?1:0);
                 return true;
                }
                case TRANSACTION_onScreenTurnedOff:
                {
                 data.enforceInterface(DESCRIPTOR);
                 onScreenTurnedOff();
                 return true;
                }
                case TRANSACTION_onScreenTurnedOn:
                {
                 data.enforceInterface(DESCRIPTOR);
                 onScreenTurnedOn();
                 return true;
                }
                case TRANSACTION_unusedMethod:
                {
                 data.enforceInterface(DESCRIPTOR);
                 unusedMethod();
                 return true;
                }
                case TRANSACTION_onUnlockComplete:
                {
                 data.enforceInterface(DESCRIPTOR);
                 onUnlockComplete();
                 return true;
                }
                case TRANSACTION_setActivityState:
                {
                 data.enforceInterface(DESCRIPTOR);
                 setActivityState(data.readInt());
                 return true;
                }
                case TRANSACTION_startSearch:
                {
                 data.enforceInterface(DESCRIPTOR);
                 byte[] _arg02;
                 // The startSearch layout is the byte array first, then the Bundle flag and
                 // Bundle, and the reads must follow that order to parse the request.
                 _arg02 = data.createByteArray();
                 Bundle _arg1;
					if (0 != data.readInt()) {
						_arg1 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg1 = null;
					}
                 boolean _result3 = startSearch(_arg02, _arg1);
                 reply.writeNoException();
                 reply.writeInt(_result3?1:0);
                 return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation holding the remote binder. Each method packs a request Parcel
         * and hands it to mRemote.transact.
         */
        private static class Proxy implements ILockscreenOverlay {
        	private IBinder mRemote;

          Proxy(IBinder remote)
          {
              mRemote = remote;
          }

          @Override
          public IBinder asBinder()
          {
              // Returns the remote binder rather than this object, so passing a Proxy onward, for
              // instance through writeStrongBinder, hands over the real target.
              return mRemote;
          }

          public String getInterfaceDescriptor()
          {
              return DESCRIPTOR;
          }

          /**
           * Pattern shared by every void method below: obtain a Parcel, write the token and
           * arguments, and send with FLAG_ONEWAY so the call returns without waiting for the
           * receiver. The Parcel is recycled in finally, so it goes back to the pool even when
           * transact throws. No reply Parcel is passed, so exceptions thrown by the receiver never
           * reach the caller.
           */
          public void startScroll() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_startScroll, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void onScroll(float intState) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeFloat(intState);
                mRemote.transact(TRANSACTION_onScroll, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void endScroll() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_endScroll, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void windowDetached(boolean intState) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(intState?1:0);
                mRemote.transact(TRANSACTION_windowDetached, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void closeOverlay(int intState) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(intState);
                mRemote.transact(TRANSACTION_closeOverlay, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void openOverlay(int intState) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(intState);
                mRemote.transact(TRANSACTION_openOverlay, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void requestVoiceDetection(boolean boolState) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(boolState?1:0);
                mRemote.transact(TRANSACTION_requestVoiceDetection, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }

          /**
           * Two-way call: flags 0 makes transact block until the receiver's onTransact finishes.
           * readException rethrows any exception the receiver recorded in the reply, and only then
           * is the String read. Both Parcels are recycled in finally.
           */
          public String getVoiceSearchLanguage() throws RemoteException
          {
              Parcel _data = Parcel.obtain();
              Parcel _reply = Parcel.obtain();
              String _result;
              try {
                _data.writeInterfaceToken(DESCRIPTOR);

                mRemote.transact(TRANSACTION_getVoiceSearchLanguage, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readString();
              } finally {
                _reply.recycle();
                _data.recycle();
              }
              return _result;
            }

          public boolean isVoiceDetectionRunning() throws RemoteException
          {
              Parcel _data = Parcel.obtain();
              Parcel _reply = Parcel.obtain();
              boolean _result;
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_isVoiceDetectionRunning, _data, _reply, 0);
                _reply.readException();
                _result = 0 != _reply.readInt();
              } finally {
                _reply.recycle();
                _data.recycle();
              }
              return _result;
            }

          public boolean hasOverlayContent() throws RemoteException
          {
              Parcel _data = Parcel.obtain();
              Parcel _reply = Parcel.obtain();
              boolean _result;
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_hasOverlayContent, _data, _reply, 0);
                _reply.readException();
                _result = 0 != _reply.readInt();
              } finally {
                _reply.recycle();
                _data.recycle();
              }
              return _result;
            }

          public void windowAttached2(Bundle modes, ILockscreenOverlayCallback callback) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                	// Writes the null flag before the Bundle so the Stub's matching branch knows
                	// whether to read one: 1 followed by the Bundle, or just 0 for null.
                	if (null != modes) {
						_data.writeInt(1);
						modes.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
                // Sends the callback's binder, or null, so the receiving process can call back
                // through ILockscreenOverlayCallback.
                _data.writeStrongBinder((callback != null?callback.asBinder():null));
                mRemote.transact(TRANSACTION_windowAttached2, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }

          public void unusedMethod() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_unusedMethod, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          

          public boolean startSearch(byte[] id, Bundle args) throws RemoteException
          {
              Parcel _data = Parcel.obtain();
              Parcel _reply = Parcel.obtain();
              boolean _result;
              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // The array goes first. writeByteArray records its length, or -1 for null, which
                // createByteArray uses on the other side to rebuild the array or return null.
                _data.writeByteArray(id);
                	if (null != args) {
						_data.writeInt(1);
						args.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
                mRemote.transact(TRANSACTION_startSearch, _data, _reply, 0);
                _reply.readException();
                _result = 0 != _reply.readInt();
              } finally {
                _reply.recycle();
                _data.recycle();
              }
              return _result;
            }

          public void onUnlockComplete() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_onUnlockComplete, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void onScreenTurnedOn() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_onScreenTurnedOn, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void onScreenTurnedOff() throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_onScreenTurnedOff, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
          public void setActivityState(int activity) throws RemoteException
          {
              Parcel _data = Parcel.obtain();

              try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(activity);
                mRemote.transact(TRANSACTION_setActivityState, _data, null, android.os.IBinder.FLAG_ONEWAY);

              } finally {
                _data.recycle();
              }
            }
            
      }
            
    }
    /**
     * These declarations are what a Stub subclass implements. Their order here does not set the
     * wire codes, which come from the TRANSACTION_ constants.
     */
    void startScroll() throws RemoteException;

    void onScroll(float intState) throws RemoteException;

    void endScroll() throws RemoteException;

    void windowDetached(boolean boolState) throws RemoteException;

    void closeOverlay(int overlayToBeDetached) throws RemoteException;

    void openOverlay(int overlayToBeAttached) throws RemoteException;

    void requestVoiceDetection(boolean activateDeactivate) throws RemoteException;

    String getVoiceSearchLanguage() throws RemoteException;

    boolean isVoiceDetectionRunning() throws RemoteException;

    boolean hasOverlayContent() throws RemoteException;

    void windowAttached2(Bundle modes, ILockscreenOverlayCallback callback) throws RemoteException;

    void unusedMethod() throws RemoteException;

    void setActivityState(int activity) throws RemoteException;

    boolean startSearch(byte[] id, Bundle args) throws RemoteException;

    void onUnlockComplete() throws RemoteException;

    void onScreenTurnedOn() throws RemoteException;

    void onScreenTurnedOff() throws RemoteException;
}
