/*
 * An ImageView that clears its drawable when detached from the window, so it no longer holds the
 * image afterward; getWallpaperView returns the view itself.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WallpaperMagazineView extends ImageView {
    public WallpaperMagazineView(Context context) {
        this(context, null);
    }

    public WallpaperMagazineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    public ImageView getWallpaperView() {
        return this;
    }
}
