/*
 * Glide target that draws the loaded image into the wrapped ImageView and toggles two companion
 * views, a title and a mark. When a load starts, both companions are hidden, so only the
 * placeholder shows. When the image is ready, they become visible again. A failed load does not
 * touch them, so they stay hidden behind the error drawable.
 */
package com.dalrira.magazine.abroad;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class GlideRequestListener extends DrawableImageViewTarget {

    private TextView mTitle;
    private ImageView mMarkView;

    public GlideRequestListener(ImageView imageView, TextView title, ImageView markView){
        super(imageView);
        mTitle = title;
        mMarkView = markView;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The superclass call already sets the drawable and runs the transition. The extra
        // setImageDrawable below writes the same resource a second time.
        super.onResourceReady(resource, transition);
        setExtraViews(false);
        // view is the ImageView passed to the superclass constructor.
        if(view != null ){
            view.setImageDrawable(resource);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        setExtraViews(true);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
    }

    /**
     * true hides both companion views and false shows them. A null title or mark view is skipped,
     * so either may be omitted.
     */
    private void setExtraViews(boolean beginLoad){
        if (mTitle != null){
            mTitle.setVisibility(beginLoad ? View.GONE : View.VISIBLE);
        }

        if(mMarkView != null){
            mMarkView.setVisibility(beginLoad? View.GONE : View.VISIBLE);
        }
    }
}
