/*
 * Lifecycle contract for lockscreen content: load it with a system UI context, handler and
 * lockscreen interface, then show, hide and finally unload it.
 */
package com.dalrira.magazine.newimpl;

import android.content.Context;
import android.os.Handler;

import com.dalrira.magazine.keyguard.LockscreenInterface;

public interface ILifeCycle {

  void load(Context sysuiContext, Handler handler, LockscreenInterface lockscreenInterface);

  void show();

  void hide();

  void unload();
  
}
