/*
 * Runs a magazine detail screen whose title area is a screen-sized background image under a
 * collapsing toolbar. initView sizes and positions the image view and turns the toolbar's slide
 * progress into a status bar colour and into the alpha and visibility of the game and news title
 * views. initData reads the image URL from the launching Intent and has Glide load it into that
 * view at the screen size measured in initView, so it relies on the sizes and views initView sets.
 * Tapping the image opens a dialog showing the same URL, and the remaining overrides supply fixed
 * layout, style, ad entry and ad keys.
 */
package com.dalrira.magazine.activity.detail.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.SmoothCollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.MagazineNativeActivity;
import com.dalrira.magazine.activity.detail.NativeImageDialog;
import com.dalrira.magazine.network.config.ad.AdConfigNativeDetailHelper;
import com.dalrira.magazine.network.config.ad.NativeDetailAdEntry;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

/**
 * @Description: 杂志详情活动 自定义titbag图
 */

public class MagazineNativeImageActivity extends MagazineNativeActivity implements View.OnClickListener {
    public static final String TAG = "MagazineNativeImageActivity";

    /**
     * Intent extra key for the background image URL; start writes it and initData reads it.
     */
    public static final String EXTRA_BG_URL = "bg_url";
    private String mBgImageUrl;
    /**
     * Screen width and height in pixels, set in initView; the height becomes the image view's
     * height and both are the Glide override size.
     */
    private int mBgImageWidth;
    private int mBgImageHeight;
    private TextView mTitleTv;
    private ImageView mTitleBgIv;

    /**
     * Thresholds on slide progress: a value at or below 0.2 is treated as 0, and one at or above
     * 0.8 is treated as 1.
     */
    public static final float PROGRESS_MIN = 0.2f;
    public static final float PROGRESS_MAX = 0.8f;
    /**
     * Starts at 0, which is the value of Color.TRANSPARENT; only the progress callback changes it,
     * and getStatusBarColor returns it.
     */
    private int mStatusBarColor;

    @Override
    protected void initView() {
        super.initView();

        SmoothCollapsingToolbarLayout ctl = findViewById(R.id.native_title_ctl);
        ctl.setOnSlideProgressChanged(new SmoothCollapsingToolbarLayout.OnSlideProgressChanged() {
            @Override
            public void onProgressChanged(float progress, int offset) {
                // Values between the thresholds pass through unchanged and keep the last colour;
                // for example, 0.5 gives alpha 0.5, visible views and whatever colour the last
                // extreme set.
                int mode = View.VISIBLE;
                if (progress <= PROGRESS_MIN) {
                    progress = 0;
                    mode = View.INVISIBLE;
                    mStatusBarColor = Color.TRANSPARENT;
                } else if (progress >= PROGRESS_MAX) {
                    progress = 1;
                    mStatusBarColor = Color.WHITE;
                }
                // The colour field is updated before this call, and getStatusBarColor returns that
                // field.
                initStatusBarMode();
                setTitleChildAlpha(progress);
                setTitleChildVisible(mode);
            }
        });

        AppBarLayout appbar = findViewById(R.id.native_detail_abl);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appbarBehavior = (AppBarLayout.Behavior) behavior;
            // Any offset left on the app bar behaviour is reset to 0, so the bar starts at its top
            // position.
            if (0 != appbarBehavior.getTopAndBottomOffset()) {
                appbarBehavior.setTopAndBottomOffset(0);
            }
        }

        mTitleBgIv = findViewById(R.id.native_title_image_bg_iv);
        mTitleBgIv.setOnClickListener(this);
        int[] wh = DensityUtil.getScreenWidthHeight(MagazineNativeImageActivity.this);
        mBgImageWidth = wh[0];
        mBgImageHeight = wh[1];
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleBgIv.getLayoutParams();
        // For a 1080x1920 screen the margin is (1920-1080)/3 = 280, so the 1920 px tall image is
        // pulled up by 280 px; on a screen wider than tall the margin is negative and pushes the
        // image down.
        int margin = (mBgImageHeight - mBgImageWidth) / 3;
        lp.height = mBgImageHeight;
        lp.topMargin = -margin;
        mTitleBgIv.setLayoutParams(lp);

        mTitleTv = findViewById(R.id.native_title_tv);

        // The title views stay hidden until the first progress callback shows them.
        setTitleChildVisible(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        mBgImageUrl = intent.getStringExtra(EXTRA_BG_URL);
        // The same placeholder is shown while loading and on error; both listener methods return
        // false, so Glide goes on to set the image or the error drawable itself.
        GlideApp.with(this).load(mBgImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.magazine_native_title_placeholder)
                .error(R.drawable.magazine_native_title_placeholder)
                .override(mBgImageWidth, mBgImageHeight)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        NLog.e(TAG, "glide exception:", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        return false;
                    }
                })
                .into(mTitleBgIv);

        mTitleTv.setText(mTitle);
    }

    /**
     * Visibility is applied to both views first, and the game view is then forced invisible when
     * it should not be shown, even when VISIBLE was passed.
     */
    private void setTitleChildVisible(int visibility){
        getGameView().setVisibility(visibility);
        getNewsView().setVisibility(visibility);

        if (!isShowGameIcon()){
            getGameView().setVisibility(View.INVISIBLE);
        }
    }

    private void setTitleChildAlpha(float alpha){
        getGameView().setAlpha(alpha);
        getNewsView().setAlpha(alpha);
    }

    @Override
    protected boolean isCustomTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magazine_native_image;
    }

    @Override
    protected int getStatusBarColor(){
        return mStatusBarColor;
    }

    private void toImageDetail() {
        Log.d(TAG,"toImageDetail");
        NativeImageDialog.newInstance(mBgImageUrl).show(getFragmentManager(),"ImageDialog");
    }

    @Override
    protected NativeDetailAdEntry getNativeDetailAd(Context context, int sid) {
        return AdConfigNativeDetailHelper.getNativeDetailImageAd(context, sid);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.native_title_image_bg_iv){
            toImageDetail();
        }
    }

    @Override
    protected String style() {
        return "preview";
    }

    @Override
    protected String adExtraHeader() {
        return "nativepage2_title_ad";
    }

    @Override
    protected String adExtraItem() {
        return "nativepage2_content_ad";
    }

    @Override
    protected String adExtraFooter() {
        return "nativepage2_bottom_ad";
    }

    @Override
    protected String adExtraHavering() {
        return "nativepage2_bottom_suspend_ad";
    }

    /**
     * Only the background URL extra is read in this class; native_data and sid are only written
     * here.
     */
    public static void start(Context context, int sid, String nativeData, String bgUrl) {
        Intent intent = new Intent(context, MagazineNativeImageActivity.class);
        intent.putExtra("native_data", nativeData);
        intent.putExtra("sid", sid);
        intent.putExtra(EXTRA_BG_URL, bgUrl);
        context.startActivity(intent);
    }
}
