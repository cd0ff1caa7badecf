/*
 * Implements the ILockscreenOverlay stub by turning each state-changing call into a message on a
 * main-looper Handler. That Handler's callback is an OverlayCallback built in the constructor, so
 * all window and view work runs on the UI thread in arrival order. Ints and booleans travel in
 * arg1, while the scroll progress and the attach data travel in obj. The voice and search queries
 * return fixed values and post nothing.
 */
package com.dalrira.magazine.lockscreen.overlay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlay;
import com.dalrira.magazine.lockscreen.client.libraries.ILockscreenOverlayCallback;
import com.dalrira.magazine.utils.Log;

public class OverlayBinder extends ILockscreenOverlay.Stub {

    private static final String TAG = "OverlayBinder";
    private final Context mContext;
    Handler mHandler ;

    public OverlayBinder(Context context) {
        Log.d(TAG, "OverlayBinder constructor");
        mContext = context;
        // OverlayCallback builds its view and window manager in its own constructor, so that work
        // runs on the thread creating this binder, not on the main looper.
        mHandler = new Handler(Looper.getMainLooper(),
                new OverlayCallback(mContext, this));
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void startScroll() {
        mHandler.sendEmptyMessage(OverlayCallback.MSG_START_SCROLL);
    }

    @Override
    public void onScroll(float progress) {
        // progress is boxed into obj; the callback unboxes it with a (float) cast and uses it only
        // while its state is SCROLLING.
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_SCROLL, progress);
        mHandler.sendMessage(msg);
    }

    @Override
    public void endScroll() {
        mHandler.sendEmptyMessage(OverlayCallback.MSG_END_SCROLL);
    }

    @Override
    public void windowDetached(boolean mockProcessDeath) {
        Log.d(TAG, "windowDetached");
        // The boolean becomes 1 or 0 in arg1; the detach case in OverlayCallback does not read it.
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_WINDOW_DETACHED, mockProcessDeath ? 1 : 0, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void closeOverlay(int type) {
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_CLOSE_OVERLAY,
                type, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void openOverlay(int type) {
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_OPEND_OVERLAY,
                type, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void requestVoiceDetection(boolean need) {
        Log.d(TAG, "requestVoiceDetection");
    }

    @Override
    public boolean startSearch(byte[] voiceData, Bundle appSearchData) {
        return false;
    }

    @Override
    public void unusedMethod() {
    }

    @Override
    public String getVoiceSearchLanguage() {
        Log.d(TAG, "getVoiceSearchLanguage");
        return null;
    }

    @Override
    public boolean isVoiceDetectionRunning() {
        Log.d(TAG, "isVoiceDetectionRunning");
        return false;
    }

    @Override
    public void windowAttached2(Bundle bundle, ILockscreenOverlayCallback callback) {
        Log.d(TAG, "windowAttached2");
        // Bundle and callback share one Pair in obj; the handler reads layout_params and
        // configuration from the bundle and keeps the callback for status reports.
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_WINDOW_ATTACHED, Pair.create(bundle, callback));
        mHandler.sendMessage(msg);
    }

    @Override
    public void setActivityState(int state) {
        Log.d(TAG, "setActivityState " + state);
        // state goes through unchanged, because the handler tests its bit value 2 and compares it
        // with the previous state.
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_SET_ACTIVITY_STATE, state, 0);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUnlockComplete() {
        final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_UNLOCK_COMPLETE);
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean hasOverlayContent() {
        return false;
    }

    @Override
    public void onScreenTurnedOn() throws RemoteException {
         final Message msg = mHandler.obtainMessage(OverlayCallback.MSG_SCREEN_ON);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onScreenTurnedOff() throws RemoteException {
    }
}
