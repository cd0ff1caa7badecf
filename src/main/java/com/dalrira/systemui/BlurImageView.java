/*
 * Tracks whether the image view is visibly shown and forwards show and hide transitions, debounced
 * by 200 ms on a handler, to the notification advert manager. An alpha of exactly 1 counts as
 * shown. An alpha of exactly 0, a null bitmap, drawable or background, or a zero background color
 * counts as hidden. The isLastShow flag turns repeated setter calls into edge events, so each
 * transition is sent once.
 */
package com.dalrira.systemui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.dalrira.magazine.keyguard.notification.NotificationAdvertManager;

public class BlurImageView extends NoOverlappingRenderingImageView {
	
	private final String TAG = "BlurImageView";
	private boolean isLastShow = false;
    private boolean DEBUG = false;
    private static final int MSG_ON_SHOW = 1;
    private static final int MSG_ON_HIDE = 2;
	
    /**
     * Created with the looper of the thread that builds the view, so the advert calls run on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_SHOW:
                    Log.d(TAG, "MSG_ON_SHOW");
                    NotificationAdvertManager.getInstance(mContext).setPanleViewShow();
                    break;

                case MSG_ON_HIDE:
                    Log.d(TAG, "MSG_ON_HIDE");
                    NotificationAdvertManager.getInstance(mContext).setPanleViewHide();
                    break;
            }
        }
    };
	
	public BlurImageView(final Context context, final AttributeSet attrs) { 
	        super(context, attrs);
	        Log.d(TAG, "new BlurImageView " );
	}
	public void setImageBitmap(final Bitmap bm) { 
	        super.setImageBitmap(bm);
	        if(DEBUG){
	        	Log.d(TAG, "setImageBitmap " + bm);
	        	}
	        if(bm == null){
	        	if(isLastShow){
	        	Log.d(TAG, "PanelView is hide");
	        	isLastShow = false;
	        	onHide();
	        	}
	        }
	        
	}
	public void setImageDrawable(final Drawable drawable){
		super.setImageDrawable(drawable);
		if(DEBUG){
			Log.d(TAG, "setImageDrawable " + drawable);
		}
	    if(drawable == null){
        	if(isLastShow){
        	Log.d(TAG, "PanelView is hide");
        	isLastShow = false;
        	onHide();
        	}
	    }
	}
	@Override
    public void setBackground(Drawable drawable) {
		super.setBackground(drawable);
		if(DEBUG){
			Log.d(TAG, "setBackground " + drawable);
		}
        if(drawable == null){
        	if(isLastShow){
        	Log.d(TAG, "PanelView is hide");
        	isLastShow = false;
        	onHide();
        	}
	    }
	}
	@Override
	   public void setAlpha(float alpha) {
	      super.setAlpha(alpha);
	        if(DEBUG){
	        	Log.d(TAG, "setAlpha " + alpha);
	        	}
	      // Only the exact end values change the state; in-between alphas during a fade, such as
	      // 0.5, leave it unchanged.
	      if(alpha == 1.0f){
	        if(isLastShow == false){
	        	Log.d(TAG, "PanelView is show");
	        	isLastShow = true;
	        	onShow();
	        	}
	        }else if(alpha == 0.0f){
	        	if(isLastShow){
	        	Log.d(TAG, "PanelView is hide");
	        	isLastShow = false;
	        	onHide();
	        	}
	        }
	    }
	    
	   @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if(DEBUG){
        	Log.d(TAG, "setBackgroundColor " + color);
        	}
        // A color of 0 is fully transparent black and is treated as hidden; any other color leaves
        // the state unchanged.
        if(color == 0){
	        	if(isLastShow){
	        	isLastShow = false;
	        	onHide();
	        	}
	        }
    }
    private void onShow(){
    	// A pending hide is also cancelled, so a hide followed by a show within 200 ms produces
    	// only the show.
    	mHandler.removeMessages(MSG_ON_SHOW);
    	mHandler.removeMessages(MSG_ON_HIDE);
    	mHandler.sendEmptyMessageDelayed(MSG_ON_SHOW, 200);
    }
    private void onHide(){
    	// A pending show is not cancelled, so a show followed quickly by a hide sends both, in
    	// that order.
    	mHandler.removeMessages(MSG_ON_HIDE);
    	mHandler.sendEmptyMessageDelayed(MSG_ON_HIDE, 200);
    }
}
