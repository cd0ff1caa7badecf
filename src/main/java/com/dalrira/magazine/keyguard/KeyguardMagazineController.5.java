package com.dalrira.magazine.keyguard;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import com.dalrira.magazine.R;
import com.dalrira.magazine.batch.IRequestResponse;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.keyguard.source.DatabaseConstants;
import com.dalrira.magazine.linkmask.palette.PaletteColor;
import com.dalrira.magazine.newimpl.IMagazine;
import com.dalrira.magazine.newimpl.IOuterEvent;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.IOUtil;
import com.dalrira.magazine.utils.ImageViewHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.widget.RecyclingImageView;
import java.util.ArrayList;
import java.util.List;

public class KeyguardMagazineController implements IRequestResponse, MagazineVisibilityReporter.Callback,
         IOuterEvent {

    private static final String TAG = "kg_MagazineController";

    public LockscreenInterface mLockscreenInterface;

    public Context mContext;
    private Context mSysUIContext;
    private int mCurrentUserId;
    private Handler mHandler;
    private IMagazine mMagazine;

    private Thread mUiThread;
    private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
    private boolean mPreviewMode = false;

    private MagazineViewPager mMgzPager;
    private MagazinePagerAdapter mMgzPagerAdapter;

    private ViewGroup mKeyguardStatusContainer;
    @Nullable
    private MagazineBottomView mKeyguardMgzBottomView;
    @Nullable
    private View mMgzBottomScrimView;

    private long mBatchInterval;

    /**
     * Builds a ScreenImg from the current cursor row and appends it to the list.
     */
    private static void addListFirst(Context ctx, Cursor cursor, List<ScreenImg> list){
        // The cursor must already sit on a row. It is neither moved nor closed here, so the caller
        // keeps ownership.
        final int imgId = cursor.getInt(cursor.getColumnIndex("img_id"));
        final int imgType = cursor.getInt(cursor.getColumnIndex("img_type"));

        ScreenImg img = new ScreenImg();

        img.setImg_id(imgId);
        img.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
        // Unlike the other columns, a missing type_name throws IllegalArgumentException.
        img.setType_name(cursor.getString(cursor.getColumnIndexOrThrow("type_name")));
        img.setUrl_img(cursor.getString(cursor.getColumnIndex("url_img")));
        img.setUrl_local(cursor.getString(cursor.getColumnIndex("url_local")));
        img.setUrl_pv(cursor.getString(cursor.getColumnIndex("url_pv")));

        img.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        img.setContent(cursor.getString(cursor.getColumnIndex("content")));
        img.setUrl_click(cursor.getString(cursor.getColumnIndex("url_click")));
        img.setDeeplinkUrl(cursor.getString(cursor.getColumnIndex("deeplink_url")));
        img.setUrl_click_title(cursor.getString(cursor.getColumnIndex("url_click_title")));
        img.setImg_type(imgType);
        img.setIs_zan(cursor.getInt(cursor.getColumnIndex("is_zan")));

        img.setMagazine_id(cursor.getInt(cursor.getColumnIndex("magazine_id")));

        img.setDaily_id(cursor.getInt(cursor.getColumnIndex("daily_id")));

        // getColumnIndex returns -1 for a column absent from the cursor, and these optional
        // columns then take fixed defaults. The columns read without this check must be present.
        int columnIndex = cursor.getColumnIndex("is_collection");
        if(columnIndex == -1){
            img.setIs_collection(1);
        }else{
            img.setIs_collection(cursor.getInt(columnIndex));
        }
        img.setBgcolor(cursor.getString(cursor.getColumnIndex("bgcolor")));

        img.setMusic(cursor.getString(cursor.getColumnIndex("music")));

        columnIndex = cursor.getColumnIndex("order_type");
        if(columnIndex == -1){
            img.setOrder(0);
        }else{
            img.setOrder(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("create_time");
        if(columnIndex == -1){
            img.setCreate_time(-1L);
        }else{
            img.setCreate_time(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("magazine_name");
        if(columnIndex == -1){
            img.setMagazine_name("");
        }else{
            img.setMagazine_name(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("shelves_data");
        if(columnIndex == -1){
            img.setShelves_data(-1L);
        }else{
            img.setShelves_data(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("forced_push");
        if(columnIndex == -1){
            img.setForced_push(0);
        }else{
            img.setForced_push(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("cover_url");
        if(columnIndex == -1){
            img.setCover_url("");
        }else{
            img.setCover_url(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("tag_list");
        if(columnIndex == -1){
            img.setTag_list("");
        }else{
            img.setTag_list(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("always");
        if(columnIndex == -1){
            img.setIsResident(0);
        }else{
            img.setIsResident(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("sid");
        if(columnIndex == -1){
            img.setSid(0);
        }else{
            img.setSid(cursor.getInt(columnIndex));
        }


        img.setResource_type(cursor.getString(cursor.getColumnIndex("resource_type")));
        img.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        img.setNative_data(cursor.getString(cursor.getColumnIndex("native")));
        img.setSource(cursor.getString(cursor.getColumnIndex("source")));
        img.setContent_time(cursor.getLong(cursor.getColumnIndex("content_time")));
        img.setPretty(cursor.getInt(cursor.getColumnIndex("is_pretty")));

        img.setInsertAd(null);

        // mask palette: color, brightness, bigger, isCal
        int color = cursor.getInt(cursor.getColumnIndex("mask_color"));
        int bitness = cursor.getInt(cursor.getColumnIndex("mask_brightness"));
        // The column holds an int, and only the value 1 counts as bigger.
        boolean bigger = cursor.getInt(cursor.getColumnIndex("mask_bigger")) == 1;
        int isCal = cursor.getInt(cursor.getColumnIndex("is_cal"));
        PaletteColor paletteColor = new PaletteColor(color, bitness, bigger, isCal);
        img.setPalette(paletteColor);

        list.add(img);
    }

    /**
     * For each image this resets down_status to 0 on rows matching both img_id and title. A
     * failure on one image is logged and the loop goes on. A null list does nothing.
     */
    private void updateNoFileImage(List<ScreenImg> images) {
        if (images == null) return;
        for (ScreenImg i : images) {
            String imgId = "" + i.getImg_id();
            String title = i.getTitle();
            String[] sArgs = {imgId, title};
            try {
                ContentValues values = new ContentValues();
                values.put("down_status", 0);
                ContextHelper.userContext(mSysUIContext).getContentResolver().update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id = ?  AND title = ?", sArgs);

            } catch (Exception e) {
                Log.e(TAG, "deleteFromDatabase Exception : " + e.getMessage());
            }
        }
    }

    public void allocateResource() {
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.allocateResource();
        }
    }

    private void freeResource() {
        if (mMgzPagerAdapter != null) {
            mMgzPagerAdapter.freeResource();
        }
        // RecyclingImageViews under the pager are released even when there is no adapter.
        ImageViewHelper.releaseTypeImageView(mMgzPager,RecyclingImageView.class);
    }

    private ScreenImg getImgById(int id){
        for(int i=0;i<mScreenImgs.size();i++){
            ScreenImg img = mScreenImgs.get(i);
            // Null entries are skipped and the first matching id wins. The method returns null
            // when nothing matches.
            if(img != null && img.getImg_id() == id){
                return img;
            }
        }
        return null;
    }

    private ScreenImg getCurrentImg() {
        if (mMgzPager != null && mMgzPagerAdapter != null) {
            int curPos = mMgzPager.getCurrentItem();
            int size = mScreenImgs.size();

            // The pager position indexes mScreenImgs directly, so the list order must match the
            // adapter's. Null comes back for an empty list or a position beyond its end.
            if (size > 0 && curPos < size) {
                return mScreenImgs.get(curPos);
            }
        }
        return null;
    }

    private View getCurrentView() {
        if (mMgzPager != null && mMgzPagerAdapter != null) {
            return mMgzPager.getCurrentView();
        }
        return null;
    }

    public ViewGroup getCurrentOverlayView() {
        View currentView = getCurrentView();
        return currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
    }

    private Bitmap getBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();

        if (drawable != null) {
            // Only a BitmapDrawable yields a bitmap. Any other drawable gives null and is not
            // rendered.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return null;
    }

    public Bitmap getCurrentBitmap() {
        // The public form always allows the overlay to supply the bitmap.
        return getCurrentBitmap(true);
    }

    /**
     * When a visible overlay covers the page and excludeOverlay is false, this returns null.
     * Otherwise it tries, in order: the introduction image, the first overlay child's bitmap
     * background, then a render of the overlay. Without an overlay it uses the magazine image.
     */
    private Bitmap getCurrentBitmap(boolean excludeOverlay) {
        ImageView imageView = null;
        View currentView = getCurrentView();
        ViewGroup overlayView = currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
        boolean isOverlayVisible = isOverlayVisible(overlayView);

        if (isOverlayVisible) {
            if (!excludeOverlay) {
                Log.d(TAG, "getCurrentBitmap overlayView excludeOverlay");
                return null;
            }

            if (shouldShowIntroduction() && isIntroductionPage(getCurrentImg())) {
                imageView = (ImageView) overlayView.findViewById(R.id.introduction_image);
                if (imageView != null) {
                    return getBitmapFromImageView(imageView);
                }
            }

            int count = overlayView.getChildCount();
            if (count > 0) {
                Drawable drawable = overlayView.getChildAt(0).getBackground();
                if (drawable instanceof BitmapDrawable) {
                    NLog.d(TAG, "ad bitmap");
                    return ((BitmapDrawable) drawable).getBitmap();
                }
            }

            // Rendering the overlay view into a bitmap is only done on the UI thread
            if (mUiThread == Thread.currentThread()) {
                Log.d(TAG, "getCurrentBitmap overlayView call from ui thread");
                return CommonUtil.getViewBitmap(overlayView);
            }

            Log.d(TAG, "getCurrentBitmap overlayView not ui thread");
            return null;
        }

        if (currentView != null) {
            imageView = (ImageView) currentView.findViewById(R.id.magazine_image);
        }
        if (imageView != null) {
            return getBitmapFromImageView(imageView);
        }

        return null;
    }

    /**
     * This retries every second for as long as startServiceAsUser returns null. An exception is
     * only logged and ends the retries.
     */
    private void addDefaultImgs(){
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.MagazineIntentService"));
        intent.setAction("com.dalrira.magazine.api.action.FORCE_ADD_DEFAULT_IMGS");

        // Retry after a second if the service could not be started
        try {
            if(mContext.startServiceAsUser(intent, new UserHandle(mCurrentUserId)) == null) {
                Log.d(TAG, "addDefautlImgs start service fail");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addDefaultImgs();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            Log.d(TAG, "addDefautlImgs start service exception:" + e);
        }
    }

    /**
     * A flag of 1 marks the row collected only if a row with this url_local exists. Any other flag
     * marks matching rows uncollected with no lookup. The result is true when at least one row was
     * updated, and false on an exception.
     */
    private boolean setCollection(String url_local, int isFlag) {
        Cursor cursor = null;
        int soId = 0;

        ContentResolver cr = ContextHelper.userContext(mSysUIContext).getContentResolver();
        try {
            if (isFlag == 1) {
                cursor = cr.query(DatabaseConstants.TABLE_IMGS_URI, new String[]{"img_id"}, "url_local=?", new String[]{url_local}, null, null);

                ContentValues values = new ContentValues();
                values.put("is_collection", 1);
                values.put("collection_time", System.currentTimeMillis());

                if (cursor != null && cursor.moveToNext()) {
                    soId = cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "url_local=?", new String[]{url_local});
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("is_collection", -1);
                values.put("collection_time", System.currentTimeMillis());

                soId = cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "url_local=?", new String[]{url_local});
            }
        } catch (Exception e) {
            Log.w(TAG, "setCollection exception " + e);
            soId = 0;
        } finally {
            // The cursor is only opened in the flag-1 branch and may still be null here.
            IOUtil.closeQuietly(cursor);
        }
        return soId < 1 ? false : true;
    }

    /**
     * This is a soft delete: the row stays and is flagged deleted, uncollected and no longer
     * resident. Both img_id and title must match.
     */
    private void deleteImage(int imgId, String title) {
        Log.d(TAG, "deleteImage img_id:" + imgId + " title:" + title);

        ContentResolver cr = ContextHelper.userContext(mSysUIContext).getContentResolver();
        try {
            String imgId2 = "" + imgId;
            String[] sArgs = new String[]{imgId2, title};

            ContentValues values = new ContentValues();
            values.put("del_flag", 1);
            values.put("is_collection", -1);
            values.put("always", 0);

            cr.update(DatabaseConstants.TABLE_IMGS_URI, values, "img_id = ?  AND title = ?", sArgs);
        } catch (Exception e) {
            Log.w(TAG, "deleteImage Exception " + e);
        }
    }

    private void scheduleNextUpdate(long millis) {
        long last = MagazinePref.getLong(mContext, "last_update_time", 0);
        long latency = 0;
        long timeSinceLast = millis - last;

        // latency is the time left until mBatchInterval has passed since the stored last update.
        // Example: with an interval of 3600000 ms and a last update 1000000 ms ago, latency is
        // 2600000. A missing preference (0) or an elapsed time at or beyond the interval gives 0.
        // A last time later than millis makes timeSinceLast negative, so latency exceeds the
        // interval.
        if (timeSinceLast < mBatchInterval) {
            latency = mBatchInterval - timeSinceLast;
        }

        Log.d(TAG, "scheduleNextUpdate lastUpdateIime:" + last +
                " timeSinceLast:" + timeSinceLast +
                " mBatchInterval:" + mBatchInterval +
                " latency:" + latency);

        if (QKCommRunMode.getDefault().isMEOS()) {
            scheduleWithMe(latency);
        } else {
            scheduleWithNormal(latency);
        }
    }

    private void scheduleWithNormal(final long latency) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AutoUpdateJobService.scheduleMgz(mContext, latency);
            }
        };
        // The job is scheduled 2.5 s after this call, so the latency counts from that later
        // moment.
        mHandler.postDelayed(r, 2500);
    }

    private void scheduleWithMe(final long latency) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.dalrira.magazine", "com.dalrira.magazine.service.MagazineIntentService"));
            intent.setAction("com.dalrira.magazine.action_request_imgs");
            intent.putExtra("time", latency);

            boolean startFailed = mContext.startServiceAsUser(intent, new UserHandle(mCurrentUserId)) == null;
            NLog.d(TAG, "scheduleNextUpdate %b", startFailed);

            // A null result means no service was started, so the job-scheduler path takes over
            // with the same latency.
            if (mContext.startServiceAsUser(intent, new UserHandle(mCurrentUserId)) == null) {
                scheduleWithNormal(latency);
            }
        } catch (Exception e) {
            Log.e(TAG, "scheduleWithMe exception:" + e);
        }
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    private boolean isWallpaperPage(ScreenImg img) {
        return img != null && img.isWallpaper();
    }

    private boolean isIntroductionPage(ScreenImg img) {
        return img != null && img.isIntroduction();
    }

    private boolean isOverlayVisible(ViewGroup overlayView) {
        // An overlay counts as visible only when it is VISIBLE and has at least one child.
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE && overlayView.getChildCount() > 0;
    }

    private boolean isAdCover() {
        View currentView = getCurrentView();
        ViewGroup overlayView = currentView != null ? (ViewGroup) currentView.findViewById(R.id.overlay_container) : null;
        return shouldShowKeyguardMagazine() && isOverlayVisible(overlayView);
    }

    public boolean supportContextMenu() {
        return supportContextMenu(getCurrentImg(), getCurrentOverlayView());
    }

    /**
     * The menu needs the magazine to be shown, a visible bottom view and no covering overlay. On
     * Oreo and later, the smart lockscreen must also be disabled.
     */
    public boolean supportContextMenu(ScreenImg img, ViewGroup overlayView) {
        NLog.d(TAG, "supportContextMenu pre: %b, or: %b , go: %b, support: %b", isPreviewMode(),
                DeviceUtil.hasOreoApi(), QKCommRunMode.getDefault().isAndroidGo(), isPageSupportContextMenu(img, overlayView));
        boolean bottomViewVisible = mKeyguardMgzBottomView != null && mKeyguardMgzBottomView.getVisibility() == View.VISIBLE;
        return shouldShowKeyguardMagazine() && bottomViewVisible && isPageSupportContextMenu(img, overlayView)
                && (!DeviceUtil.hasOreoApi() || !QKCommRunMode.getDefault().isSmartLockscreenEnabled());
    }

    private boolean isSupportEditMenu(ScreenImg img, ViewGroup overlayView) {
        NLog.d(TAG, "isSupportEditMenu pre: %b, or: %b , go: %b, support: %b", isPreviewMode(),
                DeviceUtil.hasOreoApi(), QKCommRunMode.getDefault().isAndroidGo(), isPageSupportContextMenu(img, overlayView));
        // Unlike the context menu, the edit menu only needs preview mode, Oreo or Android Go, plus
        // no covering overlay.
        return (isPreviewMode() || DeviceUtil.hasOreoApi() || QKCommRunMode.getDefault().isAndroidGo())
                && isPageSupportContextMenu(img, overlayView);
    }

    private boolean isPageSupportContextMenu(ScreenImg img, ViewGroup overlayView) {
        return !isOverlayVisible(overlayView);
    }

    private boolean isPageScroll(String direction, String trigger) {
        // Horizontal swipes and button triggers count as page scrolls, whatever the other argument
        // is.
        return "left".equals(direction) || "right".equals(direction) || "button".equals(trigger);
    }

    private void previewModeImpl(boolean enable, boolean animate) {
        Log.d(TAG, "previewModeImpl previewMode:" + enable + " animate:" + animate);

        // The keyguard elements are updated before the magazine views.
        previewModeKeyguardView(enable, animate);
        previewModeMagazineView(enable, animate);
    }

    private void previewModeKeyguardView(boolean previewMode, boolean animate) {
        // Without an IMagazine, the keyguard views are changed directly through the older path.
        if (mMagazine == null) {
            NLog.w(TAG, "previewModeKeyguardView,but IMagazine is error!");
            previewModeKeyguardViewOld(previewMode, animate);
        } else {
            mMagazine.hideElements(this, previewMode, animate);
        }
    }

    public void previewModeKeyguardViewOld(boolean previewMode, boolean animate) {
        setTypeViewVisibility(previewMode);
        if (mKeyguardStatusContainer != null) {
            if (animate) {
                setKeyguardViewVisibility(mKeyguardStatusContainer, previewMode);
            } else {
                if (previewMode) {
                    // A pending animation is cancelled first so it cannot overwrite the new state.
                    // Alpha is reset to 1 so a later reshow does not start transparent.
                    mKeyguardStatusContainer.animate().cancel();
                    mKeyguardStatusContainer.setVisibility(View.INVISIBLE);
                    mKeyguardStatusContainer.setAlpha(1);
                } else {
                    showAllIfNecessary(mKeyguardStatusContainer);
                }
            }
        }
        SystemUIHook.getInstance().updateNotificationRowStates(previewMode);
        // The notification count is refreshed only when DeviceUtil.isLollipopApi() is false.
        if (!DeviceUtil.isLollipopApi()) {
            mLockscreenInterface.onNotificationCountChanged();
        }
        recoveryToolMenuView();
    }

    public void previewModeMagazineView(boolean previewMode, boolean animate) {
        Log.d(TAG, "previewModeMagazineView previewMode:" + previewMode + " animate:" + animate);
        setTypeViewVisibility(previewMode);
        if (!getShowBottomContentNotPreview()) {
            if (previewMode) {
                if (mKeyguardMgzBottomView != null) {
                    mKeyguardMgzBottomView.showContentView(false);
                }
                if (mMgzBottomScrimView != null) {
                    // The scrim's running animation is cancelled before its visibility, alpha and
                    // translation are set directly.
                    mMgzBottomScrimView.animate().cancel();
                    mMgzBottomScrimView.setVisibility(goneIfNecessary(View.VISIBLE));
                    mMgzBottomScrimView.setAlpha(1);
                    mMgzBottomScrimView.setTranslationY(0);
                }
            } else {
                if (mMgzBottomScrimView != null) {
                    mMgzBottomScrimView.animate().cancel();
                    mMgzBottomScrimView.setVisibility(goneIfNecessary(View.INVISIBLE));
                }
            }
        } else {
            // The face indicator shows only with face unlock enabled, a user who cannot skip the
            // bouncer and preview mode off. The bottom text then shrinks to one line to make room.
            boolean showFaceIndicationImage = SystemUIHook.getInstance().isFaceEnabled()
                    && !KeyguardUpdateMonitorHelper.getUserCanSkipBouncer(KeyguardUpdateMonitorHelper.getCurrentUser())
                    && !previewMode;
            Log.d(TAG, "previewModeMagazineView showFaceIndicationImage:" + showFaceIndicationImage);

            if (mKeyguardMgzBottomView != null) {
                mKeyguardMgzBottomView.setTextMaxLines(showFaceIndicationImage ? 1 : 2);
            }
        }
    }

}
