/*
 * The phone's part for Toast under Robolectric: a phone running this targetSdk-28 app draws its toasts in
 * the app's own window, so Toast.getWindowParams() gives that window's params, which the app sets. Here
 * Robolectric's toast has no window; the host gives each toast its params.
 */
package com.dalrira.magazine.standin;

import android.view.WindowManager;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowHostToast extends ShadowToast {
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);

    @Implementation
    protected WindowManager.LayoutParams getWindowParams() {
        return mParams;
    }
}
