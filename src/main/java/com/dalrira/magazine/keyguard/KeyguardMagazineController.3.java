package com.dalrira.magazine.keyguard;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.R;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.pulldown.NoLinkCallback;
import com.dalrira.magazine.keyguard.pulldown.SlidingCallBack;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.mui.MuiImp;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.newimpl.NewMgzImp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import java.util.ArrayList;
import java.util.List;

public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {
    public Context mContext;
    public View mContainer;
    private MagazineVisibilityReporter mVisibilityReporter;
    @Nullable
    private StateContext mKeyguardStateContext = null;
    private MagazinePagerAdapter mMgzPagerAdapter;
    private MagazineViewPager mMgzPager;
    private IMagazine mMagazine;
    private List<ScreenImg> mScreenImgs = new ArrayList();
    private int mViewPagerScrollState = 0;
    private boolean mPreviewMode = false;
    private int mWhiteColor;
    private int mBlackColor;
    private int mLockscreenColor;
    private Handler mHandler;
    private Thread mUiThread;
    private boolean mKeyguardMagazineOn = false;
    private boolean mMagazineVisible = false;
    private int mSwitchScreenOff = 0;
    @Nullable
    private View mMgzBottomScrimView;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    private MagazineContextMenuView mMgzContextMenuView;
    private KeyguardBottomAreaView mKeyguardBottomArea;
    private boolean mExchangeMagazine = false;
    private boolean hasNoLink;
    private Integer mWallpaperBrightnes;
    private AdvertManager.LoadAdCallback mLoadADCallback;
    private Runnable mRefreshMenuToolsRunnable;
    private boolean ishasNotification; //是否有推送 时为true

    public LockscreenInterface mLockscreenInterface;
    private LockscreenInterface.OnLockscreenBitmapChangedListener mLockscreenBitmapChangedListener;
    @Override
    public void onScreenTurnedOff() {
        NLog.d("kg_MagazineController", "onScreenTurnedOff ");
        boolean isActivityMode = MagazineKeyguardHelper.isActivityMode(mContext);
        if (isActivityMode) {
            onFinishedGoingToSleep();
        }
        // Under the new introduction flow, screen-off resets the pager to the wallpaper page.
        final boolean needToStartNewIntro = (isIntroduction() && IntroHelper.isNewIntroEnable());
        if (needToStartNewIntro) {
            NLog.d("kg_MagazineController", "onScreenTurnedOff:to default wallpaper! ");
            showWallpaperPage("screen_off");
        }
        // Screen-off is forwarded to the state machine only in activity mode.
        if (isActivityMode && mKeyguardStateContext != null) {
            mKeyguardStateContext.handleScreenOff();
        }
    }

    private void updateKeyguardViews() {
        previewModeKeyguardView(isPreviewMode(), false);
    }

    public void showKeyguard(boolean needReset) {
        Log.d("kg_MagazineController", "showKeyguard()");
        allocateResource();
        if (needReset) {
            onFinishedGoingToSleep();
        }
        if (shouldShowKeyguardMagazine()) {
            // On a reset, images are reloaded only when mSwitchScreenOff is 1; otherwise the
            // current list is reused.
            if (needReset && mSwitchScreenOff == 1) {
                refreshScreenImgs();
            }
            updateViewPagerChildren();
            updateKeyguardViews();
            updateMagazineVisibility(true);

            startFileObserver();
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onShow();
            }
        } else if (shouldShowIntroduction()) {
            if (needReset) {
                // On a reset, the introduction flow also starts again from the wallpaper page.
                showWallpaperPage("screen_off");
            }
            updateViewPagerChildren();
            updateKeyguardViews();
            updateMagazineVisibility(true);
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onShow();
            }
        } else {
            updateMagazineVisibility(false);

        }

        // A reset maps to the state machine's screen-off handling, and a plain show maps to a
        // refresh. Without a state context only the view updates above take effect.
        if (mKeyguardStateContext == null) {
            return;
        }
        if (needReset) {
            mKeyguardStateContext.handleScreenOff();
        } else {
            mKeyguardStateContext.onRefresh();
        }

    }


    public void hideKeyguard(boolean reset) {
        Log.d("kg_MagazineController", "hideKeyguard() destroy = " + reset);
        // On a reset, resources are freed before visibility changes, and the reporter records an
        // unlock rather than a hide.
        if (reset) {
            freeResource();
        }
        updateMagazineVisibility(false);
        AdvertManager.getInstance(mContext).hideKeyguard(reset);
        if (reset) {
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onUnlock();
            }
        } else {
            if (mVisibilityReporter != null) {
                mVisibilityReporter.onHide();
            }
        }
    }

    private void updateMagazineState(boolean on) {
        mKeyguardMagazineOn = on;
        Log.d("kg_MagazineController", "updateMagazineState magazineOn = " + on);
        AdvertManager.getInstance(mContext).reset();
        if (shouldShowKeyguardMagazine()) {
            // Exchange mode holds only when the stored update type is exactly "exchange"; a
            // missing preference reads as "" and gives false.
            mExchangeMagazine = "exchange".equals(MagazinePref.getString(mContext, "magazine_update_type", ""));
            refreshScreenImgs();

            // Images are already refreshed here, so showKeyguard is called without a reset and
            // only when the lockscreen is on screen.
            if (mLockscreenInterface.isShowing()) {
                showKeyguard(false);
            }
            // The next update is scheduled relative to the current time.
            scheduleNextUpdate(System.currentTimeMillis());
            registerReceiver();


        } else if (shouldShowIntroduction()) {
            //show introduction wallpaper
            refreshScreenImgs();
        }

    }

    public void pageSelected(final int realPosition) {
        pageSelected(realPosition, "unknown");
    }

    private void pageSelected(final int realPosition, final String showType) {
        // the pager's current item is used, not the passed position
        int currentItem = mMgzPager.getCurrentItem();
        NLog.d("kg_MagazineController", "pageSelected realPosition: %d, showType: %s", currentItem, showType);
        ScreenImg curImg = getCurrentImg();
        if (curImg == null) {
            Log.d("kg_MagazineController", "onPageSelected curImg is null");
            return;
        }
        NLog.d("kg_MagazineController", "pageSelected imgShowType: %s", curImg.getShowType());

        // set listener to cancel or request ad. this view is valid for request ad
        ViewGroup overlayView = getCurrentOverlayView();
        FrameLayout container = null;
        // The ad manager gets a container only when the image carries an insert ad and the overlay
        // is a FrameLayout. Otherwise it gets null, and the page count is 0 for an empty list.
        if (curImg.getInsertAd() != null && overlayView instanceof FrameLayout) {
            container = (FrameLayout) overlayView;
        }
        AdvertManager.getInstance(mContext).onPageSelected(container, currentItem,
                CollectionUtils.isEmpty(mScreenImgs) ? 0 : mScreenImgs.size(), mLoadADCallback);

        boolean overlayVisible = isOverlayVisible(overlayView);

        View pageView = getCurrentView();
        if (pageView != null) {
            mKeyguardMgzBottomView = (MagazineBottomView) pageView.findViewById(R.id.magazine_bottom_view);
            mKeyguardMgzBottomView.setVisibility(View.VISIBLE);
            mMgzBottomScrimView = pageView.findViewById(R.id.magazine_bottom_scrim);

        }

        if (mLockscreenInterface.isShowing()) {

            NLog.d("kg_MagazineController", "mLockscreenInterface isShowing");
            boolean pageScroll = isPageScroll(showType, curImg.getShowType());
            if (pageScroll) {
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.handleSlide(curImg, supportContextMenu(curImg, overlayView));
                }
            } else if ("REFRESH_IMG".equals(showType)) {
                if (mKeyguardStateContext != null) {
                    mKeyguardStateContext.onRefresh();
                }
            }
            // Face unlock is switched only in introduction mode, with the magazine off and the
            // introduction on: it is enabled on the introduction page and disabled on the
            // wallpaper page. Other pages leave it unchanged.
            if (!shouldShowKeyguardMagazine() && shouldShowIntroduction()) {
                if (isIntroductionPage(curImg)) {
                    Log.d("kg_MagazineController", "pageSelected current item is introduction page");
                    if (mMagazine != null) {
                        mMagazine.setFaceUnlockEnable(KeyguardMagazineController.this, true);
                    }
                } else if (isWallpaperPage(curImg)) {
                    Log.d("kg_MagazineController", "pageSelected current item is wallpaper page");
                    if (mMagazine != null) {
                        mMagazine.setFaceUnlockEnable(KeyguardMagazineController.this, false);
                    }
                }
            }
        } else {
            NLog.d("kg_MagazineController", "mLockscreenInterface not show");
        }
        updateContextMenuView(curImg);

        updateBottomContent(curImg, overlayVisible);
        // Failures while filling the sliding view are logged and swallowed, so the color, gift
        // box, reporter and layout updates below still run for the new page.
        try {
            boolean isAd = false;
            /* 广告锁屏 */
            if (shouldShowKeyguardMagazine() && overlayVisible) {
                isAd = true;
            }
            fillSlidingView(curImg, isAd);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        updateMagazineElementsColor();
        if (shouldShowKeyguardMagazine() && overlayVisible) {
            Log.d("kg_MagazineController", "pageSelected show overlayView, realPosition = " + currentItem);
        }

        // update gift box visibility
        updateGiftBoxVisibleOnSelected(currentItem);

        curImg.getImg_id();
        // showType is written back only after isPageScroll has compared it with the image's
        // previous type, so this must stay after that check. "unknown" never overwrites, so the
        // public one-argument overload keeps the image's existing show type.
        if (!"unknown".equals(showType)) {
            curImg.setShowType(showType);
        }

        if (mVisibilityReporter != null) {
            mVisibilityReporter.onNextImage(curImg);
        }
        setExpandViewLayoutParams();

        resizemui(false);
        upgradeTipDialog();
        setTypeViewVisibility(isPreviewMode());
    }




    public Context getContext() {
        return mContext;
    }

    public MagazinePagerAdapter getAdapter() {
        return mMgzPagerAdapter;
    }

    public MagazineViewPager getViewPager() {
        return mMgzPager;
    }

    public List<ScreenImg> getImageList() {
        return mScreenImgs;
    }

    @NonNull
    public View getRootView() {
        return mContainer;
    }

    @Nullable
    public MagazineBottomView getMagazineBottomView() {
        return mKeyguardMgzBottomView;
    }

    @NonNull
    public MagazineContextMenuView getContextMenuView() {
        return mMgzContextMenuView;
    }

    @Nullable
    public KeyguardBottomAreaView getKeyguardBottomArea() {
        return mKeyguardBottomArea;
    }

    public int getViewPagerScrollState() {
        return mViewPagerScrollState;
    }

    public void bottomViewEnableWithOld(boolean enable, boolean update) {
        if (mKeyguardStateContext != null) {
            mKeyguardStateContext.bottomViewEnableWithOld(enable, update);
        }
    }

    public void bottomViewEnable(boolean enable, boolean invisible) {
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, enable, invisible);
        }
    }



    public boolean isMenuShowing() {
        return mKeyguardStateContext != null && mKeyguardStateContext.isMenuShowing();
    }

    boolean canVisibleToolMenu() {
        // 判断当前是否处于可使用的状态
        return mKeyguardStateContext != null && mKeyguardStateContext.canVisibleToolMenu(getContext());
    }

    private void refreshMenuTools() {
        if (mMgzPagerAdapter == null) {
            return;
        }

        // Any pending refresh is removed first, so at most one is queued. Activity mode refreshes
        // at once; otherwise the refresh waits 2000 ms.
        AsyncHandler.remove(mRefreshMenuToolsRunnable);
        if (MagazineKeyguardHelper.isActivityMode(mContext)) {
            AsyncHandler.post(mRefreshMenuToolsRunnable);
        } else {
            AsyncHandler.postDelayed(mRefreshMenuToolsRunnable, 2000);
        }
    }

    private void refreshPinnedAdInfo() {
        if (AdvertManager.getInstance(mContext).getAdShowOnPinnedWallpaper() != null) {
            AdvertManager.getInstance(mContext).getAdShowOnPinnedWallpaper().refreshPinnedAdInfo(MagazineKeyguardHelper.isActivityMode(mContext));
        }
    }

    private boolean isScreenOffSelectPage(@NonNull ScreenImg img) {
        return "screen_off".equals(img.getShowType()) || "pin".equals(img.getShowType());
    }

    private SlidingLayout getSwipeView(Context context) {
        if (mContainer == null || context == null) {
            NLog.d("SWIPE_AD", "container or context is null!  %s", mContainer);
            return null;
        }
        // The lookup starts from the root of mContainer's hierarchy, so the SlidingLayout need not
        // be a descendant of mContainer.
        View container = mContainer.getRootView().findViewById(R.id.sliding_id);
        if (!(container instanceof SlidingLayout)) {
            NLog.d("SWIPE_AD", "parent is null or type is not match! ");
            return null;
        }
        SlidingLayout swipe = (SlidingLayout) container;
        swipe.setSlidingMode(1);

        int height = context.getResources().getDimensionPixelSize(R.dimen.swipe_tip_height);
        swipe.setSlidingDistance(height);

        // Clears any touch listener left by an earlier page, so only the sliding listener set by
        // the caller handles gestures.
        swipe.setOnTouchListener(null);

        NLog.d("SWIPE_AD", "getSwipeView child Count = %d", swipe.getChildCount());
        return swipe;
    }

    private void fillSlidingView(ScreenImg bean, boolean isAd) throws Exception {
        NLog.d("SWIPE_AD", "fillSlidingView isAd = %b", isAd);
        SlidingLayout swipeView = getSwipeView(mContext);
        if (swipeView == null) {

            NLog.d("SWIPE_AD", "slidingview is null! ");
            return;
        }
        if (bean == null) {
            NLog.d("SWIPE_AD", "fill Sliding View ,but bean is empty!");
            return;
        }

        String urlToShow = null;
        if (!isAd) {
            urlToShow = bean.getUrl_click();
        }
        NLog.d("SWIPE_AD", "slidingview load : %s", urlToShow);

        // Ads always count as having no link, and so does a non-ad page with an empty click URL;
        // for ads urlToShow stays null, so this reduces to isAd || isEmpty(urlToShow). The result
        // is also kept in hasNoLink.
        boolean disAttach = TextUtils.isEmpty(urlToShow) && !isAd || isAd;
        hasNoLink = disAttach;
        NLog.d("SWIPE_AD", "fillSlidingView disAttach = %b", disAttach);
        SwipeViewHelper.updateSwipeTip(mContext, swipeView, disAttach);

        SlidingCallBack callback = new SlidingCallBack(this, isAd, bean);

        SwipeViewHelper.showBGTipView(swipeView, disAttach);
        // A swipe on a no-link page gets a NoLinkCallback. The SlidingCallBack built above is
        // still used for ads, as the click listener on the overlay below.
        swipeView.setSlidingListener(disAttach ? new NoLinkCallback(this, isAd) : callback);
        if (!isAd) {
            return;
        }
        //广告可以点击
        ViewGroup overlayView = getCurrentOverlayView();
        if (overlayView == null) {
            return;
        }
        overlayView.setOnClickListener(callback);
    }

    public float getSwipeMinDistance() {
        return mContext.getResources().getDimension(R.dimen.swipe_down_min_distance);
    }

    private void updateMagazineVisibility(boolean visible) {
        Log.d("kg_MagazineController", "updateMagazineVisibility visible:" + visible);
        mMagazineVisible = visible;
        // The pager shows only when it is both allowed and requested; every other case hides it
        // with GONE. The scrim follows through goneIfNecessary.
        if (shouldShowMagazinePager() && visible) {
            mMgzPager.setVisibility(View.VISIBLE);
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(View.VISIBLE));
            }
        } else {
            mMgzPager.setVisibility(View.GONE);
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(View.GONE));
            }
        }
        updateBottomContentVisibility();
        updateExchangeVisibility();
    }


    public void onUpdateMagazineElementsColor(int color) {
        Log.d("kg_MagazineController", "onUpateMagazineElementsColor color = " + Integer.toHexString(color));
        // The color is stored and applied only while the pager is allowed; otherwise the call has
        // no effect.
        if (shouldShowMagazinePager()) {
            mLockscreenColor = color;
            updateKeyguardBottomColor();
        }
    }

    private void updateKeyguardBottomColor() {

        final boolean showBottomContentNotPreview = getShowBottomContentNotPreview();
        if (showBottomContentNotPreview) {
            // Dark means the lockscreen color equals the black color exactly; near-black values
            // count as light.
            boolean isDark = mBlackColor == mLockscreenColor;
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(mLockscreenColor);
            }
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setColor(mLockscreenColor, isDark);
            }
            updateMgzMenuColor(mLockscreenColor);

        } else if (mPreviewMode){
            // In preview, the new implementation follows the lockscreen color and the others use
            // white. The bottom view still gets the lockscreen color, but its dark flag comes from
            // the chosen color.
            boolean isNewImp = isNewImp();
            int color = isNewImp ? mLockscreenColor : mWhiteColor;
            boolean isDark = mBlackColor == color;
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(color);
            }
            if (isNewImp) {
                updateMgzMenuColor(color);
            }
            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setColor(mLockscreenColor, isDark);
            }
            if (mMgzBottomScrimView != null) {
            }
        } else {
            if (mKeyguardBottomArea != null) {
                mKeyguardBottomArea.setFootChildrenColor(mLockscreenColor);
            }
            // Tablets recolor the menu only for the new implementation, since only it shows the
            // tool bar there.
            if (QKCommRunMode.getDefault().isTablet()) {
                //平板 只有是新杂志界面时才显示工具条
                if(isNewImp()) {
                    updateMgzMenuColor(mLockscreenColor);
                }
            }
        }
    }

    private boolean isNewImp() {
        return mMagazine != null && mMagazine instanceof NewMgzImp;
    }

    public boolean isMuiImp() {
        return mMagazine != null && mMagazine instanceof MuiImp;
    }

    public int missingVisibility() {
        // GONE removes the view from layout for the MUI implementation when no ad shows; in every
        // other case INVISIBLE keeps its space.
        return isMuiImp() && !isAd() ? View.GONE : View.INVISIBLE;
    }
    private void updateMgzMenuColor(final int color) {

        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.setColor(color, mWhiteColor);
        }
        if (mMgzContextMenuView != null) {
            mMgzContextMenuView.setColor(color);
        }
    }

    /**
     * Posts to mHandler when called from any thread other than mUiThread; on mUiThread the
     * runnable runs synchronously.
     */
    private final void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void setNotification(boolean ishas) {
        ishasNotification = ishas;
    }

    public final void updateMagazineElementsColor() {
        if (mLockscreenBitmapChangedListener != null) {
            mLockscreenBitmapChangedListener.onLockscreenBitmapChanged();
        }
        // With a notification showing outside preview on a phone, the notification path supplies
        // the color, so bitmap sampling is skipped. The bitmap listener above has already been
        // notified either way.
        if (ishasNotification && !mPreviewMode && !QKCommRunMode.getDefault().isTablet()) {
            //通知时，颜色由通知中取
            NLog.d("kg_MagazineController", "Notification is coming,color decide by notification! ");
            return;
        }
        Bitmap bitmap = getCurrentBitmap();
        NLog.d("kg_MagazineController", "updateMagazineElementsColor");
        // Color extraction from the bitmap runs on the AsyncTask executor, off the calling thread.
        AsyncTask.execute(new UpdateElementsColorRunnable(this, bitmap));
    }


    public void setKeyguardNotificationState(boolean hasNotifications) {
        if (hasNotifications) {
            // With notifications, a fixed color from brightness 0 is applied to both elements and
            // icons.
            int greyColor = getKeyguardElementColor(0);
            KeyguardUpdateMonitorHelper.setKeyguardElementColor(greyColor);
            KeyguardUpdateMonitorHelper.setKeyguardIconColor(greyColor, 0);
            onUpdateMagazineElementsColor(greyColor);
        } else {
            // Without notifications, nothing changes until a wallpaper brightness has been
            // recorded. The derived color then goes to icons and magazine elements.
            if (mWallpaperBrightnes == null) {
                return;
            }
            int temp =  mWallpaperBrightnes.intValue();
            int color = getKeyguardElementColor(temp);
            KeyguardUpdateMonitorHelper.setKeyguardIconColor(color, temp);
            onUpdateMagazineElementsColor(color);
        }
    }
}
