/*
 * Root FrameLayout of the share window that turns a back-key press into ShareUI.onBackPressed,
 * which hides the window and deletes the saved image.
 */
package com.dalrira.magazine.keyguard.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dalrira.magazine.utils.Log;

public class ShareWindowView extends FrameLayout {

    private final String TAG = "ShareWindowView";

    /**
     * Set by ShareUI's constructor before the window can be shown; dispatchKeyEvent calls it
     * without a null check.
     */
    private ShareUI mShareUI;

    public ShareWindowView(Context context) {
        super(context);
    }


    public ShareWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ShareWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

	public void setShareUI(ShareUI shareUI) {
		this.mShareUI = shareUI;
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      int keyCode = event.getKeyCode();
      boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
      Log.i(TAG, "dispatchKeyEvent ------ down:" + down + " keyCode == KeyEvent.KEYCODE_BACK: " + (keyCode == KeyEvent.KEYCODE_BACK));
      // Only the down event of BACK is consumed; the matching up event and all other keys go
      // through normal dispatch.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && down) {
          mShareUI.onBackPressed();
          return true;
      } else {
          return super.dispatchKeyEvent(event);
      }
    }

}
