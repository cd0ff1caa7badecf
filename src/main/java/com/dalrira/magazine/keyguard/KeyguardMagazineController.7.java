package com.dalrira.magazine.keyguard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.batch.Client;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.delete.PushHelper;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.BoxController;
import com.dalrira.magazine.keyguard.source.UserLogDataSource;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.keyguard.tools.ToolMenuHelper;
import com.dalrira.magazine.keyguard.tools.flashlight.FlashlightControllerImpl;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.utils.CheckNetwork;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyguardMagazineController implements IRequestResponse,
        MagazineVisibilityReporter.Callback, IOuterEvent {
    private static final String TAG = "kg_MagazineController";
    public Context mContext;
    private IMagazine mMagazine;

    private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
    private ExchangeManager mExchangeManager;

    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;

    private boolean mExchangeOpenStatus = false;

    private int mCurrentUserId;
    private boolean mPreviewMode = false;

    private boolean mMagazineVisible = false;
    private boolean mExchangeMagazine = false;
    private QKAlertDialog mDeleteWarningDialog;

    private ReportUtils mStatUtils;


    private Client mClient;


    private boolean mHaveNotification;
    private long mShowTime;
    private int mBrowseMagazinNums;


    @Nullable
    private View mMgzBottomScrimView;

    private MagazineContextMenuView mMgzContextMenuView;
    private Context mSysUIContext;

    @Nullable
    private StateContext mKeyguardStateContext;

    /**
     * A dialog still showing from an earlier call is closed before the new one replaces it.
     * Confirming it deletes the current image.
     */
    private QKAlertDialog getDeleteWarningDialog() {
        if (mDeleteWarningDialog != null && mDeleteWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDeleteWarningDialog);
        }
        QKAlertDialog dialog = new QKAlertDialog.Builder(mContext, 5)
                .setTitle(R.string.magazine_delete_warning_title)
                .setMessage(R.string.magazine_delete_warning_content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteCurrentImpl();
                    }
                }).create();
        if (!(mContext instanceof Activity)) {
            // 2009: keyguard dialog window type
            dialog.getWindow().setType(CommonUtil.getWindowType(mContext, 2009));
        }
        mDeleteWarningDialog = dialog;
        return mDeleteWarningDialog;
    }

    public void doExchange() {
        Log.v(TAG, "doExchange");
        if (mStatUtils != null) {
            mStatUtils.onEvent("exchange");
        }
        // Wi-Fi downloads straight away. Mobile data downloads only when the warning was
        // remembered, and otherwise asks first. With no network, the user only gets a toast.
        if (CommonUtil.isNetworkConnected(mContext)) {
            if (CommonUtil.isWifiConnected(mContext)) {
                mExchangeManager.startDownload(true);
            } else if (MagazinePref.getBoolean(mContext, "data_warning_remember", false)) {
                mExchangeManager.startDownload(false);
            } else {
                getDataWarningDialog().show();
            }
        } else {
            showToast(R.string.magazine_datanet_disconnect_toast);
        }
    }

    public void onRefreshExchange(boolean complete) {
        Log.d(TAG, "onRefreshExchange complete:" + complete);
        mExchangeMagazine = true;
        MagazinePref.putString(mContext, "magazine_update_type", "exchange");
        refreshScreenImgs();
        // The saved update time and the next schedule use the same timestamp.
        long now = System.currentTimeMillis();
        MagazinePref.putLong(mContext, "last_update_time", now);
        scheduleNextUpdate(now);
        if (complete) {
            showToast(R.string.magazine_exchange_complete_toast);
        }
    }

    public void onUpdateExchangeFailed(String msg) {
        ToastUtil.showOnLockScreen(mContext, msg);
    }

    public void setExchangeOpenStatus(boolean open) {
        Log.d(TAG, "setExchangeOpenStatus open:" + open);
        mExchangeOpenStatus = open;
        updateExchangeVisibility();
    }

    private void updateExchangeVisibility() {
        boolean showKeyguardMagazine = shouldShowKeyguardMagazine();
        boolean visible = showKeyguardMagazine && mMagazineVisible && mExchangeOpenStatus;
        Log.d(TAG, "updateExchangeVisibility showKeyguardMagazine:" + showKeyguardMagazine
                + " mMagazineVisible=" + mMagazineVisible
                + " mExchangeOpenStatus=" + mExchangeOpenStatus
                + " visible=" + visible);
    }

    /**
     * Enabled only on Android Go, and only when the custom preference does not hide the button.
     */
    public boolean isNextBtnEnable() {
        return QKCommRunMode.getDefault().isAndroidGo()
                && !com.dalrira.magazine.utils.Utils.getInstance(mContext)
                .isCustomPrefrence("pref_hide_magazine_next_button");
    }

    private void showToast(int resId) {
        ToastUtil.showToast(mContext, mContext.getString(resId));
    }

    /**
     * The paging touch slop is reloaded because a configuration change can change the screen
     * density it scales with.
     */
    public void onConfigurationChanged() {
        loadDimens();
        if (shouldShowIntroduction()) {
            updateViewPagerChildren();
        }
    }

    protected void loadDimens() {
        mTouchSlop = ViewConfiguration.get(mContext).getScaledPagingTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        boolean handled = false;
        boolean isClick = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = x;
                mInitialTouchY = y;
                break;
            // A click is an up event within the touch slop of the last down on both axes. For
            // example, with a slop of 16 px, a 10 px drift still counts and a 20 px drift does
            // not.
            case MotionEvent.ACTION_UP:
                isClick = Math.abs(x - mInitialTouchX) <= mTouchSlop
                        && Math.abs(y - mInitialTouchY) <= mTouchSlop;
                break;
            default:
                break;
        }
        if (isClick) {
            // a click is replayed as a down event followed by the original up event
            MotionEvent downEvent = MotionEvent.obtain(event);
            downEvent.setAction(MotionEvent.ACTION_DOWN);
            if (isOverlayVisible(getCurrentOverlayView())) {
                Log.d(TAG, "onTouchEvent dispatch to overlayView");
                ViewGroup closeOverlay = (ViewGroup) getCloseOverlay();
                if (closeOverlay != null) {
                    closeOverlay.dispatchTouchEvent(downEvent);
                }
                handled = closeOverlay != null && closeOverlay.dispatchTouchEvent(event);
                reportAd();
            } else {
                getCurrentImg();
                handled = false;
            }
            // When the point is in the pager click area, the pager's result replaces the overlay's
            // result.
            if (mMgzPager != null && isInViewPagerClickArea((int) event.getRawX(), (int) event.getRawY())) {
                mMgzPager.dispatchTouchEvent(downEvent);
                handled = mMgzPager.dispatchTouchEvent(event);
                NLog.d(TAG, "handle:%b", handled);
            }
            downEvent.recycle();
        }
        return handled;
    }

    /**
     * With no pager, the click is reported with position -1. With no overlay, nothing is reported.
     */
    public void reportAd(Boolean... args) {
        NLog.d(TAG, "reportAd ");
        ViewGroup overlayView = getCurrentOverlayView();
        if (overlayView == null) {
            return;
        }
        AdvertManager advertManager = AdvertManager.getInstance(mContext);
        View adView = overlayView.getChildAt(0);
        // The ad view is taken to be the overlay's first child.
        advertManager.reportClick(adView, mMgzPager != null ? mMgzPager.getCurrentItem() : -1, args);
    }

    /**
     * Changing the user reloads the image list.
     */
    public void setCurrentUser(int newUserId) {
        Log.d(TAG, "setCurrentUser newUserId:" + newUserId);
        mCurrentUserId = newUserId;
        refreshScreenImgs();
    }

    private void showContextMenu(boolean animate) {
        if (!animate) {
            // Cancelling first stops a hide that is still running from later setting the menu
            // INVISIBLE through its end action.
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.VISIBLE);
            mMgzContextMenuView.setAlpha(1f);
            mMgzContextMenuView.setTranslationY(0);
        } else {
            final int translateY = mMgzContextMenuView.getHeight();
            animateShowTranslateY(mMgzContextMenuView, translateY);
        }
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, false, animate);
        }
        mKeyguardMgzBottomView.setBottomDividerVisible(true);
    }

    private void hideContextMenu(boolean animate) {
        Log.d(TAG, "hideContextMenu");
        if (!animate) {
            mMgzContextMenuView.animate().cancel();
            mMgzContextMenuView.setVisibility(View.INVISIBLE);
        } else {
            final int translateY = mMgzContextMenuView.getHeight();
            animateHideTranslateY(mMgzContextMenuView, translateY);
        }
        if (mMagazine != null) {
            mMagazine.bottomViewEnable(this, true, animate);
        }
        mKeyguardMgzBottomView.setBottomDividerVisible(false);
    }

    /**
     * The view fades in from fully transparent and slides up from its own height offset over 320
     * ms. withEndAction(null) keeps a hide's INVISIBLE end action from running at the end of this
     * show.
     */
    private void animateShowTranslateY(final View view, float translateY) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(translateY);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .translationY(0)
                .setDuration(320)
                .setInterpolator(Interpolators.LINEAR_OUT_SLOW_IN)
                .setStartDelay(0)
                .withEndAction(null);
    }

    /**
     * The view stays VISIBLE until the fade ends, and becomes INVISIBLE only if the animation is
     * not cancelled.
     */
    private void animateHideTranslateY(final View view, float translateY) {
        view.animate().cancel();
        view.animate()
                .alpha(0f)
                .translationY(translateY)
                .setDuration(320)
                .setStartDelay(0)
                .setInterpolator(Interpolators.FAST_OUT_LINEAR_IN)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    public void onQsExpansionChanged(float qsExpansionFraction) {
        if (mMgzBottomScrimView != null) {
            // The expansion fraction maps inversely to alpha. For example, 0.25 expanded gives
            // 0.75 alpha.
            mMgzBottomScrimView.setAlpha(1f - qsExpansionFraction);
        }
    }

    public void setQsExpanded(boolean expanded) {
        Log.d(TAG, "setQsExpanded expanded:" + expanded);
        if (mKeyguardMgzBottomView != null) {
            mKeyguardMgzBottomView.setQsExpanded(expanded);
        }
        if (mMgzContextMenuView != null) {
            mMgzContextMenuView.setQsExpanded(expanded);
        }
    }


    /**
     * A visible tools menu tests the current view, and any other visibility tests the context
     * view. Without a bottom view or tools menu, the result is false.
     */
    public boolean isInViewPagerClickArea(int x, int y) {
        if (mKeyguardMgzBottomView != null) {
            if (mKeyguardMgzBottomView.getToolsMenuView() != null) {
                if (mKeyguardMgzBottomView.getToolsMenuView().getVisibility() == View.VISIBLE) {
                    return mKeyguardMgzBottomView.isInCurrentView(x, y);
                } else if (mKeyguardMgzBottomView.getToolsMenuView().getVisibility() != View.VISIBLE) {
                    return mKeyguardMgzBottomView.isInContextView(x, y);
                }

            }
        }
        return false;
    }


    private MagazinePagerAdapter mMgzPagerAdapter;
    private MagazineViewPager mMgzPager;
    private final ContentObserver mMagazineObserver;
    private int mTouchSlop;
    private float mInitialTouchX;
    private float mInitialTouchY;
    private int mStatusBarState;

    public void setStatusBarState(int state) {
        NLog.d(TAG, "setStatusBarState %d ", state);
        mStatusBarState = state;
        updateBottomContentVisibility();
    }

    /**
     * A pager that is not visible hides the bottom content with GONE. State 2 only makes it
     * INVISIBLE, and any other state leaves it unchanged.
     */
    private void updateBottomContentVisibility() {
        if (mKeyguardMgzBottomView == null) {
            return;
        }
        if (mMgzPager.getVisibility() != View.VISIBLE) {
            mKeyguardMgzBottomView.setContentVisibility(View.GONE);
            return;
        }
        if (mStatusBarState == 2) {
            mKeyguardMgzBottomView.setContentVisibility(View.INVISIBLE);
        }
    }

    private Set<String> mQueue;

    private void batchDownload(ScreenImg bean) throws RemoteException {
        if (mQueue == null) {
            NLog.d(TAG, "batch:batchDownload:queue is missing! ");
            return;
        }
        int osize = mQueue.size();
        NLog.d(TAG, "batch:batchDownload:osize = %d", osize);
        if (osize > 4) {
            String imgId = "";
            if (bean != null) {
                imgId = bean.getImageId();
            }
            // A null bean or an empty image id leaves the queue unchanged and starts nothing.
            boolean isContains = !TextUtils.isEmpty(imgId) && mQueue.contains(imgId);
            if (!isContains) {
                return;
            }
            mQueue.remove(imgId);
            // With more than 4 ids queued, only a displayed image whose id is still queued shrinks
            // the queue, and a download starts only when it drops to exactly 4. For example, 6
            // queued ids need two matching images: 6 to 5 starts nothing, 5 to 4 starts a
            // download. With 4 or fewer queued, every call tries to download.
            if (mQueue.size() == 4) {
                download();
            }
        } else {
            download();
        }
    }

    /**
     * Returns false without touching the client queue while a download is running. Otherwise it
     * clears the queue before starting. The status is only logged.
     */
    private boolean download() throws RemoteException {
        int status = mClient.getDownloadSatus();
        boolean isDownloadOK = mClient.isDownloading();
        NLog.d(TAG, "batch:begin download:status = %d isDownloading= %b", status, isDownloadOK);
        if (isDownloadOK) {
            return false;
        }
        mClient.clearQueue();
        mClient.startDownload();
        return true;
    }

    @Override
    public void onStartDisplay(ScreenImg img) {
        // Exposure counts as valid in preview mode, or when no notification is present.
        img.setExposure(mPreviewMode || !mHaveNotification);
        AdvertManager.getInstance(mContext).onStartDisplay(img);
    }

    @Override
    public void onResponse(Bundle args) {
        // A missing "status" entry counts as a failure. A batch only restarts from the current
        // image after a success that happens while scenes are enabled.
        if (args == null) {
            return;
        }
        boolean success = args.getBoolean("status", false);
        boolean isScenesEnable = isScenesEnable();
        NLog.d(TAG, "batch:onResponse %b isScenesEnable %b", success, isScenesEnable);

        if (success && isScenesEnable()) {
            mClient.clearQueue();
            batch(getCurrentImg());
        }
    }

    /**
     * True in activity mode, or when the top component is not from this app's package. A null top
     * component counts as not this app. A null context always gives false.
     */
    private boolean isScenesEnable() {
        if (mContext == null) {
            return false;
        }
        ComponentName topComponentName = com.dalrira.magazine.utils.Utils.getTopComponentName(mContext);
        boolean isMgz = false;
        if (topComponentName != null && topComponentName.getPackageName().equals("com.dalrira.magazine")) {
            isMgz = true;
        }
        NLog.d(TAG, "isScenesEnable:isMgz=%b", isMgz);
        return isActivityMode() || !isMgz;
    }

    private void batch(ScreenImg bean) {
        if (!isNetAvailable()) {
            NLog.w(TAG, "batch:network is off!");
            return;
        }
        try {
            batchDownload(bean);
        } catch (RemoteException e) {
            NLog.w(TAG, "batch:start or stop service fail!");
            mClient.bindService(mContext);
        }
    }

    private boolean isNetAvailable() {
        return MobileDataWarning.getInstance(mContext).allowUseNetWork() && CheckNetwork.checkNetworkStatus(mContext);
    }

    @Override
    public void onStopDisplay(ScreenImg img, long displayDuration) {
        // The zone, language and country value must be initialised here, before getZoneLangCountry
        // is read below.
        com.dalrira.magazine.utils.Utils.getInstance(mContext).initZoneLangCountry(mContext);
        // Left and right swipes only add to the browse count. Any other show type reports the
        // count, raised to at least 1, and restarts it at 1. For example, starting from 0, a left
        // swipe and a right swipe give 2, and the next stop of another type reports 2.
        String showType = img.getShowType();
        if ("left".equals(showType) || "right".equals(showType)) {
            mBrowseMagazinNums++;
        } else {
            if (mBrowseMagazinNums < 1) {
                mBrowseMagazinNums = 1;
            }
            if (mStatUtils != null) {
                mStatUtils.onEvent("browse_num", mBrowseMagazinNums);
            }
            mBrowseMagazinNums = 1;
        }

        mShowTime += displayDuration;
        Map<String, String> params = new HashMap<>(16);
        String title = img.getTitle();
        params.put("title", title == null ? "" : title);
        params.put("sid", String.valueOf(img.getSid()));
        params.put("show_type", showType);
        params.put("network_type", CommonUtil.getNetType(mContext));
        params.put("image_id", String.valueOf(img.getImg_id()));
        params.put("exposure_effect", img.isExposure() ? "valid" : "invalid");
        params.put("type_id", String.valueOf(img.getType_id()));
        params.put("well_chosen", img.getPretty() == 1 ? "y" : "n");
        params.put("zone0_zone1_lang_country", com.dalrira.magazine.utils.Utils.getInstance(mContext).getZoneLangCountry());
        params.put("daily_id", String.valueOf(img.getDaily_id()));
        params.put("version_code", String.valueOf(56));
        // mMgzPager must be set by the time a display stops, because it is read here without a
        // null check.
        params.put("position", String.valueOf(mMgzPager.getCurrentItem()));
        params.put("phone_channel", Settings.getChanel());
        params.put("phone_model", PushHelper.getModel());
        params.put("content_type", TextUtils.isEmpty(img.getNative_data()) ? "h5" : "native");
        NLog.d(TAG, "MagazineVisibilityReporter onStopDisplay " + params.toString());
        if (mStatUtils != null) {
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent(
                    "show", MagazineKeyguardHelper.isActivityMode(mContext)), params);
        }

        UserLogDataSource.getInstance().logBehaviour(mSysUIContext, img, "pv");
        UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, img, Constants.ACTION_PV);
        // Resetting the show type makes a later stop without a fresh type count as a non-swipe and
        // report the count.
        img.setShowType("unknown");
    }

    public void destory() {
        Log.d(TAG, "destory");

        // The download is stopped before the service is unbound, while the binding still exists.
        if (mClient != null) {
            try {
                mClient.stopDownload();
            } catch (RemoteException e) {
                NLog.w(TAG, "batch:stop download:%s", e.getMessage());
            }
            mClient.unBindService(mContext);
            mClient.clearQueue();
        }
        onAModeFinish();

        if (mScreenImgs != null) {
            mScreenImgs.clear();
        }
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.setImageList(null);
        }
        if (mDisplayedImgs != null) {
            mDisplayedImgs.clear();
        }
        freeResource();
        updateMagazineVisibility(false);
        AutoUpdateJobService.cancelMgz(mContext);
        unregisterReceiver();
        setPreviewMode(false, false);
        mContext.getContentResolver().unregisterContentObserver(mMagazineObserver);

        if (FlashlightControllerImpl.gConstruct) {
            FlashlightControllerImpl.getInstance(mContext).destroy();
        } else {
            Log.d(TAG, "destroy FlashlightControllerImpl.gConstruct is false");
        }
        ToolMenuHelper.release();
        mKeyguardStateContext = null;
        // The shared StateContext is released only in activity mode.
        if (isActivityMode()) {
            NLog.d(TAG, "destroy isAct");
            StateContext.release();
        } else {
            NLog.d(TAG, "destroy isAct not");
        }
        mLoadADCallback = null;
    }

    /**
     * Returns the adapter's real count, or 0 when there is no adapter.
     */
    public int getMagazineCount() {
        if (mMgzPagerAdapter != null) {
            return mMgzPagerAdapter.getRealCount();
        }
        return 0;
    }

    public ActivityManager.RunningTaskInfo getTopMostTask(Context context) {
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single topmost task is requested. The method returns null when none is
        // reported.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            return tasks.get(0);
        }
        return null;
    }


    private List<ScreenImg> mDisplayedImgs;
    private BoxController mBoxController;
    private AdvertManager.LoadAdCallback mLoadADCallback;
    private int mGiftBoxRate;

    /**
     * True only for a nonzero position that is a multiple of mGiftBoxRate. With a rate of 5,
     * positions 5 and 10 show the box, while 0 and 7 do not. Position 0 returns before the modulo,
     * but any other position needs mGiftBoxRate to be nonzero or the modulo throws
     * ArithmeticException.
     */
    private boolean shouldShowGifxBox(int position) {
        return !(position == 0) && !(position % mGiftBoxRate != 0);
    }

    public void updateGiftBoxVisibleOnSelected(int position) {
        if (mBoxController == null) {
            Log.d(TAG, "updateGiftBoxVisible: mBoxController == null");
            return;
        }

        // The box is either fully opaque or fully transparent. There is no partial alpha.
        float alpha = 0.f;
        if (shouldShowGifxBox(position)) {
            alpha = 1.f;
        }
        mBoxController.setAlpha(alpha);
    }

}
