/*
 * Holds one process-wide fast-charge flag and pushes each write of it to the registered listeners.
 * setFastCharge and resetFastCharge set the flag and call every listener synchronously on the
 * caller's thread, even when the value did not change. The listener list has its own lock for add,
 * remove and dispatch, while the flag is read and written without it.
 */
package com.dalrira.magazine.lock.battery;

import java.util.ArrayList;

public class ChargeTimeHelper {

    private static final ChargeTimeHelper sInstance = new ChargeTimeHelper();

    private boolean mIsFastCharge;
    private final ArrayList<ChargeTypeChangedListener> mChargeTypeListener = new ArrayList<>();

    private ChargeTimeHelper() {

    }

    public static ChargeTimeHelper getInstance() {
        return sInstance;
    }

    public boolean isFastCharge() {
        return mIsFastCharge;
    }

    public void resetFastCharge() {
        mIsFastCharge = false;
        publishChargeType(mIsFastCharge);
    }

    public void setFastCharge() {
        mIsFastCharge = true;
        publishChargeType(mIsFastCharge);
    }

    private void publishChargeType(boolean isFastCharge) {
        synchronized (mChargeTypeListener) {
            // Listeners run while the list is being iterated under its lock, so a callback must
            // not register or unregister a listener itself.
            for (ChargeTypeChangedListener listener : mChargeTypeListener) {
                listener.onChargeTypeChanged(isFastCharge);
            }
        }
    }

    public void registerChargeTypeListener(ChargeTypeChangedListener listener) {
        synchronized (mChargeTypeListener) {
            mChargeTypeListener.add(listener);
        }
    }

    public void unregisterChargeTypeListener(ChargeTypeChangedListener listener) {
        synchronized (mChargeTypeListener) {
            mChargeTypeListener.remove(listener);
        }
    }

    public interface ChargeTypeChangedListener {
        /**
         * Called when battery charge type changed.
         */
        void onChargeTypeChanged(boolean isFastCharge);
    }

}
