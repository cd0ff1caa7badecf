package com.dalrira.magazine.newimpl;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * @hide
 */
public interface MagazineCallback {

    /**
     * Values for the ui type of setUIColor, showUI and hideUI. Unlike the other groups, they start
     * at 1.
     */
    interface TYPE {
        int TYPE_ALL = 1;
        int TYPE_TIME = 2;
        int TYPE_DATE = 3;
        int TYPE_NOTIFICATION = 4;
        int TYPE_KEYGUARD_BOTTOM = 5;
        int TYPE_KEYGUARD_INDICATION = 6;
        int TYPE_LOCK_ICON = 7;
    }

    /**
     * Values for the type argument of isUnlockTypeEnable.
     */
    interface TYPE_UNLOCK {
        int FACE_UNLOCK = 0;
        int FINGER_PRINT = 1;
    }

    /**
     * Values for the position argument of isCornerIconEnable. The returned Bundle carries
     * "result", "width" and "height".
     */
    interface TYPE_CORNER_ICON {
        int RIGHT = 0;
        int LEFT = 1;
    }

    /**
     * @hide
     * @param type unlock type
     */
    boolean isUnlockTypeEnable(int type);

    /**
     * 设置滑动盖板时,锁屏相应部分视图的位置
     * @hide
     * @param translationX 位移(左负右正) value
     * @return true for set success;else false
     */
    boolean setTranslationXUI(float translationX);

    /**
     * set UI color by type of UI
     * @hide
     * @param type type of UI need to set color
     * @param color color value
     */
    void setUIColor(int type, int color);

    /**
     * calculate the text color
     * @hide
     * @param bitmap  the wallpaper need to calculate
     * @return color need to set for texts
     */
    int getUIColor(Bitmap bitmap);

    /**
     * display specifically ui view
     * @hide
     * @param type ui type
     * @return true for display success
     */
    boolean showUI(int type);

    /**
     * hide specifically ui view
     * @hide
     * @param type ui type
     */
    boolean hideUI(int type);

    /**
     * set enable or disable for fingerprint scan for magazine
     * @hide
     * @param enable true to open fingerprint function,false otherwise
     */
    void setFingerprint(boolean enable);

    /**
     * touch area need to detection
     * @hide
     * @return touch type
     */
    int getTouchAreaViewAtPosition(float x, float y);

    /**
     * @hide
     */
    boolean executeRunnableDismissingKeyguard(Runnable runnable,
                                              Runnable cancelAction,
                                              boolean dismissShade,
                                              boolean afterKeyguardGone,
                                              boolean deferred) ;

    /**
     * 显示锁屏左右侧的快捷方式
     * "result" is true for display;false otherwise
     * "width", width for view
     * "height",height for view
     * @hide
     * @param position TYPE_CORNER_ICON position left or right
     */
    Bundle isCornerIconEnable(int position);

    /**
     * 是否已经刷脸解锁成功
     */
    boolean isFaceAlreadyUnlock();

    /**
     * disable touch event for unlock
     */
    void disableUnlockTouchEvent(boolean disable);

    /**
     * Open and Close for face unlock feature
     * @param on true for open face unlock;false else
     */
    void setFaceUnlockEnable(boolean on);
}
