/*
 * Contract for the subscribe button: the label, the icon and the click action performed through a
 * KeyguardMagazineController.
 */
package com.dalrira.magazine.abroad;

import android.graphics.drawable.Drawable;

import com.dalrira.magazine.keyguard.KeyguardMagazineController;

public interface ISubscribeBtn {

    public String getText();

    public Drawable getIcon();

    public void onClick(KeyguardMagazineController controller);
}
