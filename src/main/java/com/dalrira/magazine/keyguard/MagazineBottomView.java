/*
 * Lays out and fills the bottom panel of the keyguard magazine screen: a title, content text with
 * an optional link tag, a category tag, a tag row and a tools menu. onFinishInflate binds the
 * child views, and every other method relies on those fields. setImg is the main entry point: it
 * stores the ScreenImg and then fills the title, click URL, content, image id, tag list and
 * category tag in turn. Whether the content area is clickable depends on both mClickUrl and
 * mQsExpanded, so setClickUrl, setQsExpanded and resetContentLayoutListener all recompute it with
 * the same rule. updateAdData replaces the text temporarily, and releaseAdData restores it from
 * the stored mScreenImg.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.common.utils.ViewUtil;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.category.CategoryActivity;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.FontSizeUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.widget.TagTextView;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public class MagazineBottomView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "kg_MagazineBottomView";
    /**
     * Passed as the url to setContent by updateAdData only so that isValidUrl sees a non-empty
     * value and a link tag is shown for ad text; it is never opened.
     */
    private static final String AD_URL = "ad_url";

    protected KeyguardMagazineController mMagazineController;
    protected TextView mTitle;
    protected TagTextView mContentTv;

    private ViewGroup mContainer;
    protected View mDevideLineSmall;
    private ImageView mTypeIv, mCategoryFeaturedIcon;
    private TextView mMagazineName;
    private TextView mTypeName;
    private RelativeLayout mCategoryTagContainer;
    private View mContentLayout;
    protected View mDevideLine;
    private MagazineTagLayout mTagLayout;

    private MagazineToolsMenuView mToolsMenuLayout;

    /**
     * Last value given to setClickUrl; a non-empty value, combined with mQsExpanded being false,
     * makes the content layout clickable.
     */
    private String mClickUrl;
    private boolean mQsExpanded;
    protected LinearLayout mTypeTagLay;
    private LinearLayout mMagazineNameLayout;
    /**
     * Set only in onFinishInflate from the container's inflated visibility and never changed
     * afterwards, so getContentStatus reports that initial state.
     */
    private boolean isShowContent = false;

    /**
     * Stored by setImg and used by setColor to pick an entry from mLinkBackgroundColors.
     */
    private int mImgId;

    private TypedArray mLinkBackgroundColors;
    private int mDefaultLinkBackgroundColor;

    private Context mContext;
    private Resources mRes;
    /**
     * True when a magazine.config file exists in external storage; it keeps the content visible
     * for novices abroad in updateNoviceStatus.
     */
    private boolean mDebug = false;
    /**
     * Last image passed to setImg, which may be null; onClick and releaseAdData read it again
     * later.
     */
    private ScreenImg mScreenImg;

    public boolean getContentStatus() {
        return isShowContent;
    }

    public MagazineBottomView(Context context) {
        this(context, null);
    }

    public MagazineBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mRes = mContext.getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainer = (ViewGroup) findViewById(R.id.container_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTypeTagLay = (LinearLayout) findViewById(R.id.type_tag_lay);
        mTypeName = (TextView) findViewById(R.id.tv_type_name);
        mTypeIv = (ImageView) findViewById(R.id.iv_type);
        mCategoryFeaturedIcon = (ImageView) findViewById(R.id.iv_carefully_type);
        mCategoryTagContainer = (RelativeLayout) findViewById(R.id.rl_type);

        mContentTv = (TagTextView) findViewById(R.id.content_tv);
        mDevideLine = findViewById(R.id.devide_line);

        // The container takes focus only when none of its descendants wants it.
        mContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mContentLayout.setOnClickListener(this);
        // Captures whether the inflated layout starts with the container shown; later visibility
        // changes do not update this flag.
        if (mContainer.getVisibility() == View.VISIBLE) {
            isShowContent = true;
        }
        mTagLayout = (MagazineTagLayout) findViewById(R.id.tag_layout);
        mDefaultLinkBackgroundColor = mRes.getColor(R.color.magazine_link_background_color_default);
        // Colour list indexed by image id in setColor, with mDefaultLinkBackgroundColor as the
        // fallback.
        mLinkBackgroundColors = mRes.obtainTypedArray(R.array.magazine_link_background_color_values);
        mToolsMenuLayout = (MagazineToolsMenuView) findViewById(R.id.magazine_tools_menu);
        mDebug = isDebug();
    }

    @Override
    public void onClick(View v) {
        if (v == mContentLayout) {
            NLog.d(TAG, "AVC:onClick contentLayout");
            mMagazineController.launchWebViewActivity(mScreenImg, -1);
        }
    }

    /**
     * Prefers the controller's novice flag and falls back to Utils when no controller is set. Only
     * the abroad case changes visibility, so elsewhere the content layout keeps whatever
     * visibility it already has.
     */
    private void updateNoviceStatus() {
        boolean isNovice;
        if (mMagazineController != null) {
            isNovice = mMagazineController.getNoviceStatus();
        } else {
            isNovice = Utils.isNovice(mContext);
        }
        boolean isAbroad = Helper.isAbroad();
        if (isAbroad) {
            if (isNovice && !mDebug) {
                mContentLayout.setVisibility(View.INVISIBLE);
            } else {
                mContentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getContentLayout() {
        return mContentLayout;
    }

    /**
     * setOnClickListener marks a view clickable, so clickability is reset afterwards using the
     * same URL and QS rule as setClickUrl; without that, content with no URL would become
     * clickable.
     */
    public void resetContentLayoutListener() {
        if (mContentLayout == null) {
            return;
        }
        mContentLayout.setOnClickListener(null);
        mContentLayout.setOnClickListener(this);
        mContentLayout.setClickable(isValidUrl(mClickUrl) && !mQsExpanded);
    }

    /**
     * The colour index wraps the image id into the array range, for example id -7 with 5 colours
     * gives abs(-7) % 5 = 2. The tag layout is recoloured even when the title or content view is
     * missing.
     */
    public final void setColor(int color, boolean isBlackStyle) {
        if (mTitle != null && mContentTv != null) {
            mTitle.setTextColor(color);
            int index = Math.abs(mImgId) % mLinkBackgroundColors.length();

            try {
                mLinkBackgroundColors.getColor(index, mDefaultLinkBackgroundColor);
            } catch (Exception e) {
                Log.d(TAG, "setColor get bgColor Exception:" + e);
            }

            mContentTv.setTextColor(color);
            // Only the black style clears the title shadow; the white style leaves any shadow set
            // in the layout untouched.
            if (isBlackStyle) {
                mTitle.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            }

            if (isBlackStyle) {
                mDevideLine.setBackgroundColor(mRes.getColor(R.color.keyguard_divide_element_color_black));
            } else {
                mDevideLine.setBackgroundColor(mRes.getColor(R.color.keyguard_divide_element_color_white));
            }
        }
        mTagLayout.setColor(color, isBlackStyle);
    }

    public View getMenuView() {
        return this;
    }

    public final void updateContentsVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the title text size so that a change in font scale takes effect without
        // inflating the view again.
        FontSizeUtils.updateFontSize(mTitle, R.dimen.magazine_bottom_view_title_size);
    }

    private void updateOtherVisible() {
    }

    public void setClickUrl(String url) {
        // Clickability is false for an empty URL or while quick settings are expanded; for
        // example, "x" with mQsExpanded true is not clickable.
        Log.d(TAG, "setClickUrl url:" + url);
        mClickUrl = url;
        boolean validClickUrl = isValidUrl(mClickUrl);
        boolean needClickable = validClickUrl && !mQsExpanded;
        mContentLayout.setClickable(needClickable);
    }

    protected boolean isValidUrl(String url) {
        // Only checks for non-empty text, so any string, including AD_URL, counts as valid.
        return !TextUtils.isEmpty(url);
    }

    public void setMagazineController(KeyguardMagazineController controller) {
        this.mMagazineController = controller;
    }

    protected void setTitle(String title) {
        // An empty or null title hides the view entirely. Otherwise "Sea" becomes "# Sea", and the
        // span over 0..1 colours only the leading '#'.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            String titleSpan = String.format("# %s", title);
            SpannableString ss = new SpannableString(titleSpan);
            ss.setSpan(// 前景色
                    new ForegroundColorSpan(getResources().getColor(R.color.color_magazine_item_title_symbol_text)), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTitle.setText(ss);
        }
    }

    protected void setContent(String content, String contentLinkText, String url) {
        NLog.d(TAG, "#setContent content: %s, tag:%s, url: %s", content, contentLinkText, url);
        String linkText = null;
        // The link tag appears only when a URL exists. With a URL and an empty link title, the
        // default resource text is used; with no URL, the tag is dropped even if contentLinkText
        // is set.
        if (!isValidUrl(url)) {
            linkText = null;
        } else {
            if (TextUtils.isEmpty(contentLinkText)) {
                linkText = String
                        .valueOf(mContext.getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
            } else {
                linkText = contentLinkText;
            }
        }

        NLog.d(TAG, "setContent content: %s, tag:%s", content, linkText);
        mContentTv.setText(content, linkText);
    }

    public View getContainerView() {
        return mContainer;
    }

    public void setImg(ScreenImg screenImg) {
        mScreenImg = screenImg;
        NLog.d(TAG, "setImg:" + screenImg);

        // The novice check runs only for a real image; a null image clears the title, content,
        // click URL, id, tags and category tag.
        if (screenImg != null) {
            updateNoviceStatus();
            setTitle(screenImg.getTitle());
            setClickUrl(screenImg.getUrl_click());
            setContent(screenImg.getContent(), screenImg.getUrl_click_title(), screenImg.getUrl_click());
            setImgId(screenImg.getImg_id());
            updateOtherVisible();

            mTagLayout.setTagList(screenImg, screenImg.getTag_list());
            updateTypeTag(screenImg);
        } else {
            setTitle(null);
            setContent(null, null, null);
            setClickUrl(null);
            setImgId(0);
            updateOtherVisible();

            mTagLayout.setTagList(null, null);
            updateTypeTag(null);
        }
    }

    /**
     * Shows or hides the featured icon and the category container together.
     */
    private void setCategoryChildsVisibility(boolean visibility) {
        if (mCategoryFeaturedIcon != null) {
            mCategoryFeaturedIcon.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (mCategoryTagContainer != null) {
            mCategoryTagContainer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateTypeTag(final ScreenImg screenImg) {
        if (screenImg == null) {
            setCategoryChildsVisibility(false);
            return;
        }

        boolean isHideTypeCondition = false;
        // Wallpaper and introduction images never show a category tag.
        isHideTypeCondition = isHideTypeCondition || (screenImg.isWallpaper() || screenImg.isIntroduction());

        if (isHideTypeCondition) {
            setCategoryChildsVisibility(false);
            return;
        }

        // Showing the tag needs a type name, at least one of title or content, and pretty not
        // equal to -1. For example, type "Travel", empty title, content "x" and pretty 0 shows the
        // tag without the featured icon.
        boolean isShowTypeCondition = !TextUtils.isEmpty(screenImg.getType_name());
        isShowTypeCondition = isShowTypeCondition && (!TextUtils.isEmpty(screenImg.getTitle())
                || !TextUtils.isEmpty(screenImg.getContent()));
        isShowTypeCondition = isShowTypeCondition && screenImg.getPretty() != -1;

        if (isShowTypeCondition) {
            setCategoryChildsVisibility(true);
            mTypeName.setText(screenImg.getType_name());
            // Only pretty == 1 keeps the featured icon, whose click opens the category with
            // categoryType 1.
            if (screenImg.getPretty() == 1) {
                mCategoryFeaturedIcon.setVisibility(View.VISIBLE);
                mCategoryFeaturedIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toCategory(1, screenImg.getType_id(), screenImg.getImg_id(), screenImg.getDaily_id(),
                                screenImg.getType_name());
                    }
                });
            } else {
                mCategoryFeaturedIcon.setVisibility(View.GONE);
            }
            // Looks up a drawable named after the type id, so type 3 gives tag_3. A lookup result
            // of 0 means no such drawable exists, and tag_1 is used instead.
            int typeDrawableId = getResources().getIdentifier("tag_" + screenImg.getType_id(), "drawable",
                    mTypeName.getContext().getPackageName());
            if (typeDrawableId == 0) {
                typeDrawableId = R.drawable.tag_1;
            }
            mTypeIv.setImageResource(typeDrawableId);
            mCategoryTagContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toCategory(0, screenImg.getType_id(), screenImg.getImg_id(), screenImg.getDaily_id(),
                            screenImg.getType_name());
                }
            });
        } else {
            setCategoryChildsVisibility(false);
        }

    }

    private void toCategory(int categoryType, int typeId, int imgId, int dailyId, String typeName) {
        // Needs mMagazineController to be set. Activity mode is passed as 1 or 0, and the report
        // is sent only when the category screen actually started.
        boolean result = CategoryActivity.startCategory(mTypeName.getContext(), categoryType, typeId, typeName,
                mMagazineController.isActivityMode() ? 1 : 0);
        if (!result)
            return;
        HashMap<String, String> statsParams = new HashMap<String, String>(4);
        statsParams.put("image_id", String.valueOf(imgId));
        statsParams.put("type_id", String.valueOf(typeId));
        statsParams.put("daily_id", String.valueOf(dailyId));
        // well_chosen is "y" for a click from the featured icon (categoryType 1) and "n" for the
        // category tag.
        statsParams.put("well_chosen", categoryType == 1 ? "y" : "n");
        ReportUtils.getInstance(mMagazineController.mContext).onEvent(
                AdvertReportUtil.amendReportEvent("click_type", mMagazineController.isActivityMode())
                , statsParams);
    }

    public void updateAdData(String title, String content, String tag) {
        // Content equal to the title is blanked so the text is not shown twice. The click URL is
        // cleared, so the content is not clickable, and the category tag is hidden. mScreenImg is
        // left untouched so releaseAdData can restore it.
        setTitle(title);
        setContent(Objects.equals(title, content) ? "" : content, tag, AD_URL);
        setClickUrl(null);
        updateTypeTag(null);
    }

    public void releaseAdData() {
        // Restores the image content by running setImg on the stored image, which also reruns the
        // novice and category logic.
        setImg(mScreenImg);
    }

    public void setDetailMode(final boolean detailModeVisibly) {
        // cancel() stops a running hide before its end action can set the layout GONE; a cancelled
        // animation does not run withEndAction. The show then starts one layout height below its
        // final position.
        if (detailModeVisibly) {
            mTagLayout.animate().cancel();
            mTagLayout.setVisibility(VISIBLE);
            mTagLayout.setTranslationY(mTagLayout.getHeight());
            mTagLayout.animate().alpha(1f).translationY(0).setDuration(320).setInterpolator(Interpolators.ALPHA_IN)
                    .setStartDelay(50).withEndAction(null);
        } else {
            mTagLayout.animate().cancel();
            // Hiding fades the layout and moves it down by its own height, and it becomes GONE
            // only once the animation finishes.
            mTagLayout.animate().alpha(0f).translationY(mTagLayout.getHeight()).setDuration(160).setStartDelay(0)
                    .setInterpolator(Interpolators.ALPHA_OUT).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTagLayout.setVisibility(GONE);
                }
            });
        }

    }

    public void setBottomDividerVisible(boolean visible){
        mDevideLine.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    public void setQsExpanded(boolean expanded) {
        // Expanding quick settings disables clicks on both the content and the tags; collapsing
        // re-enables content clicks only when a URL is set.
        mQsExpanded = expanded;
        boolean needClickable = isValidUrl(mClickUrl) && !mQsExpanded;
        mContentLayout.setClickable(needClickable);
        boolean tagClickability = !mQsExpanded;
        mTagLayout.setClickability(tagClickability);
    }

    private void setImgId(int imgId) {
        mImgId = imgId;
    }

    public boolean isHasLink() {
        // Counts as a link only when a URL is set and the title is visible, so an image without a
        // title reports no link.
        return isValidUrl(mClickUrl) && mTitle != null && mTitle.getVisibility() == View.VISIBLE;
    }

    public void setColor(int textColor, int messageVisibleValue) {
        NLog.d(TAG, "#setColor:%d", textColor);
        if (mToolsMenuLayout != null) {
            mToolsMenuLayout.setColor(textColor, messageVisibleValue);
        }

    }

    public MagazineToolsMenuView getToolsMenuView() {
        return mToolsMenuLayout;
    }

    public boolean isToolsMenuVisible() {
        return mToolsMenuLayout != null && mToolsMenuLayout.getVisibility() == View.VISIBLE;
    }

    public void visibleToolMenu(boolean toolmenuVisible) {
        NLog.d(TAG, "#visibleToolMenu visible: %b", toolmenuVisible);
        if (mToolsMenuLayout != null) {
            // When the menu is hidden, the controller chooses the visibility; without a controller
            // it falls back to INVISIBLE. The bottom divider follows the menu's state.
            final int offset = (mMagazineController == null) ? View.INVISIBLE
                    : mMagazineController.missingVisibility();
            mToolsMenuLayout.setVisibility(toolmenuVisible ? View.VISIBLE : offset);
            setBottomDividerVisible(toolmenuVisible);
        }
    }

    public void showContentView(boolean anim) {
        NLog.d(TAG, "#showContentView anim: %b", anim);
        // The animated path slides the content up from one layout height below while fading it in;
        // the direct path cancels any animation and snaps alpha and offset to their shown values.
        if (anim) {
            animateShowTranslateY(mContentLayout, mContentLayout.getHeight());
        } else {
            mContentLayout.animate().cancel();
            mContentLayout.setVisibility(View.VISIBLE);
            mContentLayout.setAlpha(1.0f);
            mContentLayout.setTranslationY(0);
        }
    }

    public void hideContentView(boolean anim) {
        NLog.d(TAG, "#hideContentView anim: %b", anim);
        // Hiding directly leaves alpha and translation as they are. showContentView(false) resets
        // them.
        if (!anim) {
            mContentLayout.animate().cancel();
            mContentLayout.setVisibility(View.INVISIBLE);
        } else {
            animateHideTranslateY(mContentLayout, mContentLayout.getHeight());
        }
    }

    public void setContentVisibility(int visibility) {
    }

    public void setTextMaxLines(int textMaxLines) {
        // Only 1 selects single-line mode; every other value, including 0, allows multiple lines
        // without setting a line count.
        if (textMaxLines == 1) {
            mContentTv.setSingleLine();
        } else {
            mContentTv.setSingleLine(false);
        }
    }

    public boolean isInCurrentView(int x, int y) {
        // A touch counts as inside only while this view is VISIBLE.
        return ViewUtil.isTouchPointInView(this, x, y) && getVisibility() == VISIBLE;
    }
    public boolean isInContextView(int x, int y) {
        if(mContentLayout==null) {
            return false;
        }
        // Returns false before inflation binds mContentLayout, or while the content is not
        // VISIBLE.
        return ViewUtil.isTouchPointInInnerView(mContentLayout, x, y)&&mContentLayout.getVisibility()==VISIBLE;
    }

    private void animateShowTranslateY(final View view, float offSet) {
        // Cancels first and sets alpha 0 and the offset before making the view visible, so the
        // fade always starts from a hidden position.
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(offSet);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).translationY(0).setDuration(320).setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0).withEndAction(null);
    }

    private void animateHideTranslateY(final View view, float offSet) {
        view.animate().cancel();
        // The view ends INVISIBLE rather than GONE, so it keeps its space in the layout. A later
        // cancel() prevents this end action from running.
        view.animate().alpha(0f).translationY(offSet).setDuration(320).setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }
    private boolean isDebug() {
        // The path is the external storage root joined to magazine.config; only the file's
        // existence is checked, not its contents.
        String str = String.format("%s%s%s", Environment.getExternalStorageDirectory().getPath(), File.separator, "magazine.config");
        File file = new File(str);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public void setTypeVisibility(boolean visible) {
        // Hides the type tag row with GONE, so it takes no space in the layout.
        if (mTypeTagLay != null) {
            mTypeTagLay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
