package com.dalrira.magazine.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the drawables image views hold, so their bitmaps can be freed.
 */
public class ImageViewHelper {

    private ImageViewHelper() {
    }

    /**
     * Every ImageView in the tree under view, view included.
     */
    public static void releaseImageView(View view) {
        releaseTypeImageView(view, null);
    }

    /**
     * The ImageViews in the tree under view whose class is exactly type (null: any).
     */
    public static void releaseTypeImageView(View view, Class<? extends ImageView> type) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView && (type == null || view.getClass() == type)) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseTypeImageView(group.getChildAt(i), type);
            }
        }
    }
}
