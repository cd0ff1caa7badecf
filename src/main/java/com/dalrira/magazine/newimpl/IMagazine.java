/*
 * Operations a lockscreen implementation exposes: inflating its root view, and acting on a
 * KeyguardMagazineController to set colours, derive a text colour from a wallpaper bitmap, toggle
 * bottom views, face unlock, preview mode and element visibility. Face-unlock state is read from
 * an untyped monitor object.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dalrira.magazine.keyguard.KeyguardMagazineController;

public interface IMagazine {

  /**
   * Inflate root view for Magazine
   */
  View inflateRootView(Context context);
  
  boolean isFaceAlreadyUnlock(Object updateMonitor);
  
  void setAllColor(KeyguardMagazineController controller, int color);
  
  int calculateTextColor(KeyguardMagazineController controller, Bitmap wallpaper);
  
  void bottomViewEnable(KeyguardMagazineController controller, Boolean... params);
  
  void setFaceUnlockEnable(KeyguardMagazineController controller, boolean enable);
  
  void setPreviewMode(KeyguardMagazineController controller, Boolean... params);
  
  void hideElements(KeyguardMagazineController controller, Boolean... params);
  
}
