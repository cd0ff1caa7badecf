/*
 * Applies each animated Float to the wrapped view as a vertical scroll position, truncated to int;
 * for example, 12.9 scrolls to y 12.
 */
package com.dalrira.magazine.keyguard.pulldown;

import android.view.View;

public class ReboundCallback implements onValueChange {
    private View view;

    public ReboundCallback(View view) {
        if (view == null) {
            throw new NullPointerException("Rebounding view is null!");
        }

        this.view = view;
    }

    @Override
    public void valueof(Object obj) {
        float value = (Float) obj;
        view.scrollTo(0, (int) value);
    }
}
