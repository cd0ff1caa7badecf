/*
 * Checks whether a View is visible to the user by calling View.isVisibleToUser, which the public
 * API does not expose, through the ReflectUtils call chain.
 */
package com.dalrira.magazine.utils;

import android.view.View;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Returns false for a null view and for any failure of the reflective call, including a null
     * result that fails Boolean unboxing; the result is logged in every case.
     */
    public static boolean isVisibleToUser(View view) {
        boolean isVisible = false;

        if (view != null) {
            try {
                isVisible = (Boolean) ReflectUtils.reflect(view)
                        .method("isVisibleToUser")
                        .get();
            } catch (Exception e) {
                NLog.d(TAG, "isVisibleToUser Exception: %s", e.getMessage());

            }
        }

        NLog.d(TAG, "#isVisibleToUser visible: %b", isVisible);
        return isVisible;
    }
}
