package com.dalrira.magazine.keyguard;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import androidx.annotation.Nullable;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.widget.QkCheckBox;
import com.dalrira.magazine.Interpolators;
import com.dalrira.magazine.R;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.share.ShareUI;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.keyguard.source.UserLogDataSource;
import com.dalrira.magazine.keyguard.state.StateContext;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.report.AdvertReportUtil;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.upgrade.UpgradeManager;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ReflectUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Drives the lock screen magazine: pager content, context menu actions, bottom view and preview
 * mode. It launches activities through LockscreenInterface and reports user actions to statistics
 * and user logs.
 */
public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback, IOuterEvent {

    public Context mContext;
    private Context mSysUIContext;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    @Nullable
    private View mMgzBottomScrimView;
    private ReportUtils mStatUtils;
    private QKAlertDialog mDataWarningDialog;
    private ExchangeManager mExchangeManager;
    private ShareUI mShareUI;

    private MagazineViewPager mMgzPager;

    /**
     * Backs the pager. Deletes remove from it by the pager's current index.
     */
    private List<ScreenImg> mScreenImgs = new ArrayList<>();
    private MagazinePagerAdapter mMgzPagerAdapter;
    private ScreenImg mWallpaperImg;
    private MagazineContextMenuView mMgzContextMenuView;
    private SystemUIHook mSystemUIHook;

    public LockscreenInterface mLockscreenInterface;

    @Nullable
    private StateContext mKeyguardStateContext;

    private boolean mPreviewMode = false;

    private final Executor mExecutor;
    private int mMagazinePinned;
    private IMagazine mMagazine;

    public boolean onBackPressed(boolean hadViewDismiss) {
        // Back is consumed only when a state context exists and handles it.
        return mKeyguardStateContext != null && mKeyguardStateContext.handleClick();
    }

    public boolean setPreviewMode(boolean isPreviewMode, boolean needSetContentLock) {
        return setPreviewMode(isPreviewMode, needSetContentLock, false);
    }

    private boolean setPreviewMode(boolean isPreviewMode, boolean needSetContentLock, boolean mustChange) {
        // mustChange pushes the state to mMagazine even when it is unchanged. The field is updated
        // even when mMagazine is null. True is returned only when mMagazine was called.
        if (isPreviewMode != mPreviewMode || mustChange) {
            Log.d("kg_MagazineController", "setPreviewMode previewMode:" + isPreviewMode);
            mPreviewMode = isPreviewMode;
            if (mMagazine != null) {
                mMagazine.setPreviewMode(this, isPreviewMode, needSetContentLock, mustChange);
                return true;
            }
        } else {
            Log.d("kg_MagazineController", "setPreviewMode not changed");
        }
        return false;
    }

    public void setPreviewModeWithOld(boolean isPreviewMode, boolean needSetContentLock, boolean mustChange) {
        previewModeImpl(isPreviewMode, needSetContentLock);
        updateKeyguardBottomColor();
        SystemUIHook.getInstance().cancelFaceLock(mPreviewMode);
    }

    private void setKeyguardViewVisibility(final View view, boolean isPreviewMode) {
        if (view == null) return;
        if (isPreviewMode) {
            // Cancel first so an earlier animation cannot fight this fade. After 320 ms the view
            // becomes INVISIBLE, so it no longer draws.
            view.animate().cancel();
            view.animate().alpha(0f)
                    .setStartDelay(0)
                    .setDuration(320L)
                    .setInterpolator(Interpolators.ALPHA_OUT)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            showAllIfNecessary(view);
        }
    }

    private void showAllIfNecessary(View view) {
        if (view == null) return;
        // When this is true the view stays INVISIBLE, but alpha is still reset to 1 for a later
        // show.
        boolean isThreeD = isSupportKeyguardElements();
        if (isThreeD) {
            NLog.d("kg_MagazineController", "showAllIfNecessary:current view hide keyguard elements!");
        }
        // Cancelling drops a pending fade-out end action, which would otherwise set the view
        // INVISIBLE after it has been shown here.
        view.animate().cancel();
        view.setVisibility(isThreeD ? View.INVISIBLE : View.VISIBLE);
        view.setAlpha(1f);
    }


    private void updateContextMenuView(ScreenImg img) {
        if (img == null) {
            return;
        }
        if (img.isWallpaper()) {
            mMgzContextMenuView.hideFavoriteView();
            mMgzContextMenuView.hideDeleteView();
        } else {
            mMgzContextMenuView.showFavoriteView();
            mMgzContextMenuView.showDeleteView();
        }
        mMgzContextMenuView.hideShareView();
        // The pin entry is hidden when this utility asks to hide the screen-off switch.
        boolean isHideSwitchLocker = com.dalrira.magazine.utils.Utils.getInstance(mContext).hideSwitchScreenOffForAndroidGo();
        if (isHideSwitchLocker) {
            mMgzContextMenuView.hidePinView();
        } else {
            mMgzContextMenuView.showPinView();
        }
        // Values other than 1 are passed as 0, so the menu only ever sees 0 or 1.
        mMgzContextMenuView.setIsCollect(img.getIs_collection() == 1 ? 1 : 0);
        mMgzContextMenuView.setIsPinned(img.getIsResident() == 1 ? 1 : 0);
        if (UpgradeManager.getInstance().checkHasUpgrade(mContext)) {
            mMgzContextMenuView.showUpgradeView();
        } else {
            mMgzContextMenuView.hideUpgradeView();
        }
    }

    private void updateBottomContent(ScreenImg img, boolean isPreview) {
        if (mKeyguardMgzBottomView == null) {
            return;
        }
        // In preview, the bottom view gets the image only when it carries an insert ad. Otherwise
        // it is cleared with null.
        if (isPreview) {
            if (img != null && img.getInsertAd() != null) {
                mKeyguardMgzBottomView.setImg(img);
                mKeyguardMgzBottomView.updateAdData(img.getInsertAd().getTitle(),
                        img.getInsertAd().getDesc(),
                        img.getInsertAd().getBtnText());
            } else {
                mKeyguardMgzBottomView.setImg(null);
            }
        } else {
            mKeyguardMgzBottomView.setImg(img);
        }
        // Keep the bottom scrim's visibility in line with the bottom content.
        if (getShowBottomContentNotPreview()) {
            if (mMgzBottomScrimView != null) {
                mMgzBottomScrimView.setVisibility(goneIfNecessary(
                        mKeyguardMgzBottomView.getContainerView().getVisibility()));
            }
        }
    }

    public void launchSubscription() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.SubscriptionTypeActivity"));
        mLockscreenInterface.startActivityDismissingKeyguard(intent);
        if (mStatUtils != null) {
            mStatUtils.onEvent("click_subscription");
        }
    }

    public void startMgzSetting() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.activity.MagazineSettingActivity"));
        mLockscreenInterface.startActivityDismissingKeyguard(intent);
        ReportUtils.getInstance(mContext).onEvent("magazine_click_settings", 1);
    }

    public void startMgzToolsApp(Intent intent, boolean dismissKeyguard) {
        if (null == intent) {
            return;
        }
        boolean result = false;
        // result starts false, so the test is exactly dismissKeyguard. True goes through
        // launchActivity; false goes through startActivityDismissingKeyguard.
        if ((result |= dismissKeyguard)) {
            mLockscreenInterface.launchActivity(intent);
        } else {
            mLockscreenInterface.startActivityDismissingKeyguard(intent);
        }
    }

    public void startMgzToolsRunable(Runnable runnable) {
        mLockscreenInterface.startRunnableDismissingKeyguard(runnable);
    }

    public void launchWebViewActivity(ScreenImg screenImg, int tagIndex, Boolean... pullDown) {
        if (screenImg == null) {
            NLog.d("kg_MagazineController", "launchWebViewActivity getCurrentImg");
            screenImg = getCurrentImg();
        }
        if (screenImg == null) {
            return;
        }
        if (!CommonUtil.isNetworkConnected(mContext)) {
            showToast(R.string.magazine_datanet_disconnect_toast);
            return;
        }
        // With no pullDown argument, or an empty one, the click counts as a plain link click, not
        // a pull-down.
        boolean reportFromPullDown = pullDown != null && pullDown.length != 0 ? pullDown[0] : false;
        int sid = screenImg.getSid();
        int imgId = screenImg.getImg_id();
        String url = screenImg.getUrl_click();
        NLog.d("kg_MagazineController", "launchWebViewActivity url %s,\n from pulldown =%b", url, reportFromPullDown);
        final Intent intent = new Intent();
        // Precedence is deeplink, then native_data, then the web view activity. The extras below
        // are added in every branch. The deeplink intent has no component, so the system resolves
        // it.
        if (!TextUtils.isEmpty(screenImg.getDeeplinkUrl())) {
            NLog.d("kg_MagazineController", "launchWebViewActivity, has deeplink url:%s", screenImg.getDeeplinkUrl());
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(screenImg.getDeeplinkUrl())).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (!TextUtils.isEmpty(screenImg.getNative_data())) {
            intent.setComponent(new ComponentName("com.dalrira.magazine",
                    "com.dalrira.magazine.activity.MagazineNativeActivity"));
            NLog.d("kg_MagazineController", "native_data = " + screenImg.getNative_data());
            intent.putExtra("native_data", screenImg.getNative_data());
            intent.putExtra("sid", screenImg.getSid());
        } else {
            intent.setComponent(new ComponentName("com.dalrira.magazine",
                    "com.dalrira.magazine.ShowWebViewActivity"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).
                putExtra("url", url).
                putExtra("img_id", String.valueOf(imgId)).
                putExtra("sid", sid).
                putExtra("secure", true).
                putExtra("tag", "mgz").
                putExtra("from_action", reportFromPullDown ? "pulldown" : "link").
                putExtra("from_activity", isActivityMode()).
                putExtra("title", screenImg.getTitle()).
                putExtra("type_id", screenImg.getType_id()).
                putExtra("daily_id", screenImg.getDaily_id()).
                putExtra("well_chosen", screenImg.getPretty() == 1 ? "y" : "n").
                putExtra("source", screenImg.getSource()).
                putExtra("content_time", screenImg.getContent_time());
        // Launched through launchActivity, not the dismissing-keyguard path used by the settings
        // and subscription entries.
        mLockscreenInterface.launchActivity(intent);
        try {
            // Only for pull-down launches on Marshmallow and later: face recognition is cancelled
            // through reflection unless it already is. Any reflection failure is only logged, so
            // logging and reporting still happen.
            if (DeviceUtil.isMarshmallowApi() && reportFromPullDown) {
                boolean isFaceRecogCancel = false;
                ReflectUtils faceUnlockManagerReflect = null;
                if(mSystemUIHook != null){
                    faceUnlockManagerReflect = mSystemUIHook.getFaceUnlockManagerReflect();
                }
                if (faceUnlockManagerReflect != null) {
                    isFaceRecogCancel = (Boolean) faceUnlockManagerReflect.field("isFaceRecogCancel").get();
                    Log.d("kg_MagazineController", "launchWebViewActivity isFaceRecogCancel = " + isFaceRecogCancel);
                    if (!isFaceRecogCancel) {
                        faceUnlockManagerReflect.method("setFaceRecogCancel", true, false, false, 1);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("kg_MagazineController", "reflect setFaceRecogCancel wrong " + e.toString());
        }
        UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "click");
        UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_CLICK);
        // User logs above are recorded even when no ReportUtils is set; only the stat event needs
        // it.
        if (null == this.mStatUtils) {
            return;
        }
        HashMap<String, String> mMap = new HashMap<>(11);
        mMap.put("sid", String.valueOf(sid));
        mMap.put("image_id", String.valueOf(imgId));
        mMap.put("click_type", reportFromPullDown ? "slip" : "click");
        mMap.put("title", screenImg.getTitle());
        mMap.put("type_id", String.valueOf(screenImg.getType_id()));
        mMap.put("daily_id", String.valueOf(screenImg.getDaily_id()));
        mMap.put("well_chosen", screenImg.getPretty() == 1 ? "y" : "n");
        mMap.put("zone0_zone1_lang_country", com.dalrira.magazine.utils.Utils.getInstance(mContext).getZoneLangCountry());
        mMap.put("position", String.valueOf(mMgzPager.getCurrentItem()));
        mMap.put("content_type", TextUtils.isEmpty(screenImg.getNative_data()) ? "h5" : "native");
        // A negative tagIndex means the link itself was clicked. Otherwise the event is click_tag
        // and carries tag_index.
        if (tagIndex < 0) {
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent("click_link",
                    MagazineKeyguardHelper.isActivityMode(mContext)), mMap);
        } else {
            mMap.put("tag_index", String.valueOf(tagIndex));
            mStatUtils.onEvent(AdvertReportUtil.amendReportEvent("click_tag",
                    MagazineKeyguardHelper.isActivityMode(mContext)), mMap);
        }
    }

    public void collectCurrent() {
        ScreenImg screenImg = getCurrentImg();
        if (screenImg != null) {
            // Toggles the favourite. Any value other than 1 counts as not collected. The in-memory
            // flag and the menu keep the new value whatever setCollection returns.
            int collect = screenImg.getIs_collection() == 1 ? 0 : 1;
            screenImg.setIs_collection(collect);
            mMgzContextMenuView.setIsCollect(collect);
            if (setCollection(screenImg.getUrl_local(), collect)) {
                showToast(collect == 1
                        ? R.string.magazine_favorite_success_text
                        : R.string.magazine_favorite_cancel_text);
            } else {
                NLog.w("kg_MagazineController", "collection failed");
            }
            if (null != mStatUtils) {
                int sid = screenImg.getSid();
                HashMap<String, String> map = new HashMap<>(1);
                map.put("sid", String.valueOf(sid));
                mStatUtils.onEvent(collect == 1 ? "collect" : "cancel_collect", map);
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "collect");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_COLLECT);
        }
    }

    public void shareCurrent() {
        // ShareUI is built once on first share and reused afterwards.
        if (null == mShareUI) {
            ShareUI.Config config = new ShareUI.Config();
            config.mMediaStoreDirName = "MagazineKeyguard";
            config.mMediaStoreFileTemplate = "Magazine_%s";
            mShareUI = new ShareUI(mContext,config);
        }
        mShareUI.share(getCurrentBitmap());
        ScreenImg currentImg = getCurrentImg();
        if (currentImg != null) {
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, currentImg, "share");
        }
        if (null == mStatUtils) {
            return;
        }
        // -1 is reported as sid when there is no current image.
        int sid = currentImg != null ? currentImg.getSid() : -1;
        HashMap<String, String> mMap = new HashMap<>(1);
        mMap.put("sid", String.valueOf(sid));
        mStatUtils.onEvent("share", mMap);
    }

    public void deleteCurrent() {
        getDeleteWarningDialog().show();
    }

    private void deleteCurrentImpl() {
        // Read the index before removing, because the removal is done by this pager index. That
        // only works while mScreenImgs keeps the adapter's order.
        int currentItem = mMgzPager.getCurrentItem();
        ScreenImg screenImg = getCurrentImg();
        if (screenImg != null) {
            mScreenImgs.remove(currentItem);
            setImageList(mScreenImgs);
            deleteImage(screenImg.getImg_id(), screenImg.getTitle());

            // Wraps to the first page when the deleted page was the last one. With 5 images and
            // page 4 current, the adapter counts 4 after removal, so 4 >= 4 gives 0. This relies
            // on setImageList having already updated the adapter.
            int nextItem = currentItem >= mMgzPagerAdapter.getRealCount() ? 0 : currentItem;
            mMgzPager.setCurrentItem(nextItem);
            if (mKeyguardStateContext != null) {
                mKeyguardStateContext.deleteImg();
            }
            if (mStatUtils != null) {
                mStatUtils.onEvent("delete");
            }
            // When one image is left after a delete, a refresh of the list is scheduled 30 seconds
            // later.
            if (mScreenImgs.size() == 1) {
                postRefreshScreenImgs(30000L);
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, screenImg, "dislike");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, screenImg, Constants.ACTION_DELETE);
        }
    }

    private void setResident(String imgId, int isResident) {
        Log.d("kg_MagazineController", "setResident img_id:" + imgId + " isResident:" + isResident);
        // Clears every row with always=1 first, so at most one image stays pinned in storage. When
        // isResident is 0, the targeted row is also cleared by this step.
        cancelResident();
        ContentResolver resolver = ContextHelper.userContext(mSysUIContext).getContentResolver();
        ContentValues values = new ContentValues();
        values.put("img_id", imgId);
        values.put("always", isResident);
        resolver.update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id=?", new String[]{imgId});
    }

    private boolean cancelResident() {
        ContentResolver resolver = ContextHelper.userContext(mSysUIContext).getContentResolver();
        ContentValues values = new ContentValues();
        values.put("always", 0);
        // Returns true only when at least one pinned row was cleared.
        int result = resolver.update(DatabaseConstants.TABLE_IMGS_URI, values, "always=?", new String[]{"1"});
        return result > 0;
    }

    private ScreenImg getPinnedImg() {
        // Returns the first resident image in list order, or null when none is pinned.
        for (int i = 0; i < mScreenImgs.size(); i++) {
            final ScreenImg img = mScreenImgs.get(i);
            if (img != null && img.getIsResident() == 1) {
                return img;
            }
        }
        return null;
    }

    private void pinWallpaper() {
        Log.d("kg_MagazineController", "pinWallpaper");
        // Does nothing until a wallpaper image is known.
        if (mWallpaperImg != null) {
            pinImg(mWallpaperImg, 1);
            updateContextMenuView(getCurrentImg());
        }
    }

    public void togglePinCurrent() {
        final ScreenImg img = getCurrentImg();
        if (img == null) {
            return;
        }
        // Toggles the pin. Any value other than 1 counts as unpinned. The toast and menu update
        // before the database write finishes.
        final int isResident = img.getIsResident() == 1 ? 0 : 1;
        showToast(isResident == 1
                ? R.string.magazine_pinned_toast
                : R.string.magazine_not_pinned_toast);
        mMgzContextMenuView.setIsPinned(isResident);
        pinImg(img, isResident);
    }

    public void upgradeTipDialog() {
        UpgradeManager.getInstance().showUpgradeTipNoThrow(mContext);
    }

    public void upgradeInstall() {
        UpgradeManager.getInstance().startDownloadAndInstallNoThrow(mContext);
    }

    private void pinImg(final ScreenImg img, final int isResident) {
        ScreenImg residentImg = getPinnedImg();
        if (img != null) {
            // Keeps the in-memory single-pin rule in step with the database: a previously pinned
            // image is unpinned unless it is the one being changed.
            if (residentImg != null && residentImg != img) {
                residentImg.setIsResident(0);
            }
            Log.e("kg_MagazineController", "pinImg newIsResident:" + isResident + " isWallpaper:" + img.isWallpaper());
            img.setIsResident(isResident);
            // A pinned wallpaper is stored as 2 to tell it apart from a pinned magazine image.
            mMagazinePinned = (img.isWallpaper() && isResident == 1) ? 2 : isResident;
            // Copied into a final local so the background task writes the value computed here,
            // even if mMagazinePinned changes before the task runs.
            final int newIsResident = mMagazinePinned;
            // The database update and the preference write run on mExecutor, off the calling
            // thread. The preference is still written when setResident throws, because that
            // exception is only logged.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setResident(String.valueOf(img.getImg_id()), isResident);
                    } catch (Exception e) {
                        Log.e("kg_MagazineController", "pinImg setResident error");
                    }
                    MagazinePref.putInt(mContext, "magazine_pin", newIsResident);
                }
            });
            if (isResident == 1 && mStatUtils != null) {
                mStatUtils.onEvent("pinned");
                try {
                    // indexOf gives -1 when the image is not in the current list, so -1 is
                    // reported as the position.
                    int i = mScreenImgs.indexOf(img);
                    NLog.d("kg_MagazineController", "pinImg i = %d", i);
                    HashMap<String, String> mMap = new HashMap<>(1);
                    mMap.put("position", String.valueOf(i));
                    mStatUtils.onEvent("pinned_with_position", mMap);
                } catch (Exception e) {
                    NLog.w("kg_MagazineController", "AL:report %s fail:%s", "pinned_with_position", e.getMessage());
                }
            }
            UserLogDataSource.getInstance().logBehaviour(mSysUIContext, img, "pin");
            UserLogDataSource.getInstance().recordUserActionLog(mSysUIContext, img, Constants.ACTION_PIN);
        }
    }

    private QKAlertDialog getDataWarningDialog() {
        // Any showing instance is closed before a new dialog is built. Each call creates a fresh
        // dialog and replaces the field.
        if (null != mDataWarningDialog && mDataWarningDialog.isShowing()) {
            com.dalrira.magazine.utils.Utils.closeDialog(mDataWarningDialog);
        }
        QKAlertDialog dialog = new QKAlertDialog.Builder(mContext, 5)
                .setTitle(R.string.magazine_mobile_data_warning_title)
                .setMessage(R.string.magazine_mobile_data_warning_content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts before the remember choice is saved. A missing
                        // checkbox saves false.
                        mExchangeManager.startDownload(false);
                        // The checkbox is read through mDataWarningDialog, which is set to this
                        // dialog just before it is returned.
                        final QkCheckBox cb_remember = (QkCheckBox) mDataWarningDialog.findViewById(R.id.remember);
                        boolean remember = cb_remember != null && cb_remember.isChecked();
                        MagazinePref.putBoolean(mContext, "data_warning_remember", remember);
                    }
                })
                .setView(R.layout.magazine_remember_checkbox)
                .create();
        // A non-Activity context has no window token for an app dialog. The window type comes from
        // CommonUtil.getWindowType, starting from TYPE_KEYGUARD_DIALOG, so it can show over the
        // lock screen.
        if (!(mContext instanceof Activity)) {
            dialog.getWindow().setType(CommonUtil.getWindowType(mContext, WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG));
        }
        mDataWarningDialog = dialog;
        return mDataWarningDialog;
    }
}
