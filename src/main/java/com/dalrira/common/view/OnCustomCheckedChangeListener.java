package com.dalrira.common.view;

import android.view.View;

/**
 * Listener given the view and its new checked state after that state changes.
 */
public interface OnCustomCheckedChangeListener {
    /**
     * Called when the checked state of a view has changed.
     * @param buttonView The view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    void onCheckedChanged(View buttonView, boolean isChecked);
}
