/*
 * Builds and sizes the Android views that show an ad from an AdvertInfo and its bitmaps.
 * applyAdView picks a small layout for landscape images and a big layout otherwise, then fills in
 * the texts and the image. For small ads it hands placement to hitAdTemplate, which scales
 * template coordinates from background-image pixels to the screen. fitView then sets the big-ad
 * text margins against a 360x640 reference. The banner, native and category loaders inflate their
 * own layouts and size the image from the bitmap or from a "WxH" size string through
 * getAdSizeRatio. Failures reach callers as AdvertViewException with a code and message.
 */
package com.dalrira.magazine.keyguard.advert.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.common.utils.ScreenInfo;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.keyguard.advert.ImageEngine;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.ImageLoaderContract;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

public class AdvertViewFit {
    private static final String TAG = "Advert.AdvertViewFit";
    /**
     * Reference screen size for the margin constants below; a margin scales by screen/reference,
     * so 16 on a 1080-px-wide screen becomes 1080/360*16 = 48 px.
     */
    public static final float DEFAULT_WIDTH = 360;
    public static final float DEFAULT_HEIGHT = 640;

    private static final float BIG_AD_TEXT_RGHIT_LEFT = 16;
    private static final float BIG_AD_TEXT_BOTTOM = 79;
    private static final float SMALL_AD_TOP_DEFAULT = 107;
    private static final float SMALL_AD_HEIGHT_DEFAULT = 172;
    private static final float SMALL_AD_RIGHT_DEFAULT = 11;
    private static final float SMALL_AD_TEXT_WIDTH_DEFAULT = 282;
    private static final float SMALL_AD_TEXT_TOP = 15;
    private static final float SMALL_AD_TEXT_RIGHT = 11;
    private static final float SMALL_AD_WIDTH_DEFAULT = 282;
    public static final String ID_DRAWABLE_NAME_PREFIX = "R.drawable.";

    /**
     * Numeric codes paired with the messages below and carried by AdvertViewException.
     */
    public static final int ERROR_CODE_EMPTY_INFO = 1;
    public static final int ERROR_CODE_EMPTY_URL = 2;
    public static final int ERROR_CODE_LOAD_IMAGE_FAILED = 3;
    public static final String ERROR_MSG_EMPTY_INFO = "Empty info";
    public static final String ERROR_MSG_EMPTY_URL = "Empty url";
    public static final String ERROR_MSG_LOAD_IMAGE_FAILED = "Load image failed";

    /**
     * Loads the three images synchronously on the calling thread. An empty imgUrl throws EMPTY_URL
     * before any load. Only the main bitmap is required; a null background or border is passed on
     * and simply not applied.
     */
    public static View applyAdView(Context context, AdvertInfo info, ImageEngine imageEngine) throws AdvertViewException {
        if (TextUtils.isEmpty(info.imgUrl)) {
            throw new AdvertViewException(ERROR_CODE_EMPTY_URL, ERROR_MSG_EMPTY_URL);
        }
        Bitmap bitmap = imageEngine.loadImageSync(ImageLoaderContract.prefix(info.imgUrl));
        Bitmap bgBit = imageEngine.loadImageSync(info.getTemplate().getBgPrefixLocalUrl());
        Bitmap borderBit = imageEngine.loadImageSync(info.getTemplate().getBorderPrefixLocalUrl());
        return applyAdView(context, info, bitmap, bgBit, borderBit);
    }

    public static View applyAdView(Context context, AdvertInfo info, Bitmap bitmap, @Nullable Bitmap bgBitmap, @Nullable Bitmap borderBitmap) throws AdvertViewException {
        // A failed main-image load ends here as LOAD_IMAGE_FAILED, so callers never get a view
        // without its picture.
        if (bitmap == null) {
            throw new AdvertViewException(ERROR_CODE_LOAD_IMAGE_FAILED, ERROR_MSG_LOAD_IMAGE_FAILED);
        }
        View adView;
        int bitmapHeight;
        int bitmapWidth;
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Width greater than height marks a small ad, so 720x240 is small while 600x800, a square
        // or a zero dimension is big. The flag is stored on info because fitView reads it later.
        info.isSmallAd = (bitmapHeight > 0 && bitmapWidth > 0) ? (bitmapWidth > bitmapHeight) : false;
        Log.d(TAG, "applyAdView bitmap:" + bitmap + " bitmapWidth:" + bitmapWidth + " bitmapHeight:" + bitmapHeight);
        if (info.isSmallAd) {
            adView = LayoutInflater.from(context).inflate(R.layout.advert_small_lay, null);
            // Only small ads get template-based placement; big ads keep their layout defaults
            // until fitView runs.
            AdvertViewFit.hitAdTemplate(context, adView, info.getTemplate(), bgBitmap, borderBitmap);
        } else {
            adView = LayoutInflater.from(context).inflate(R.layout.advert_big_lay, null);
            TextView titleTv = (TextView) adView.findViewById(R.id.title_text);
            if (titleTv != null) {
                titleTv.setText(info.title);
            }
            TextView descTv = (TextView) adView.findViewById(R.id.desc_text);
            if (descTv != null) {
                descTv.setText(info.desc);
            }
        }
        // Each lookup is null-checked, so either layout may leave out any of these views.
        ImageView adImg = adView.findViewById(R.id.ad_img_iv);
        if (adImg != null) {
            adImg.setImageBitmap(bitmap);
        }
        TextView urlTv = adView.findViewById(R.id.link_text);
        if (urlTv != null) {
            urlTv.setText(context.getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
        }
        return adView;
    }

    /**
     * Only big ads are changed, because small ads already got their margins in hitAdTemplate. On a
     * 1080x1920 screen the side margins become 1080/360*16 = 48 and the bottom margin 1920/640*79
     * = 237. A null view is returned unchanged.
     */
    public static View fitView(Context context, View view, @NonNull AdvertInfo info) {
        if (null != view) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            float screenWidth = wm.getDefaultDisplay().getWidth();
            float screenHeight = wm.getDefaultDisplay().getHeight();
            ScreenInfo screenInfo = new ScreenInfo(context);
            float statusBarHeight = screenInfo.getStatusBarHeight();
            if (!info.isSmallAd) {
                View textLay = view.findViewById(R.id.title_des_lay);
                if (null != textLay) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLay.getLayoutParams();
                    // Left and right margins share one value, which keeps the text block centred
                    // horizontally.
                    layoutParams.rightMargin = layoutParams.leftMargin = (int) (screenWidth / DEFAULT_WIDTH * BIG_AD_TEXT_RGHIT_LEFT);
                    layoutParams.bottomMargin = (int) (screenHeight / DEFAULT_HEIGHT * BIG_AD_TEXT_BOTTOM);
                    textLay.setLayoutParams(layoutParams);
                }
            }
        }
        return view;
    }

    /**
     * Carries a numeric code next to the message; the setters let a handler change both after
     * construction.
     */
    public static class AdvertViewException extends Exception {
        private int errorCode;
        private String errorMessage;

        public AdvertViewException(int errorCode, String errorMessage) {
            super(errorMessage);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

    }

    /**
     * hit ad template to view
     *
     * @param context  context
     * @param view     ad layout
     * @param template ad template
     */
    public static void hitAdTemplate(@NonNull Context context, View view, AdTemplateEntry template, @Nullable Bitmap bgBitmap, @Nullable Bitmap borderBitmap) {
        // Template coordinates are in pixels of its background image, whose two sizes come from
        // parseSize. Each coordinate is scaled per axis by screen/background. For example, a
        // 1080x2160 screen and a 540x1080 background give both ratios as 2, so a borderX of 20
        // becomes 40.
        int[] screenSize = DensityUtil.getScreenWidthHeight(context);
        NLog.d(TAG, "bgBitmap:%s, borderBitmap:%s, template: %s", bgBitmap, borderBitmap, template);
        int[] bgSize = DensityUtil.parseSize(template.getBgSize());
        int bgWidth = bgSize[0];
        int bgHeight = bgSize[1];
        float wRatio = screenSize[0] * 1.0f / bgWidth;
        float hRatio = screenSize[1] * 1.0f / bgHeight;
        // X values and widths use wRatio, and Y values and heights use hRatio, so a screen with a
        // different aspect from the background stretches each axis independently.
        int realBorderX = (int) (template.getBorderX() * wRatio);
        int realBorderY = (int) (template.getBorderY() * hRatio);
        int realBorderW = (int) (template.getBorderWidth() * wRatio);
        int realBorderH = (int) (template.getBorderHeight() * hRatio);
        int realHorPadding = (int) (template.getLeftPadding() * wRatio);
        int realVerPadding = (int) (template.getTopPadding() * hRatio);
        NLog.d(TAG, "realBorderX:%d, realBorderY:%d, realBorderW:%d, realBorderH:%d, realHorPadding:%d, realVerPadding:%d, bgW:%d, bg:%d, w:%d, h:%d," +
                        "wR:%f, hR:%f",
                realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding, bgWidth, bgHeight, screenSize[0], screenSize[1],
                wRatio, hRatio);
        ImageView adBorderImg = view.findViewById(R.id.ad_border_iv);
        ImageView adImg = view.findViewById(R.id.ad_img_iv);
        ImageView nativeAdImg1 = view.findViewById(R.id.native_ad_image1);
        ImageView nativeAdImg2 = view.findViewById(R.id.native_ad_image2);
        ImageView nativeAdImg3 = view.findViewById(R.id.native_ad_image3);
        // Border and main image are placed only when both views exist. Their bitmaps are swapped
        // only when both the background and the border bitmap are non-null; otherwise the layout's
        // own images stay.
        if (adBorderImg != null && adImg != null) {
            if (bgBitmap != null && borderBitmap != null) {
                // The background belongs on the ad_layout view, which is either this root itself
                // or one of its descendants.
                if (view.getId() == R.id.ad_layout) {
                    view.setBackground(new BitmapDrawable(bgBitmap));
                } else {
                    view.findViewById(R.id.ad_layout).setBackground(new BitmapDrawable(bgBitmap));
                }
                adBorderImg.setImageBitmap(borderBitmap);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adBorderImg.getLayoutParams();
            layoutParams.width = realBorderW;
            layoutParams.height = realBorderH;
            layoutParams.setMarginStart(realBorderX);
            layoutParams.topMargin = realBorderY;
            adBorderImg.setLayoutParams(layoutParams);
            // The main image fills the same box as the border, inset by the scaled paddings so it
            // sits inside the frame.
            setAdLayoutParams(adImg, realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding);

        }
        // Native images and the video container share the border's box; setAdLayoutParams skips
        // any that this layout lacks.
        setAdLayoutParams(nativeAdImg1, realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding);
        setAdLayoutParams(nativeAdImg2, realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding);
        setAdLayoutParams(nativeAdImg3, realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding);
        FrameLayout videoAdImg = view.findViewById(R.id.video_view);
        setAdLayoutParams(videoAdImg, realBorderX, realBorderY, realBorderW, realBorderH, realHorPadding, realVerPadding);


        View textLay = view.findViewById(R.id.title_des_lay);
        if (null != textLay) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLay.getLayoutParams();
            // All three text values scale by screen width, even the top margin; a 1080-px-wide
            // screen gives a top of 45, a width of 846 and a right margin of 33.
            layoutParams.topMargin = (int) (screenSize[0] / DEFAULT_WIDTH * SMALL_AD_TEXT_TOP);
            layoutParams.width = (int) (screenSize[0] / DEFAULT_WIDTH * SMALL_AD_TEXT_WIDTH_DEFAULT);
            layoutParams.rightMargin = (int) (screenSize[0] / DEFAULT_WIDTH * SMALL_AD_TEXT_RIGHT);
            textLay.setLayoutParams(layoutParams);
        }
    }

    private static void setAdLayoutParams(View view, int startMargin, int topMargin, int width, int height, int padding
            , int paddingTopBottom) {
        // Lets callers pass views that a layout may not contain.
        if (view == null) {
            return;
        }
        // The cast requires the view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        containerParams.width = width;
        containerParams.height = height;
        containerParams.setMarginStart(startMargin);
        containerParams.topMargin = topMargin;
        view.setLayoutParams(containerParams);
        // The horizontal padding is applied on both sides, and the vertical padding on both top
        // and bottom.
        view.setPadding(padding, paddingTopBottom, padding, paddingTopBottom);
    }

    public static View loadBannerView(Context context, AdvertInfo advertInfo, Bitmap adImg) {
        // The image keeps the bitmap's aspect at the layout's fixed height, and the title and
        // description come from the ad info.
        View adView = LayoutInflater.from(context).inflate(R.layout.hovering_banner_layout, null);
        TextView title = adView.findViewById(R.id.ad_title);
        TextView content = adView.findViewById(R.id.ad_content);
        ImageView adImage = adView.findViewById(R.id.ad_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();

        title.setText(advertInfo.title);
        content.setText(advertInfo.desc);
        int w = adImg.getWidth();
        int h = adImg.getHeight();
        // The 0.1 factors cancel, so the width is w*height/h. For example, a 720x240 bitmap at a
        // height of 120 gets a width of 360.
        params.width = (int) (w * ((float) (params.height * 0.1) / (float) (h * 0.1)));
        adImage.setLayoutParams(params);
        String size = w + "x" + h;
        // Only a bitmap of exactly 720x240 hides the description.
        if ("720x240".equals(size)) {
            content.setVisibility(View.GONE);
        }
        adImage.setImageBitmap(adImg);
        Log.d(TAG, "banner adImg width " + w);
        Log.d(TAG, "banner adImg height " + h);
        Log.d(TAG, "banner ad LayoutParams.width= " + params.width);
        return adView;
    }
    /*
     *  load Native Head View
     * */
    public static View loadNativeHeadView(Context context, AdvertInfo advertInfo, Bitmap adImg) {
        // The image height is fixed by a dimension resource, and the width is that height times
        // the ratio from the ad's size string. With "16x9" and a height of 90 the width is 160. A
        // missing or unparsable size gives a ratio of -1 and a negative width, so the image is
        // neither resized nor set.
        View nativeHeadView = LayoutInflater.from(context).inflate(R.layout.head_banner_ad, null);
        TextView title = nativeHeadView.findViewById(R.id.ad_title);
        TextView source = nativeHeadView.findViewById(R.id.ad_source);
        ImageView adImage = nativeHeadView.findViewById(R.id.ad_img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();

        title.setText(advertInfo.title);
        source.setText(advertInfo.adName);

        int height = (int) context.getResources().getDimension(R.dimen.native_detail_foot_ad_height);
        int width = (int) (height * getAdSizeRatio(advertInfo.getSize()));
        if (width > 0) {
            params.width = width;
            adImage.setLayoutParams(params);
            adImage.setImageBitmap(adImg);
        }
        NLog.d(TAG, "ad size:%s, w: %d, h_dimen: %d", advertInfo.getSize(), width, height);
        return nativeHeadView;
    }

    /*
     *  load Native Item Ad View
     * */
    static View loadNativeItemAdView(Context context, AdvertInfo advertInfo, Bitmap adImg) {
        // Same builder as the foot variant, but it uses the item layout.
        return loadNativeItemAdView(context, advertInfo, adImg, R.layout.native_detail_item_ad_layout);
    }

    /*
     *  load Native Foot Ad View
     * */
    static View loadNativeFootAdView(Context context, AdvertInfo advertInfo, Bitmap adImg) {
        // Shares the item builder and differs only in the layout that is inflated.
        return loadNativeItemAdView(context, advertInfo, adImg, R.layout.native_detail_foot_ad_layout);
    }

    /*
     *  load Native Item Ad View
     * */
    private static View loadNativeItemAdView(Context context, AdvertInfo advertInfo, Bitmap adImg, @LayoutRes int layoutId) {
        // Builds a full-width native ad: title, source and button text, with the image height
        // taken from the usable width and the size ratio.
        View nativeHeadView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView title = nativeHeadView.findViewById(R.id.ad_title);
        TextView source = nativeHeadView.findViewById(R.id.ad_source);
        ImageView adImage = nativeHeadView.findViewById(R.id.ad_img);
        TextView downloadBtn = nativeHeadView.findViewById(R.id.ad_download_btn);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();

        title.setText(advertInfo.title);
        source.setText(advertInfo.adName);

        String btnText = advertInfo.getBtnText();
        // An empty button text falls back to the default string resource.
        if (TextUtils.isEmpty(btnText)) {
            downloadBtn.setText(context.getResources().getString(R.string.detail_ad_btn_default_text));
        } else {
            downloadBtn.setText(btnText);
        }

        int width = DensityUtil.screenWidth(nativeHeadView.getContext());
        // Subtracts 18 dp on each side, converted to pixels, from the screen width.
        int padding = DensityUtil.dip2px(nativeHeadView.getContext(), 18 * 2f);
        // If the padding comes to 108 px on a 1080-px screen, size "16x9" gives 972/1.777... = 546
        // px. A ratio of -1 makes the height negative, so the image is then left unset.
        int height = (int) ((width - padding) / getAdSizeRatio(advertInfo.getSize()));
        if (height > 0) {
            params.height = height;
            adImage.setLayoutParams(params);
            adImage.setImageBitmap(adImg);
        }
        NLog.d(TAG, "ad size:%s, h: %d", advertInfo.getSize(), height);

        return nativeHeadView;
    }

    /**
     * 广告信息 占位实体View
     */
    static View loadNativeAdContainerView(Context context) {
        // Inflates the container layout only; no ad data is bound.
        return LayoutInflater.from(context).inflate(R.layout.native_ad_layout_container, null);
    }

    /*
     *  load Category Ad View
     * */
    static View loadCategoryAdView(Context context, AdvertInfo advertInfo, Bitmap adImg) {
        View nativeHeadView = LayoutInflater.from(context).inflate(R.layout.category_ad_layout, null);
        ImageView adImage = nativeHeadView.findViewById(R.id.ad_img);
        // Only the image is bound; this layout shows no title or source.
        adImage.setImageBitmap(adImg);
        return nativeHeadView;
    }


    /**
     * 得到广告尺寸的宽高比
     *
     * @param adSize 广告尺寸
     * @return 广告宽高比
     */
    public static float getAdSizeRatio(String adSize) {
        // Splits the size string on "x" and divides the first number by the second. "640x320"
        // gives 2.0, and "1x2x3" uses only its first two parts. An empty string, a string without
        // "x", or a non-number part returns -1, and callers then skip sizing through their
        // positive-size checks.
        if (!TextUtils.isEmpty(adSize)) {
            String[] sizes = adSize.split("x");
            if (sizes.length >= 2) {
                int adWidth, adHeight;
                try {
                    adWidth = Integer.parseInt(sizes[0]);
                    adHeight = Integer.parseInt(sizes[1]);
                } catch (Exception e) {
                    return -1;
                }
                return adWidth * 1f / adHeight;
            }
        }

        return -1;
    }
}
