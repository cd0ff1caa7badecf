/*
 * Background layer of the magazine screen, wrapping an ImageView and a dynamic container found by
 * id after inflation. Callers set or read the displayed Bitmap through it. The whole layer is
 * toggled with a boolean setVisibility that skips any call matching the last requested state. When
 * this view itself stops being visible, it calls setVlifeData(null).
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;

public class MagazineBackgroundView extends FrameLayout {
    private static final String TAG = "MagzBg";
    private ImageView mImageView;
    private boolean mVisible = false;
    /**
     * Bound to the looper of the thread that builds the view; on a thread without a looper,
     * myLooper() returns null and the constructor throws.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    public final static int CURRENT_SHOWING_IMAGE_VIEW = 0;
    public final static int CURRENT_SHOWING_VLIFE_VIEW = 1;

    private Context mContext;
    private ViewGroup mDynamicContainer;

    private int mCurrentShowing = CURRENT_SHOWING_IMAGE_VIEW;
    private int current_index;

    /**
     * Fades the image to alpha 0 over 250 ms, then sets it GONE. Alpha stays 0 afterwards, so
     * showing the image again also needs its alpha restored.
     */
    private Runnable mAnimateHideImageView = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "animate hide imageView");
            mImageView.animate().setDuration(250).alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mImageView.setVisibility(View.GONE);
                }
            });
        }
    };

    public int getCurrentIndex() {
        return current_index;
    }

    public MagazineBackgroundView(Context context) {
        super(context);
    }

    public MagazineBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        current_index = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must provide both ids, otherwise the fields stay null and later image calls
        // throw.
        mImageView = findViewById(R.id.mgz_image);
        mDynamicContainer = findViewById(R.id.mgz_dynamic_container);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void setVisibility(boolean visible) {
        // Compares against the last requested state, not the real visibility. Since mVisible
        // starts false, a first setVisibility(false) returns early even if the view is showing.
        if (visible == mVisible) return;

        mVisible = visible;
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public Bitmap getBitmap() {
        Bitmap currentBitmap = null;
        Drawable drawable = mImageView.getDrawable();

        if (drawable != null) {
            Log.d(TAG, "getBitmap return ImageView bitmap");
            // Assumes the drawable is a BitmapDrawable, as setImageBitmap produces, and any other
            // drawable type makes the cast throw.
            currentBitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return currentBitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG, "onVisibilityChanged visibility:" + visibility);
        // Ignores visibility changes that come from ancestors, so only this view turning INVISIBLE
        // or GONE triggers the reset.
        if (changedView == this && visibility != View.VISIBLE) {
            setVlifeData(null);
        }
    }

    public void setVlifeData(String path) {
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void dispatchMagazineTouchEvent(MotionEvent ev) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
