/*
 * Contract the lock-screen magazine exposes to its host: visibility and icon-animation updates, a
 * notification Bundle, a callback object of any type, and a scroll query.
 */
package com.dalrira.magazine.newimpl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

public interface MagazineUI {

    void setSideStatus(boolean isVisible);

    /**
     * 图标动画是否完成
     *
     * @param isAnimEnd 图标动画是否完成
     */
    void setIconAnim(int type, boolean isAnimEnd);

    void setImageDrawable(Drawable drawable);

    Drawable getDrawable();

    void setCallback(Object callback);

    void setNotificationStatus(Bundle bundle);

    boolean isScrolling();

}
