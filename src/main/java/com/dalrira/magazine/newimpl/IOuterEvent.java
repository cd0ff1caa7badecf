/*
 * Callbacks for outside events: screen on or off, wallpaper updates, unlock, configuration changes
 * and elder-mode changes.
 */
package com.dalrira.magazine.newimpl;

public interface IOuterEvent {
  
  void onScreenTurnedOn();
  
  void onScreenTurnedOff();
  
  void updateWallpaper();

  void onUnlock(boolean delay);
  
  void onConfigChanged();
  
  void onElderModeChanged();
  
}
