package com.dalrira.magazine.keyguard.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.db.ToolConfigManager;
import com.dalrira.magazine.keyguard.KeyguardMagazineController;
import com.dalrira.magazine.keyguard.tools.flashlight.FlashlightItem;
import com.dalrira.magazine.keyguard.tools.launcherCard.LauncherCardItem;
import com.dalrira.magazine.keyguard.tools.search.SearchItem;
import com.dalrira.magazine.utils.NLog;

/**
 * Picks the tool item for a menu entry by its name. Entries without an item of their own start
 * their app.
 */
public class ToolItemFactory {
    private static final String TAG = "ToolItemFactory";

    public static ToolItem createToolItem(@NonNull Context context, @NonNull ToolMenuAppBean data,
                                          KeyguardMagazineController controller) {
        String name = data.getName();
        if (ToolConfigManager.TAG_ICON_FLASHLIGHT.equals(name)) {
            return new FlashlightItem(context, data);
        } else if (ToolConfigManager.TAG_ICON_SEARCH.equals(name)) {
            return new SearchItem(context, data);
        } else if (ToolConfigManager.TAG_ICON_LAUNCHERCARD.equals(name)) {
            LauncherCardItem item = new LauncherCardItem(context, data);
            item.setmKeyguardMagazineController(controller);
            return item;
        }
        return new AppItem(context, data, controller);
    }

    /**
     * Starts the entry's intent: over the lock screen when the entry may launch there, otherwise
     * after the keyguard is dismissed.
     */
    static class AppItem extends ToolItem {
        private final KeyguardMagazineController mController;

        AppItem(@NonNull Context context, @NonNull ToolMenuAppBean data, KeyguardMagazineController controller) {
            super(context, data);
            mController = controller;
        }

        @Override
        protected void onClick() {
            super.onClick();
            ToolMenuAppBean data = getData();
            Intent intent = data.getRealIntent();
            try {
                if (intent == null && !TextUtils.isEmpty(data.getIntent())) {
                    intent = Intent.parseUri(data.getIntent(), 0);
                }
            } catch (Exception e) {
                NLog.w(TAG, "parse intent %s: %s", data.getIntent(), e);
            }
            if (intent == null || mController == null) {
                NLog.w(TAG, "can not start %s", data.getName());
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mController.startMgzToolsApp(intent, data.getLauncherOnLockScreen());
        }
    }
}
