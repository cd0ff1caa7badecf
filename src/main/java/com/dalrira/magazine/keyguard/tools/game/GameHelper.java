package com.dalrira.magazine.keyguard.tools.game;

import android.content.Context;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.db.ToolConfigManager;
import com.dalrira.magazine.utils.QKCommRunMode;

/**
 * The game entry is offered on domestic builds only, and shows where the tool configuration holds
 * a game entry whose app is installed.
 */
public class GameHelper {

    public static boolean isOpen() {
        return !QKCommRunMode.getDefault().isAbroad();
    }

    public static boolean state(Context context) {
        return getIntent(context) != null;
    }

    /** The game entry's intent (a URI string), or null when there is none. */
    public static String getIntent(Context context) {
        if (!isOpen()) {
            return null;
        }
        for (ToolMenuAppBean bean : ToolConfigManager.getInstance(context).getToolMenuAppData()) {
            if (ToolConfigManager.TAG_ICON_GAME.equals(bean.getName())) {
                return bean.getIntent();
            }
        }
        return null;
    }
}
