/*
 * Wraps an optional listener so that every stored change is first reported as a
 * cloud_switch_change event with its raw value, then passed on.
 */
package com.dalrira.magazine.network.config.sw;

import android.content.Context;

import androidx.annotation.NonNull;

public class SwitchSpUpdateListenerWrapper implements SwitchSpHelper.OnSpUpdateListener {
    private SwitchSpHelper.OnSpUpdateListener mListener;

    SwitchSpUpdateListenerWrapper() {
    }

    SwitchSpUpdateListenerWrapper(SwitchSpHelper.OnSpUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public void update(@NonNull Context context, String key, int switchValue, int realValue) {
        // The report is sent even when no inner listener is set, which is how the single-argument
        // put methods still report changes.
        SwitchConfigHelper.reportSingleSwitchData(context, key, String.valueOf(realValue));

        if (mListener != null) {
            mListener.update(context, key, switchValue, realValue);
        }
    }
}
