package com.dalrira.magazine.keyguard;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.utils.ACache;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.common.view.SlidingLayout;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.clickarea.ExpandView;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.advert.BoxController;
import com.dalrira.magazine.keyguard.pulldown.SwipeViewHelper;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.linkmask.DefaultDrawable;
import com.dalrira.magazine.linkmask.IDrawable;
import com.dalrira.magazine.linkmask.LinkDrawable;
import com.dalrira.magazine.linkmask.palette.Default;
import com.dalrira.magazine.linkmask.palette.IPalette;
import com.dalrira.magazine.lock.UnlockBean;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.SharePreference;
import java.util.ArrayList;
import java.util.List;

public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {

    public Context mContext;
    private BoxController mBoxController;
    private QKAlertDialog mDeleteWarningDialog;

    private Handler mHandler;


    private StateContextCallBack mCallBack;

    private boolean mShowBottomContentNotPreview = true;


    private int mStartScrollPosition;


    private final ContentObserver mMagazineObserver;
    private View mNextMenu;
    private View mActionMenu;
    private View mExpandContainer;
    private ExpandView mExpandView;
    private MagazinePagerAdapter mMgzPagerAdapter;
    private int mActivityModeShowImageId;
    ACache mCache;
    private IPalette mPalette;
    private boolean isMaskEnable;
    private IDrawable mMaskDrawable;
    private boolean mBeginAddToOriginalList;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    private MagazineViewPager mMgzPager;

    private List<ScreenImg> mScreenImgs = new ArrayList<>();

    private static void pullMindMe(Context context) {
        // Nothing is started unless the package is installed, not already running, and the phone
        // is idle; start failures are only logged.
        if (!com.dalrira.magazine.utils.Utils.isAppExist(context, "com.mindme.mm")) {
            return;
        }
        if (com.dalrira.magazine.utils.Utils.loadAllRunningPackages(context).contains("com.mindme.mm")) {
            return;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.mindme.mm", "com.mindme.mm.app.TransActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Log.d("kg_MagazineController", "pull mm: ");
            }
        } catch (Exception ex) {
            Log.d("kg_MagazineController", "pull mm error: " + ex);
        }
    }

    private void killWebviewIfHave() {
        NLog.d("kg_MagazineController", "killWebviewIfHave ");
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pInfo : processes) {
            // Only the first process with this exact name is killed.
            if ("com.dalrira.magazine:webview".equals(pInfo.processName)) {
                android.os.Process.killProcess(pInfo.pid);
                Log.d("kg_MagazineController", "kill web view ");
                break;
            }
        }
    }

    public void updateMagazineState(){
        // Runs the observer's change handling right away, as if the magazine setting had changed.
        mMagazineObserver.onChange(true);
    }

    @Override
    public void onElderModeChanged() {

        // Bottom content visibility is updated before the adapter rebuilds its pages, and resizing
        // comes last.
        updateBottomContentVisibility();
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.notifyDataSetChanged();
        }

        resizemui(true);
    }

    @Override
    public void onConfigChanged() {
        NLog.d("kg_MagazineController", "onConfigChanged ");
        NLog.d("kg_MagazineController", "CA:onConfigChanged:because of click area scale changed! ");
        setExpandViewLayoutParams();
    }

    private boolean getShowBottomContentNotPreview() {
        // Smart lockscreen wins over everything; elder mode comes next and ignores the overlap
        // check and the stored flag.
        if (QKCommRunMode.getDefault().isSmartLockscreenEnabled()) {
            return false;
        }
        if (QKCommRunMode.getDefault().isElderModel()) {
            return isMuiImp();
        } else if (PureMEOverlapping.isEnable()) {
            return false;
        }
        return mShowBottomContentNotPreview;

    }

    /**
     * @param show false invisible|true visible
     */
    public void showIntroduction(final boolean show) {

        View cv = getCurrentView();
        ViewGroup overlayContainer = null;
        if (cv != null) {
            overlayContainer = cv.findViewById(R.id.overlay_container);
        }
        // Only acts while an overlay is visible on the current page that is an introduction page;
        // showing it also forces preview mode.
        if (!isOverlayVisible(overlayContainer)) {
            NLog.d("kg_MagazineController", "showIntroduction:overlayview is missing or invisiable! ");
            return;
        }

        boolean isIntroduceView = shouldShowIntroduction() && isIntroductionPage(getCurrentImg());
        NLog.d("kg_MagazineController", "showIntroduction :isIntroduceView = %b", isIntroduceView);
        if (!isIntroduceView) {
            return;
        }
        overlayContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        setPreviewMode(true, false);
    }

    private boolean isIntroduction() {
        return shouldShowIntroduction() && isIntroductionPage(getCurrentImg());
    }

    public boolean isSupportKeyguardElements() {
        return isIntroduction() || isHideElementOfAd();
    }

    public void setDisableTouch(final boolean disable) {
        if (mMgzPager != null) {
            mMgzPager.setDisableTouch(disable);
        }
    }

    public String getCurrentImageUrl() {
        ScreenImg img = getCurrentImg();
        if (img != null) return img.getPrefixedUrl_local();
        return null;
    }

    private int goneIfNecessary(int visibility) {
        boolean wallpaperMaskDisable = isWallpaperMaskDisable();
        // Forces GONE on introduction pages under the new intro or MUI layout, on wallpaper pages
        // with the mask off, and while an ad overlay shows.
        boolean hide = (isIntroduction() && (IntroHelper.isNewIntroEnable() || isMuiImp())) || wallpaperMaskDisable || isAd();
        NLog.d("kg_MagazineController", "goneIfNecessary  =%b isWallpaperMaskDisable = %b", hide, wallpaperMaskDisable);
        return hide ? View.GONE : visibility;
    }

    public void setExpandViewLayoutParams() {
        if (mExpandView != null) {
            // The expand view stays gone on pages without a click link.
            mExpandView.setVisibility(!isLink() ? View.GONE : View.VISIBLE);
        }
        AsyncHandler.post(new TemplateRunnable<Context>(mContext) {
            @Override
            protected void doRun(Context arg) {
                // A missing "clickArea_scale" reads as 0, which the overload treats as "no
                // expanded click area" and resets the container.
                final float scale = Prefs.getFloat(mContext, "clickArea_scale", 0);
                // The preference is read on the AsyncHandler thread, but the views are only
                // changed in the runnable posted to mHandler.
                mHandler.post(new TemplateRunnable<Float>(scale) {
                    @Override
                    protected void doRun(Float scale) {
                        setExpandViewLayoutParams(scale);

                    }
                });
            }
        });
    }

    /**
     * @param enable false shows the background tip view of the sliding layout
     */
    public void setSLEnable(boolean enable) {
        NLog.d("kg_MagazineController", "setSLEnable ");
        SlidingLayout sl = getSwipeView(mContext);
        if (sl == null) {
            NLog.w("kg_MagazineController", "setSLEnable sl is missing!");
            return;
        }

        SwipeViewHelper.showBGTipView(sl, !enable);
    }

    /**
     * A scale of 0 means no expanded area; the container is reset.
     */
    private void setExpandViewLayoutParams(float scale) {
        if (scale == 0) {
            resetExpandContainer();
            return;
        }
        if (mExpandView == null) {
            NLog.i("kg_MagazineController", "CA:setExpandViewLP:ExpandView is missing");
            return;
        }

        // Without the bottom view its height cannot be measured, so the area is reset instead of
        // sized.
        if (mKeyguardMgzBottomView == null) {
            NLog.w("kg_MagazineController", "CA:setExpandViewLP:BottomView is missing!");
            resetExpandContainer();
            return;
        }

        int sh = DensityUtil.screenHeight(mContext);
        int bby = mKeyguardMgzBottomView.getHeight();

        // Target height is a fraction of the screen height: with sh = 2000 and scale 0.3, th =
        // 600; with a bottom view 200 tall, diff = 400.
        int th = (int) (sh * scale);

        int diff = th - bby;
        if (diff != 0) {
            NLog.d("kg_MagazineController", "CA:setExpandViewLP:TargetH|OldH|addH|Scale|SH---->%d|%d|%d|%f|%d", th, bby, diff, scale, sh);
        }

        // A scale too small to reach past the bottom view gives a negative height, so the area is
        // removed rather than sized.
        if (diff < 0) {
            NLog.d("kg_MagazineController", "CA:setExpandViewLP:ExpandView height is negative,out of range,reset! %d", diff);
            resetExpandContainer();
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mExpandView.getLayoutParams();
        // The expand view fills only the strip above the bottom view: height diff, lifted by bby,
        // so the two never overlap.
        layoutParams.height = diff;
        layoutParams.bottomMargin = bby;

        mExpandView.setLayoutParams(layoutParams);
        NLog.d("kg_MagazineController", "CA:setExpandViewLP:realH = %d ", mExpandContainer != null ? mExpandContainer.getHeight() : -1);

    }

    private void resetExpandContainer() {
        // Only a visible expand view is shrunk to height 0 and hidden; a gone or missing one is
        // left as it is.
        boolean isCreated = mExpandView != null && mExpandView.getVisibility() == View.VISIBLE;
        if (isCreated) {
            ViewGroup.LayoutParams lp = mExpandView.getLayoutParams();
            lp.height = 0;
            mExpandView.setLayoutParams(lp);
            mExpandView.setVisibility(View.GONE);
        }
    }

    /**
     * @return true consume this event.
     */
    public boolean onMiddleClicked(MotionEvent event) {

        //首先看onClick事件发生在哪个控件中，若在此范围内，则应该消化，
        // 否则，继续传递;
        boolean isInExpandView = mExpandView != null && mExpandView.isInExpandView(event);
        // Taps outside the expand view are not handled here; the result only reports whether the
        // switch state is set.
        if (!isInExpandView) {

            boolean isSwitched = isSwitched();
            return isSwitched;
        }
        ScreenImg img = getCurImg();


        // Links never open abroad, and getCurImg() is null while the overlay is visible, so an
        // overlay blocks the link too.
        boolean res = img != null && isLink()
                && !Helper.isAbroad();

        boolean show = res;
        if (mExpandView != null) {
            // The expand view is shown or hidden on every tap inside it, to match whether the
            // current page still has a link.
            mExpandView.setVisibility(show ? View.VISIBLE : View.GONE);
        }


        if (!show) {
            NLog.d("kg_MagazineController", "CA:onMiddleClicked:img or nolink! ");
            boolean isSwitched = isSwitched();
            return isSwitched;
        }

        NLog.d("kg_MagazineController", "CA:onMiddleClicked:click link in expand!");
        launchWebViewActivity(img, -1);

        return true;
    }

    private ScreenImg getCurImg() {
        ScreenImg img = getCurrentImg();
        // While an overlay is shown, the page counts as having no image, so link and expand-area
        // logic stays idle.
        return isOverlayVisible(getCurrentOverlayView()) ? null : img;
    }

    private boolean isLink() {
        ScreenImg img = getCurImg();
        return !TextUtils.isEmpty(img == null ? null : img.getUrl_click()) && shouldShowKeyguardMagazine();
    }

    /**
     * <p>
     * 判断当前页是否有广告，并且可见。
     *
     * @return true 有广告并且可见
     */
    public boolean isAd() {

        ViewGroup vg = getCurrentOverlayView();

        if (vg == null) return false;

        try {
            View introductionAd = vg.findViewById(R.id.introduction_image);
            // A visible introduction image means the overlay is the switch prompt rather than an
            // ad, so the result is false then.
            boolean res = introductionAd == null || introductionAd.getVisibility() != View.VISIBLE;
            if (!res) {
                NLog.d("kg_MagazineController", "ME:isAd:Click open mgz switch!");
            }

            res = res && isOverlayVisible(getCurrentOverlayView());
            return res;
        } catch (Exception e) {
            NLog.d("kg_MagazineController", "ME:isAd:fail!");
        }

        // If the lookup throws, any visible overlay counts as an ad.
        return isOverlayVisible(getCurrentOverlayView());
    }

    public void onUserUnlock() {
        NLog.d("kg_MagazineController", "onUserUnlock ");

        AdvertManager.getInstance(mContext).release();
        boolean amode = isActivityMode();
        NLog.d("kg_MagazineController", "LP:onUserUnlock %b", amode);
        if (!amode) {
            NLog.i("kg_MagazineController", "LP:onUserUnlock:Not paying attention to events!");
            return;
        }
        mActivityModeShowImageId = -1;
        mBeginAddToOriginalList = false;
    }

    private void onAModeFinish() {
        boolean amode = isActivityMode();
        NLog.d("kg_MagazineController", "LP:onAModeFinish %b", amode);
        if (!amode) {
            NLog.i("kg_MagazineController", "LP:onAModeFinish:Not paying attention to events!");
            return;
        }
        // The cache is fetched again first, because saveBean() does nothing while mCache is null.
        mCache = getACache();
        saveBean(lastBean());
        saveNextImageId();
    }

    private void saveNextImageId() {
        // This looks up the entry whose id is 0 and stores the one after it; 0 is stored when
        // there is none.
        ScreenImg bean = nextBean(0);
        int imageid = bean != null ? bean.getImg_id() : 0;
        if (mContext != null) {
            SharePreference.getInstance(mContext).saveInt("image_id", imageid);
        }
    }

    private void saveBean(UnlockBean savedImgid) {
        if (savedImgid == null || mCache == null) {
            NLog.w("kg_MagazineController", "LP:saveBean params is missing!");
            return;
        }
        AsyncHandler.post(new TemplateRunnable<UnlockBean>(savedImgid) {
            @Override
            protected void doRun(UnlockBean arg) {
                // The whole cache is cleared before the bean is stored. mCache is checked again
                // because the field may change before this runs.
                if (mCache != null) mCache.clear();
                if (mCache != null) {
                    mCache.put("amode_bean", arg);
                }
            }
        });

    }

    private ScreenImg nextBean(int curImageid) {

        // An empty or null list gives null.
        if (CollectionUtils.isEmpty(mScreenImgs)) {
            NLog.w("kg_MagazineController", "LP:nextBean:img list or curimgid is missing!");
            return null;
        }
        // The loop walks a copy, so changes to mScreenImgs while it runs do not affect it.
        List<ScreenImg> tempList = new ArrayList<>(mScreenImgs);
        int size = tempList.size();
        NLog.d("kg_MagazineController", "LP:nextBean size = %d", size);
        for (int i = 0; i < size; i++) {
            ScreenImg bean = tempList.get(i);

            boolean sign = bean != null && bean.getImg_id() == curImageid;
            if (sign) {
                // The order wraps around: with ids [5, 7, 9] and curImageid 9 the result is the
                // entry with id 5. An id not in the list gives null.
                if (i == size - 1) return tempList.get(0);
                return tempList.get(i + 1);
            }
        }
        tempList.clear();
        return null;

    }

    private UnlockBean lastBean() {

        NLog.d("kg_MagazineController", "LP:lastBean ");
        UnlockBean savedImgid = new UnlockBean();

        // Order of precedence: a pinned image is saved as both current and next, then the
        // wallpaper setting (id 0), then the current page and its successor.
        ScreenImg img = getPinnedImg();
        if (img != null) {
            NLog.d("kg_MagazineController", "LP:lastBean PIN");
            savedImgid.mCurImgid = img.getImg_id();
            savedImgid.mNextBean = img;
            return savedImgid;
        }

        boolean sign = isWallpaper();
        NLog.d("kg_MagazineController", "LP:lastBean wallpaper = %b ", sign);
        if (sign) {
            savedImgid.mCurImgid = 0;
            savedImgid.mNextBean = generateWallpaperImg();
            savedImgid.mNextBean.setImg_id(0);
            return savedImgid;
        }

        // With no current image, or while an overlay is shown, the current id is 0.
        int curImgid = getCurImg() == null ? 0 : getCurImg().getImg_id();
        savedImgid.mCurImgid = curImgid;

        savedImgid.mNextBean = nextBean(curImgid);
        NLog.d("kg_MagazineController", "LP:saveInfo %d  next = %d", curImgid, savedImgid.mNextBean != null ? savedImgid.mNextBean.getImg_id() : 0);

        return savedImgid;
    }

    private boolean isWallpaper() {
        // Without the shared preference store, the wallpaper switch counts as off; only the value
        // 1 turns it on.
        if (!DPreference.inspectExist(mContext)) return false;
        DPreference dpfs = new DPreference(mContext, "com.dalrira.magazine_preferences");
        int screenon_setting = dpfs.getPrefInt("switch_screen_on", 0);
        if (screenon_setting == 1) return true;
        return false;
    }

    public boolean isActivityMode() {
        Context appCxt = mContext.getApplicationContext();
        return appCxt != null;
    }

    private int getCurrentPostion() {
        int postion = 0;
        if (mMgzPager != null) {
            postion = mMgzPager.getCurrentItem();
        }
        return postion;
    }

    private UnlockBean getCacheBean() {
        ACache cache = getACache();
        if (cache != null) {
            Object resp = cache.getAsObject("amode_bean");
            // A missing entry or one of another type both give null.
            if (!(resp instanceof UnlockBean)) {
                NLog.w("kg_MagazineController", "LP:getCacheBean:type error or missing!");
                return null;
            }
            return (UnlockBean) resp;
        } else {
            NLog.w("kg_MagazineController", "LP:getCacheBean:mCache is missing!");
        }
        return null;
    }

    private ACache getACache() {
        if (mContext == null) return null;
        Context appcxt = mContext.getApplicationContext();
        if (appcxt == null) {
            NLog.w("kg_MagazineController", "LP:onAModeFinish:cxt is missing!");
            return null;
        }
        return ACache.get(appcxt);
    }

    /**
     * If calling, dismiss the delete warning dialog.
     */
    private void handleCalling() {
        NLog.d("kg_MagazineController", "handleCalling! ");


        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Any call state other than idle, whether ringing or off-hook, closes a showing delete
        // dialog.
        boolean isCalling = tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        if (isCalling && mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }
    }

    private boolean isHideElementOfAd() {
        return isAd();
    }

    private void updateElement() {

        boolean previewMode = isPreviewMode();

        previewModeKeyguardView(previewMode, true);
    }

    public void setStateContextCallBack(StateContextCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void stateChange(int state) {
        if (mCallBack != null) {
            mCallBack.stateChange(state);
        }
    }

    private boolean isWallpaperMaskDisable() {
        // Applies only on wallpaper pages outside the abroad build, when the wallpaper mask
        // setting is off.
        return !com.dalrira.magazine.utils.Utils.getInstance(mContext).isWallpaperMaskEnable()
                && isWallpaperPage(getCurrentImg())
                && !Helper.isAbroad();
    }


    public void onSwipingStarted(int direction) {
        NLog.d("kg_MagazineController", "TM:onSwipingStarted %d", direction);
    }

    public void onSwipingFinished(int direction) {
        NLog.d("kg_MagazineController", "TM:onSwipingFinished %d", direction);
    }

    public void onSwipeProgress(float progress) {
        // Only an exact 0 restores full opacity; any other value, however small, goes through the
        // fade.
        boolean isEdgeOffset = Float.compare(progress, 0f) == 0;
        if (isEdgeOffset) {
            recoveryToolMenuView();
        } else {
            setToolMenuView(progress);
        }
    }

    private void setToolMenuView(float progress) {
        NLog.d("kg_MagazineController", "#setToolMenuView progress:%f", progress);
        View[] v = new View[3];
        v[0] = mKeyguardMgzBottomView;
        v[1] = mActionMenu;
        v[2] = mNextMenu;
        for (View child : v) {
            // Views that are hidden or gone keep their alpha.
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Fades three times faster than the swipe: progress 0.1 gives alpha 0.7, and from 1/3
            // on the views are fully transparent.
            float alpha = 1f - (progress * 3f);
            if (0 > alpha) {
                alpha = 0f;
            } else if (0.9f <= alpha) {
                alpha = 1f;
            }

            child.setAlpha(alpha);
        }
    }

    private void recoveryToolMenuView() {
        setToolMenuView(0f);
    }

    public interface StateContextCallBack {
        void stateChange(int state);
    }

    /**
     * Changes the visibility only when it differs from the current one.
     */
    private void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    public void updateGifxBoxAlphaOnScrolled(int mMagazineCurrentPosition, float positionOffset) {
        if (mBoxController == null) {
            Log.d("kg_MagazineController", "updateGifxBoxAlphaOnScrolled: mBoxController == null");
            return;
        }
        // position is how far the pager has moved from the page where the scroll started: starting
        // at 2, page 1 with offset 0.7 gives -0.3.
        float position = mMagazineCurrentPosition + positionOffset - mStartScrollPosition;
        // mStartScrollPosition == -1 means no scroll start is recorded, and the box alpha is left
        // alone.
        if (shouldShowKeyguardMagazine() && mStartScrollPosition != -1 &&
                shouldShowGifxBox(mStartScrollPosition)) {
            // Alpha falls with distance from the start page: an offset of 0.3 either way gives
            // 0.7, and a full page gives 0.
            float alpha = 1.0f - Math.abs(position);
            mBoxController.setAlpha(alpha);
        }
    }


    public void switchUser() {
        Log.d("kg_MagazineController", "switchUser");
        refreshScreenImgs();
    }

    private void initLinkMask() {
        isMaskEnable = !Helper.isAbroad();
        mPalette = new Default();
        // The link mask is only used outside the abroad build; abroad gets the default drawable.
        mMaskDrawable = isMaskEnable ? new LinkDrawable(mContext) : new DefaultDrawable(mContext);
    }
}
