package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrira.magazine.R;

/**
 * Item container that looks up its image and overlay children once it is inflated.
 */
public class MagazineItemView extends FrameLayout {
    private static final String TAG = "MagazineItemView";


    private View mTransitonBottomView;
    private View mTransitonPicView;
    private ViewGroup mTransitonAdView;

    public MagazineItemView(Context context) {
        super(context);
    }

    public MagazineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must be in this view's own layout, since the lookups run only after inflation.
        mTransitonPicView = findViewById(R.id.magazine_image);
        mTransitonAdView = ((ViewGroup) findViewById(R.id.overlay_container));
    }

    public View getTransitonBottomView() {
        // The bottom view comes from a stub that the adapter inflates after this view's own
        // inflation, so it is looked up on first use.
        if (mTransitonBottomView == null) {
            mTransitonBottomView = findViewById(R.id.magazine_bottom_view);
        }
        return mTransitonBottomView;
    }

    public View getTransitonPicView() {
        return mTransitonPicView;
    }
}
