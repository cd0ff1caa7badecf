/*
 * Builds one pager page per ScreenImg in the current list and keeps those pages in step with list,
 * advert, tool-menu and wallpaper changes. instantiateItem inflates each page with a bottom view,
 * bottom scrim and title state, plus an overlay that holds an introduction layout or an inserted
 * advert, then loads the image. Images load asynchronously through ImageLoader, or synchronously
 * on Android Go and for the current page during updateViewPagerChildren, while wallpaper items
 * show the system wallpaper bitmap instead. Loads on the current page ask the controller to
 * recolor magazine elements. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
 * rebuilds every page.
 */
package com.dalrira.magazine.keyguard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.advert.Advert;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.linkmask.DefaultDrawable;
import com.dalrira.magazine.linkmask.IDrawable;
import com.dalrira.magazine.linkmask.LinkDrawable;
import com.dalrira.magazine.mui.MuiBottomView;
import com.dalrira.magazine.mui.MuiHelper;
import com.dalrira.magazine.utils.ImageViewHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.widget.RecyclingImageView;
import com.braririo.imagefetcher.ImageLoader;
import com.braririo.imagefetcher.ImageWorker;

import java.util.List;

public class MagazinePagerAdapter extends PagerAdapter {

    private static String TAG = "kg_" + MagazinePagerAdapter.class.getSimpleName();
    /**
     * Gates the extra size and position logging in setImageList and destroyItem.
     */
    private static boolean DEBUG = true;

    /**
     * Fixed at construction and never changed; it chooses which IDrawable builds the bottom scrim
     * for every page.
     */
    private final boolean isMaskEnable;

    private Context mContext;
    private KeyguardMagazineController mMagazineController;
    private LayoutInflater mInflater;
    private List<ScreenImg> mImgs;
    /**
     * Used as the placeholder while an async load runs and as the image for wallpaper items.
     */
    private Drawable mWallpaperDrawable;

    /**
     * Makes the instantiated() callback fire only on the first finishUpdate.
     */
    private boolean mInstantiated;
    private AdapterListener mAdapterListener;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Object mCurrentView;
    /**
     * The list that updateCurrentItem last recorded; the previously shown image is looked up in
     * it.
     */
    private List<ScreenImg> mLastImgList;
    /**
     * Null leaves each new page's tool menu unrefreshed in initMgzButtonView.
     */
    private List<ToolMenuAppBean> mAppInfo;
    private IDrawable mMaskDrawable = null;
    /**
     * Reused by every setMaskView call and cleared first, so only the palette entry reaches the
     * generator.
     */
    private Bundle bundle = new Bundle();

    public MagazinePagerAdapter(Context context,
                                KeyguardMagazineController controller, List<ScreenImg> imgs,
                                AdapterListener listener) {
        isMaskEnable = !Helper.isAbroad();
        mContext = context;
        mMagazineController = controller;
        mInflater = LayoutInflater.from(mContext);
        mImgs = imgs;

        mAdapterListener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        // The wallpaper bitmap is captured once here; loadWallpaper fetches it again only when the
        // context is not an Activity.
        mWallpaperDrawable = new BitmapDrawable(context.getResources(), WallpaperMonitor.getInstance(context).getBitmap());

        mMaskDrawable = isMaskEnable ? new LinkDrawable(this.mContext) : new DefaultDrawable(this.mContext);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so existing pages stay until the
     * caller triggers an update.
     */
    void  setImageList(@Nullable List<ScreenImg> imgs) {
        if (DEBUG) {
            int size = 0;
            if (imgs != null) {
                size = imgs.size();
            }

            Log.d(TAG, "setImageList size:" + size);
        }
        mImgs = imgs;
    }

    /**
     * Maps the previously shown page into a new list and reports the new index through the
     * listener. The first non-null list, or one arriving while an empty list is recorded, is only
     * recorded, with no callback. Otherwise an empty list is ignored and the old list stays
     * recorded.
     */
    void updateCurrentItem(@Nullable List<ScreenImg> imgList, int lastRealPosition) {
        Log.d(TAG, "#updateCurrentItem last pos:" + lastRealPosition);

        if (imgList == null) {
            return;
        }
        int newSize = imgList.size();
        if (mLastImgList == null || mLastImgList.isEmpty()) {
            Log.d(TAG, "#updateCurrentItem lastImgList is null, img size:" + newSize);
            mLastImgList = imgList;
            return;
        }

        if (newSize == 0) {
            return;
        }

        // A position outside the recorded list reports nothing and keeps the old list. Example:
        // recorded [A,B,C], position 1, new [C,B]: indexOf(B) is 1, so the listener gets (1, 2); a
        // missing or null old entry gives 0.
        if (lastRealPosition < mLastImgList.size()) {
            // find the previously shown image in the new list
            ScreenImg lastImg = mLastImgList.get(lastRealPosition);
            int pos = lastImg == null ? 0 : imgList.indexOf(lastImg);
            if (pos < 0) {
                pos = 0;
            }
            if (mAdapterListener != null) {
                mAdapterListener.updateCurrentItem(pos, newSize);
                Log.d(TAG, "#updateCurrentItem pos:" + pos);
            }
            mLastImgList = imgList;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (DEBUG) {
            Log.d(TAG, "destroyItem position:" + position);
        }
        // The object is the root view returned by instantiateItem; it leaves the container before
        // its tool menu is destroyed and its image views are released.
        View view = (View)object;
        container.removeView(view);
        if (view != null) {
            destroyMgzButtonView(view);
        }
        ImageViewHelper.releaseTypeImageView(view, RecyclingImageView.class);
        ImageViewHelper.releaseTypeImageView(view, ImageView.class);
    }

    @Nullable
    public Object getCurrentView() {
        return mCurrentView;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored so getCurrentView can hand the primary page to callers.
        mCurrentView = object;
        NLog.d(TAG,"setPrimaryItem mCurrentView=%s",mCurrentView);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        boolean isViewPager = container instanceof BaseViewPager;
        // Stays -1 when the container is not a BaseViewPager, so the page counts as non-current
        // and no image load starts.
        int curPosition = -1;
        if (isViewPager) {
            BaseViewPager viewPager = (BaseViewPager)container;
            curPosition = viewPager.getCurrentItem();
        }
        // The position indexes the list directly, because getCount equals the list size.
        ScreenImg img = mImgs.get(position);
        View parent = mInflater.inflate(R.layout.magazine_pager_item, container, false);
        ImageView imageview = (ImageView)parent.findViewById(R.id.magazine_image);
        FrameLayout overlayContainer = (FrameLayout) parent.findViewById(R.id.overlay_container);

        final ViewStub bottomViewStub = (ViewStub)parent.findViewById(R.id.id_bottom);
        boolean isMui = mMagazineController.isMuiImp();
        // The layout must be chosen before inflate(); an MUI controller gets its own bottom
        // layout.
        bottomViewStub.setLayoutResource(isMui ? R.layout.mui_mgzitem_bottom_view : R.layout.magazine_bottom_view);

        MagazineBottomView bottomView = (MagazineBottomView) bottomViewStub.inflate().findViewById(R.id.magazine_bottom_view);
        bottomView.setMagazineController(mMagazineController);
        bottomView.setTag(img);
        //set img mask
        setMaskView(parent, img);
        //set title tv
        setTitleView(parent, img);

        NLog.d(TAG,"position = %d, currentPos = %d", position, curPosition);
        // MUI bottom views are resized unless the item is both wallpaper and introduction.
        // Resizing and tool-menu visibility get true for every non-current page, and for the
        // current page only when the controller allows the tool menu.
        boolean needResizeBottomView = bottomView instanceof MuiBottomView && img != null && !(img.isWallpaper() && img.isIntroduction());
        if (needResizeBottomView) {
            ((MuiBottomView)bottomView).resize(position != curPosition || mMagazineController.canVisibleToolMenu());
        }
        bottomView.visibleToolMenu(position != curPosition || mMagazineController.canVisibleToolMenu());
        MagazineTagLayout tagLayout = (MagazineTagLayout) bottomView.findViewById(R.id.tag_layout);
        tagLayout.setMagazineController(mMagazineController);
        initMgzButtonView(bottomView);
        Advert advert = img.getInsertAd();
        Log.d(TAG, "instantiateItem realPosition:" + position + " img.title:" + img.getTitle() + " (advert != null)" + (advert != null));

        // An introduction item takes its image view from the intro layout. Any other item clears
        // the overlay and either hosts its advert or hides the overlay, and its image view is
        // looked up again below.
        if (overlayContainer != null) {
            if (img.isIntroduction()) {
                overlayContainer.removeAllViews();
                View child = mInflater.inflate(getIntroLayoutId(), overlayContainer, true);
                IntroHelper.setLinkListener(child, mMagazineController);
                MuiHelper.handlerMui(child,mMagazineController);
                imageview = (ImageView)child.findViewById(R.id.introduction_image);
                overlayContainer.setVisibility(View.VISIBLE);
            } else {
                if (advert != null) {
                    overlayContainer.removeAllViews();
                    AdvertManager.getInstance(mContext).attachAdvertView(overlayContainer, position, advert, false);
                } else {
                    overlayContainer.removeAllViews();
                    overlayContainer.setVisibility(View.GONE);
                }
                imageview = null;
            }

        } else {
            imageview = null;
        }

        // The bottom view receives the item only when the overlay is not visible; an introduction
        // overlay is VISIBLE, so its bottom view is not given the item.
        if (overlayContainer != null && overlayContainer.getVisibility() != View.VISIBLE) {
            bottomView.setImg(img);
        }

        if (!img.isIntroduction()) {
            imageview = (ImageView)parent.findViewById(R.id.magazine_image);
        }

        if (null != imageview) {
            if (isViewPager) {
                BaseViewPager viewPager = (BaseViewPager)container;
                // On Android Go the bitmap is decoded on the calling thread before the page is
                // added.
                if (QKCommRunMode.getDefault().isAndroidGo()) {
                    loadImageSync(imageview, img); //for Go version, do not use auto load bitmap
                } else {
                    loadImage(imageview, img, viewPager, parent); //no block UI
                }
            }
        }
        // The page is added and returned as the same object, which isViewFromObject depends on.
        container.addView(parent);
        return parent;
    }

    private void setTitleView(View root, ScreenImg img) {
        if (root == null || img == null) {
            return;
        }
        TextView textView = root.findViewById(R.id.title_text);
        if (textView != null) {
            // INVISIBLE rather than GONE keeps the title's space in the layout when the title is
            // empty.
            int visibility = TextUtils.isEmpty(img.getTitle()) ? View.INVISIBLE : View.VISIBLE;
            textView.setVisibility(visibility);
        }
    }

    private void setMaskView(View parent, ScreenImg img) {
        if (parent == null|| img == null) {
            NLog.w(TAG, "setMaskView:fail!");
            return;
        }

        // Only regular magazine images get a generated scrim built from their palette; the black
        // scrim is used when the generator returns null.
        if (!img.isIntroduction() && !img.isWallpaper()) {
            View view = parent.findViewById(R.id.magazine_bottom_scrim);
            if (view != null) {
                bundle.clear();
                bundle.putParcelable("palette", img.getPalette());
                Drawable drawable = mMaskDrawable.generate(bundle);
                if (drawable == null) {
                    NLog.w(TAG, "setMaskView:Bg Drawable is null,set Default!");
                    drawable = ContextCompat.getDrawable(mContext,R.drawable.magazine_bottom_scrim_black);
                }
                view.setBackground(drawable);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (!mInstantiated) {
            mInstantiated = true;
            mAdapterListener.instantiated();
        }
    }

    public void setAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to destroy and re-create every page on notifyDataSetChanged, as
        // setToolMenuData relies on.
        return POSITION_NONE;
    }

    public int getRealCount() {
        return mImgs == null ? 0 : mImgs.size();
    }

    public void updateWallpaper() {
    }

    /**
     * Rebinds overlays and images of the pages already attached, without re-creating them. The
     * pager position is reduced modulo the list size; for example position 7 with 5 images reads
     * index 2. The page matching the current item loads synchronously, and the others load
     * asynchronously.
     */
    public void updateViewPagerChildren(BaseViewPager viewPager) {
        if (viewPager == null || getRealCount() <= 0) {
            return;
        }
        Log.d(TAG, "updateViewPagerChildren start");
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            int pos = viewPager.positionForChild(childView);
            // Children the pager reports no position for are skipped.
            if (pos < 0) {
                continue;
            }
            int realPosition = pos % getRealCount();
            ScreenImg img = mImgs.get(realPosition);

            ImageView imageView = (ImageView)childView.findViewById(R.id.magazine_image);
            FrameLayout overlayContainer = (FrameLayout) childView.findViewById(R.id.overlay_container);
            ImageView introImageView = null;
            Advert advert = img.getInsertAd();
            Log.d(TAG, "updateViewPagerChildren (advert != null):" + (advert != null));
            if (overlayContainer != null) {
                if (img.isIntroduction()) {
                    overlayContainer.removeAllViews();
                    View child = mInflater.inflate(getIntroLayoutId(), overlayContainer, true);
                    IntroHelper.setLinkListener(child, mMagazineController);
                    MuiHelper.handlerMui(child,mMagazineController);
                    introImageView = (ImageView)child.findViewById(R.id.introduction_image);
                    overlayContainer.setVisibility(View.VISIBLE);
                } else {
                    if (advert != null) {
                        overlayContainer.removeAllViews();
                        AdvertManager.getInstance(mContext).attachAdvertView(overlayContainer, realPosition, advert, false);
                    } else {
                        overlayContainer.removeAllViews();
                        overlayContainer.setVisibility(View.GONE);
                    }
                }
            }

            // For introductions the intro image replaces the main one; it stays null if the
            // overlay is missing, and then nothing loads.
            if (img.isIntroduction()) {
                imageView = introImageView;
            }

            if (imageView != null) {
                if (realPosition == viewPager.getCurrentItem()) {
                    loadImageSync(imageView, img);
                } else {
                    loadImage(imageView, img, viewPager, childView);
                }
            }
        }
        Log.d(TAG, "updateViewPagerChildren end");
    }

    public void freeResource() {
        ImageLoader.getInstance(mContext).release();
    }

    public void allocateResource() {

    }

    public int convertToRealPosition(int position) {
        // With an empty list the position is returned unchanged, which avoids a modulo by zero;
        // otherwise 12 with 5 images gives 2.
        return getCount() == 0 ? position : position % getRealCount();
    }

    /**
     * Swaps the list without notifyDataSetChanged and rebinds only the current page's advert.
     */
    public void updateImageListAdvert(List<ScreenImg> imgList, BaseViewPager viewPager) {
        mImgs = imgList;
        showAdvert(imgList, viewPager);
    }

    private void showAdvert(List<ScreenImg> imgList, BaseViewPager viewPager) {
        NLog.d(TAG,"showAdvert");
        int curPosition = viewPager.getCurrentItem();
        // The current item is used directly as a list index, so an out-of-range value or null list
        // ends here.
        if (imgList == null || curPosition < 0 || curPosition >= imgList.size()) {
            return;
        }

        ScreenImg img = imgList.get(curPosition);
        View parent = viewPager.getCurrentView();
        if (parent == null) {
            return;
        }
        FrameLayout overlayContainer = (FrameLayout)parent.findViewById(R.id.overlay_container);
        NLog.d(TAG,"pos: %d",curPosition);

        if (img == null) {
            return;
        }
        Advert advert = img.getInsertAd();
        if (advert != null && overlayContainer != null) {
            overlayContainer.removeAllViews();
            // Passes true, whereas the page-building paths pass false.
            boolean ret = AdvertManager.getInstance(mContext).attachAdvertView(overlayContainer, curPosition, advert, true);
            NLog.d(TAG,"result: %b",ret);
        }
    }

    /**
     * instantiated() fires once after the first finishUpdate; updateCurrentItem gives the new
     * index of the previously shown image and the new list size.
     */
    public interface AdapterListener {
        void instantiated();
        void updateCurrentItem(int pos, int size);
    }

    public void setToolMenuData(@Nullable List<ToolMenuAppBean> infoList) {
        mAppInfo = infoList;
        // Rebuilds all pages so each new page's tool menu receives the list through
        // initMgzButtonView.
        notifyDataSetChanged();

    }

    private void initMgzButtonView(MagazineBottomView parent) {
        MagazineToolsMenuView menuView = parent.getToolsMenuView();
        if (menuView != null) {
            menuView.setMagazineController(mMagazineController);
            if (mAppInfo != null) {
                menuView.refreshView(mAppInfo);
            }
        }
    }
    private void destroyMgzButtonView(View parent) {
        if (parent == null) {
            return;
        }
        // Assumes the page still contains the bottom view inflated in instantiateItem.
        MagazineBottomView bottomView = (MagazineBottomView) parent.findViewById(R.id.magazine_bottom_view);
        MagazineToolsMenuView menuView = bottomView.getToolsMenuView();
        if (menuView != null) {
            menuView.destroyView();
        }
    }

    /*
        Load async
     */
    private void loadImage(ImageView view, ScreenImg image, final BaseViewPager viewPager, final View child) {
        if (image.isWallpaper()) {
            loadWallpaper(view);
            return;
        }

        // The wallpaper is shown as a placeholder until the async bitmap arrives.
        if (mWallpaperDrawable != null && view != null) {
            view.setImageDrawable(mWallpaperDrawable);
        }

        ImageLoader.getInstance(mContext)
                .load(image.getPrefixedUrl_local())
                .build()
                .listener(new ImageWorker.LoadListener() {
                    @Override
                    public void onImageLoaded(boolean success) {
                        // Runs whether or not the load succeeded, and recolors only when this
                        // page's real position equals the pager's current item.
                        int current = viewPager.getCurrentItem();
                        int realPosition = convertToRealPosition(viewPager.positionForChild(child));
                        boolean isCurrent = (current == realPosition);
                        Log.d(TAG, "onImageLoaded curPosition:" + current + " position:" + realPosition);
                        if (isCurrent)
                            mMagazineController.updateMagazineElementsColor();
                    }
                })
                .into(view);
    }

    /*
        Load sync
     */
    private void loadImageSync(ImageView view, ScreenImg image) {
        if (image.isWallpaper()) {
            loadWallpaper(view);
            return;
        }

        // Blocks until the loader returns; a null bitmap leaves the view unchanged and skips the
        // recolor.
        Bitmap bitmap = ImageLoader.getInstance(mContext).load(image.getPrefixedUrl_local()).build().getBitmap();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            mMagazineController.updateMagazineElementsColor();
        }
    }

    private void loadWallpaper(ImageView view) {
        // Outside an Activity the wallpaper bitmap is fetched again on every call; inside one the
        // constructor's capture is reused.
        if (!(mContext instanceof Activity)) {
            mWallpaperDrawable = new BitmapDrawable(mContext.getResources(),
                                  WallpaperMonitor.getInstance(mContext).getBitmap());
            NLog.d(TAG,"load wallpaper");
        }

        if (mWallpaperDrawable != null) {
            view.setImageDrawable(mWallpaperDrawable);
            mMagazineController.updateMagazineElementsColor();
        }
    }

    private int getIntroLayoutId() {
        int layoutId;
        try {
            // An MUI controller gets the MUI intro layout; any exception here falls back to the
            // default intro layout.
            boolean isMuiImp = mMagazineController != null && mMagazineController.isMuiImp();
            layoutId = isMuiImp ? MuiHelper.getLayout() : IntroHelper.getIntroduceLayoutId();
        } catch (Exception e) {
            NLog.w(TAG,"find introlayoutId fail!");
            layoutId =  IntroHelper.getIntroduceLayoutId();
        }

        return layoutId;
    }
}
