package com.dalrira.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StyleUtil {

    /**
     * White navigation bar with dark buttons, matching the light pages.
     */
    public static void setNavigationBarStyle(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.WHITE);
        setNavigationBarIconDark(window.getDecorView(), true);
    }

    /**
     * Dark or light navigation bar buttons for the window that shows view; the other system UI
     * flags of the view are kept.
     */
    public static void setNavigationBarIconDark(View view, boolean dark) {
        int vis = view.getSystemUiVisibility();
        if (dark) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        view.setSystemUiVisibility(vis);
    }
}
