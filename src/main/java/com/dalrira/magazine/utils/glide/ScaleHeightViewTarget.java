/*
 * Glide target that shows the loaded drawable, then sets the ImageView's height so the image keeps
 * its aspect ratio at the view's current width.
 */
package com.dalrira.magazine.utils.glide;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ImageViewTarget;

public class ScaleHeightViewTarget extends ImageViewTarget<Drawable> {

    public ScaleHeightViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(@Nullable Drawable resource) {
        view.setImageDrawable(resource);
        if (resource == null) {
            return;
        }

        int minimumWidth = resource.getMinimumWidth();
        // A zero minimum width would divide by zero, so the layout is left unchanged.
        if (minimumWidth == 0) {
            return;
        }

        // Example: a 1080-wide view and a 360-wide drawable give a scale of 3, so a drawable 200
        // high sets the view height to 600.
        float scaleValue = view.getWidth() * 1.0f / minimumWidth;
        int resultHeight = (int) (resource.getIntrinsicHeight() * scaleValue);

        ViewGroup.LayoutParams computedLayoutParams = view.getLayoutParams();
        computedLayoutParams.height = resultHeight;
        view.setLayoutParams(computedLayoutParams);
    }
}
