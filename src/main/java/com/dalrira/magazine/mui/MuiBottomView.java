/*
 * Lays out the bottom title and content strip of a magazine lockscreen page in either a preview or
 * a normal arrangement. resize(boolean) collects the two corner-icon Bundles from the
 * MagazineView's callback and uses an isSupport=true Bundle for any that is missing. It then calls
 * resize(Bundle, Bundle, ...), which hides the title for wallpaper or introduction images.
 * Otherwise it applies the preview layout (type tag, left accent icon, multi-line content,
 * divider) or the normal layout, whose margins and content visibility depend on which corner icons
 * are supported. Dimensions are given in dp as normal/elder pairs and converted to pixels by
 * size(), while text sizes pass through customSize unconverted. PADDING_START is adjusted in
 * onFinishInflate, so resizing should happen after inflation.
 */
package com.dalrira.magazine.mui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.MagazineBottomView;
import com.dalrira.magazine.newimpl.MagazineCallback;
import com.dalrira.magazine.newimpl.view.MagazineView;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;

public class MuiBottomView extends MagazineBottomView {
    private static final boolean DEBUG = false;
    private static final String TAG = "MuiBView";
    /**
     * These defaults of 16 and 14 are replaced from resources only by the two-argument
     * constructor. The single-argument constructor also leaves isElder false.
     */
    private int TSIZE = 16;
    private int CSIZE = 14;
    /**
     * Holds a dp value, not pixels.
     */
    private int PADDING_START = 16;

    private View mHolderView;
    
    /**
     * Read once at construction and used only by resize(boolean). The four-argument resize takes
     * its own elder flag.
     */
    private boolean isElder = false;

    public MuiBottomView(Context context) {
        super(context);
    }

    public MuiBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TSIZE = getResources().getInteger(R.integer.mui_title_size);
        CSIZE = getResources().getInteger(R.integer.mui_content_size);
        isElder = QKCommRunMode.getDefault().isElderModel();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHolderView = this.findViewById(R.id.id_hold);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // From here PADDING_START is in dp, minus the content layout's own start padding in dp. For
        // example, density 2.0 with 8px padding gives 16 - 4 = 12. content_layout must exist in
        // the inflated layout.
        PADDING_START = PADDING_START - Math.round(contentLayout.getPaddingStart() / getResources().getDisplayMetrics().density);
    }

    @Override
    protected void setTitle(String title) {
        if (mTitle == null) return;
        NLog.d(TAG, "#setTitle title:%s", title);
        mTitle.setText(title);
    }

    @Override
    protected void setContent(String content, String drawableResource, String url) {
        if (mContentTv == null) return;
        NLog.d(TAG, "#setContent content: %s, tag:%s, url: %s", content, drawableResource, url);
        
        // A tag survives only when isValidUrl accepts the URL, and an empty tag then falls back to
        // the string resource. An invalid URL always clears the tag.
        if(isValidUrl(url)){
            if(TextUtils.isEmpty(drawableResource)){
                drawableResource = String.valueOf(getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
            }
        }else{
            drawableResource = null;
        }
        
        
        NLog.d(TAG, "setContent content: %s, tag:%s", content, drawableResource);
        mContentTv.setText(content, drawableResource);
    }
    
    @Override
    public void setBottomDividerVisible(boolean isVisible){
        // GONE collapses the divider's space, whereas setLineAlpha below only makes it transparent
        // and keeps its layout space.
        mDevideLine.setVisibility(isVisible? View.VISIBLE:View.GONE);
    }
    
    public void setLineAlpha(boolean show){
        mDevideLine.setAlpha(show?1.0f:0.0f);
    }
    
    
    @Override
    protected void updateTypeTag(ScreenImg img) {
        super.updateTypeTag(img);
    }
    /**
     * @param firstCon 第一个角位图标是否支持
     * @param secondCon 第二个角位图标是否支持
     * @param isPreview 是否在预览模式
     */
    public void resize(Bundle firstCon, Bundle secondCon, boolean isPreview, boolean isElder) {
        // Only the title is hidden here; the content view, holder and type tag keep whatever state
        // they had.
        if (isExcluded(getTag())) {
            NLog.d(TAG, "mui:resize:gone!");
            mTitle.setVisibility(View.GONE);
            return;
        }
        if (isPreview) {
            preview(isElder);
        } else {
            normal(firstCon, secondCon, isElder);
        }

    }

    private void normal(Bundle first, Bundle second, boolean isElder) {
        
        if (mTypeTagLay != null) {
            mTypeTagLay.setVisibility(View.GONE);
        }
        // The holder spacer is 18dp tall normally and 10dp in elder mode.
        if(mHolderView != null){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolderView.getLayoutParams();
            lp.height = size(isElder, 18, 10);
            mHolderView.setLayoutParams(lp);
            mHolderView.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        
        // These are the defaults for every branch below: start margin PADDING_START dp, or
        // PADDING_START+2 dp in elder mode.
        lp.setMarginStart(size(isElder, PADDING_START, PADDING_START+2));
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = size(isElder, 24, 33);
        
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setLayoutParams(lp);

        mTitle.setMaxWidth(size(isElder, 200, 230));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customSize(isElder, TSIZE, 22));

        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.mui_bottom_title_icon);
        // Elder mode forces a 26dp square icon; otherwise the drawable's minimum size is used.
        d.setBounds(0, 0, isElder ? DensityUtil.dip2px(getContext(), 26) : d.getMinimumWidth(), isElder
                ? DensityUtil.dip2px(getContext(), 26)
                : d.getMinimumHeight());
        mTitle.setCompoundDrawablePadding(0);
        mTitle.setCompoundDrawables(null, null, d, null);

        // The key must be present and true for either flag to be set, so a non-null Bundle without
        // isSupport counts as unsupported. The getBoolean defaults are never reached when the key
        // is absent.
        boolean firstSupport = first != null && first.containsKey("isSupport") && first.getBoolean("isSupport", false);
        boolean secondSupport = second != null && second.containsKey("isSupport") && second.getBoolean("isSupport", true);

        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) mContentTv.getLayoutParams();
        // When the first corner is supported but the second is not, no branch matches. The content
        // view then keeps its earlier layout and visibility, and only the title settings above
        // apply.
        if (firstSupport && secondSupport) {
            // both corner icons shown: center a single-line title and hide the content
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.height = size(isElder, 20, 33);
            mTitle.setLayoutParams(lp);
            mTitle.setMaxWidth(size(isElder, 154, 189));
            mTitle.setMaxLines(1);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customSize(isElder, 14, 22));
            mContentTv.setVisibility(View.GONE);
        } else if (!firstSupport && secondSupport) {
            // This single-argument size gives PADDING_START+2 dp in both modes, unlike the
            // elder-aware default above. The content's 66dp end margin is also the same in both
            // modes.
            lp.setMarginStart(size(isElder, PADDING_START+2));
            mTitle.setLayoutParams(lp);
            clp.setMarginStart(size(isElder, PADDING_START+2));
            clp.setMarginEnd(size(isElder, 66));
            mContentTv.setVisibility(mContentTv.isTextEmpty() ? View.GONE : View.VISIBLE);
            mContentTv.setLayoutParams(clp);
            mContentTv.setSingleLine(true, false);
        } else if (!firstSupport && !secondSupport) {
            // With neither corner supported, the content fills the width with equal margins on
            // both sides, and the title keeps the default margins set above.
            clp.setMarginStart(size(isElder, PADDING_START+2));
            clp.setMarginEnd(size(isElder, PADDING_START+2));
            clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentTv.setVisibility(mContentTv.isTextEmpty() ? View.GONE : View.VISIBLE);
            mContentTv.setLayoutParams(clp);
            mContentTv.setSingleLine(true, false);
        }
        mTitle.setVisibility(View.VISIBLE);
    }

    private void preview(boolean isElder) {
        showTypeView(isElder);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        lp.setMarginStart(size(isElder, PADDING_START));
        lp.setMarginEnd(size(isElder, PADDING_START));
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = size(isElder, 24, 33);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setLayoutParams(lp);
        // For example, a returned width of 360 gives min(328, 200) = 200, which size() then
        // converts from dp to pixels.
        int width = Math.min(DensityUtil.screenWidth(getContext()) - 16 * 2, 200);
        mTitle.setMaxWidth(size(isElder, width));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customSize(isElder, TSIZE, 22));

        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.mui_normal_title_yellow_icon);
        // The accent bar is 3×16dp normally and 4×16dp in elder mode.
        d.setBounds(0, 0, size(isElder, 3, 4), size(isElder, 16));
        mTitle.setCompoundDrawablePadding(size(isElder, 8, 6));
        mTitle.setCompoundDrawables(d, null, null, null);
        mTitle.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) mContentTv.getLayoutParams();
        // The top margin is 3dp normally and 1dp in elder mode.
        clp.topMargin = size(isElder, 3,1);
        clp.setMarginStart(size(isElder, PADDING_START));
        clp.setMarginEnd(size(isElder, PADDING_START));
        clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        clp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        mContentTv.setLayoutParams(clp);
        mContentTv.setTextSize(customSize(isElder, CSIZE, 18));
        mContentTv.setDefaultTextSize(customSize(isElder, 11, 13));
        mContentTv.setSingleLine(false, true);
        mContentTv.setVisibility(View.VISIBLE);
        mDevideLine.setVisibility(View.VISIBLE);
        mHolderView.setVisibility(View.GONE);
        
    }
    
    /**
     * Uses the same dp value in both modes and returns pixels.
     */
    private int size(boolean isElder, int src){
        return size(isElder, src, src);
    }
    
    private int size(boolean isElder, int src, int dst){
        // For example, size(true, 18, 10) converts 10dp to pixels, which is 20px at density 2.0.
        return DensityUtil.dip2px(getContext(), isElder? dst : src);
    }
    
    /**
     * Returns raw numbers for text sizes with no dp-to-pixel conversion, e.g. customSize(true, 14)
     * is 14.
     */
    private int customSize(boolean isElder, int src){
        return customSize(isElder, src, src);
    }
    
    private void showTypeView(boolean isElder) {
        if (mTypeTagLay == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTypeTagLay.getLayoutParams();
        // The type tag sits 4dp above what follows and starts 1dp further in than PADDING_START.
        lp.bottomMargin = size(isElder, 4);
        lp.setMarginStart(size(isElder, PADDING_START+1));
        
        mTypeTagLay.setLayoutParams(lp);
        mTypeTagLay.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * @param isPreview 是否在预览模式；findBundle(1)为一号角位信息，findBundle(0)为二号角位信息
     */
    public void resize(boolean isPreview) {
        NLog.d(TAG, "resize %b", isPreview);
        
        Bundle export1 = findBundle(1);
        Bundle export2 = findBundle(0);
        // A single Bundle serves both corners. When both lookups return null, both count as
        // supported and normal() takes the centered single-line title branch.
        Bundle defSupport = new Bundle();
        defSupport.putBoolean("isSupport", true);
        resize(export1 == null?defSupport:export1, export2 == null?defSupport:export2, isPreview, isElder);
    }

    private boolean isExcluded(Object tag) {
        // Null and non-ScreenImg tags are never excluded.
        if (!(tag instanceof ScreenImg)) return false;
        ScreenImg img = (ScreenImg) tag;
        return img.isWallpaper() || img.isIntroduction();
    }

    private Bundle findBundle(int numb) {
        // Returns null when there is no controller, the root view is not a MagazineView, or there
        // is no callback. The callback's own result may also be null.
        if (mMagazineController == null) return null;
        View magazineView = mMagazineController.getRootView();
        if (!(magazineView instanceof MagazineView)) return null;
        MagazineCallback callback = ((MagazineView) magazineView).getCallback();
        if (callback == null) return null;
        Bundle save = callback.isCornerIconEnable(numb);
        return save;
    }

    /**
     * For example, customSize(true, 14, 22) returns 22 and customSize(false, 14, 22) returns 14.
     */
    private int customSize(boolean isElder, int src, int dst) {
        return isElder ? dst : src;
    }
}
