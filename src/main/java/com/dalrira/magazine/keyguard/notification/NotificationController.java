/*
 * Runs inside the SystemUI process and changes notification rows, status bar icons and the
 * notification panel header, using a second context for this app's own resources and layouts.
 * Hidden SystemUI classes and fields are reached by reflection, each failure logged and the step
 * skipped. resetNotification sorts each notification row into three cases: lucky-money ad rows,
 * other apps' rows that get a holiday background, and this app's own tagged notifications, which
 * get an altered package and icon. Panel views and helpers come in through setters and must be set
 * before the header background, header button and blur methods can do anything. Two Handlers carry
 * delayed work: one throttles lucky-money ad requests on the main looper, the other receives blur
 * messages from the panel helper.
 */
package com.dalrira.magazine.keyguard.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.interfaces.IDownloadImagResult;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.keyguard.EntryHelper;
import com.dalrira.magazine.keyguard.NotificationDataHelper;
import com.dalrira.magazine.keyguard.NotificationPanelViewHelper;
import com.dalrira.magazine.keyguard.ResIdentifier;
import com.dalrira.magazine.keyguard.StatusBarHelper;
import com.dalrira.magazine.keyguard.StatusBarIconViewHelper;
import com.dalrira.magazine.keyguard.Utils;
import com.dalrira.magazine.keyguard.advert.DownloadImageUtils;
import com.dalrira.magazine.keyguard.advert.InterstitialAdBean;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.systemui.BlurImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationController {
    /**
     * Tag used by every log call in this class.
     */
    private static String TAG = "NotificationController";

    private Context mSystemUIContext = null;
    private Context mMagazineContext = null;

    private NotificationStyle mNotificationStyle = null;

    /**
     * Header sizes in pixels; mHeaderHeight stays -1 unless loadDimens finds the SystemUI
     * dimension, and later code uses it only when it is positive.
     */
    private int mHeaderIconWidth = -1;
    private int mHeaderHeight = -1;
    private View mNotificationPanelView = null;
    private View headerIconView = null;
    private NotificationDataHelper mNotificationDataHelper = null;

    /**
     * Fallback widths used by addHeaderButton when a header child has not been laid out yet and
     * reports width 0.
     */
    private int mSettingsFrameWidth = 0;
    private int mAutosortEditFrameWidth = 0;
    private int mHeaderButtonWidth = 0;
    private Field mPkgField;

    private int mMaxHeaderHeightOreo;

    //luckymoney
    private int REQUSET_TIME_OUT = 5 * 1000;
    /**
     * Time of the last lucky-money ad request, shared by resetNotification and mHandler so both
     * paths obey one 5-second throttle; 0 lets the first request through at once.
     */
    private long mLastRequestTime = 0L;

    private static final int MSG_REQUSET_LUCKY_MONEY_AD = 1;
    /**
     * Reused background view that addHeaderBg moves into the quick settings container on Nougat
     * and later, so repeated calls replace it rather than add copies.
     */
    View headerBgView = null;

    private NotificationPanelViewHelper mNotificationPanelViewHelper = null;
    private StatusBarHelper mStatusBarHelper = null;

    /**
     * Message codes for mSystemUiHandler, which the panel helper receives in resetBlurImageView.
     */
    private static final int SET_BLUR_BG_VISBLE = 0x32;
    private static final int SET_GUSS_PIC = 0x11;

    /**
     * mMagazineContext must be built before the NotificationStyle, loadDimens and headerBgView
     * steps, because all of them read this app's resources or inflate with it.
     */
    public NotificationController(Context context) {
        mSystemUIContext = context;
        mMagazineContext = Utils.getPackageContext(mSystemUIContext, "com.dalrira.magazine");
        LuckyMoneyCheck.getInstance(mMagazineContext).setSystemUIContext(mSystemUIContext);
        mNotificationStyle = new NotificationStyle(mSystemUIContext, mMagazineContext);
        loadDimens();
        headerBgView = new View(mMagazineContext);
    }

    /**
     * Reads this app's dimensions, then clamps SystemUI's own header height to a per-API maximum.
     * Example: SystemUI 200px and a 150px maximum give mHeaderHeight 150; 120px stays 120. If the
     * name lookup fails, the id is not positive or any read throws, mHeaderHeight keeps -1. A null
     * magazine context skips everything and leaves the defaults.
     */
    private void loadDimens() {
        if (mMagazineContext != null) {
            Resources res = mMagazineContext.getResources();
            mHeaderIconWidth = res.getDimensionPixelSize(R.dimen.systemui_header_icon_width);
            mSettingsFrameWidth = res.getDimensionPixelSize(R.dimen.settings_frame_width);
            mAutosortEditFrameWidth = res.getDimensionPixelSize(R.dimen.autosort_edit_frame_width);

            if (DeviceUtil.hasOreoApi()) {
                mHeaderButtonWidth = res.getDimensionPixelSize(R.dimen.header_button_width_oreo);
            } else {
                mHeaderButtonWidth = res.getDimensionPixelSize(R.dimen.header_button_width);
            }
            mMaxHeaderHeightOreo = res.getDimensionPixelSize(R.dimen.status_bar_header_max_height_oreo);
            try {
                int id = ResIdentifier.getDimen("status_bar_header_height");
                if (id > 0) {
                    mHeaderHeight = mSystemUIContext.getResources().getDimensionPixelSize(id);

                    int headerHeight;
                    if (DeviceUtil.hasOreoApi()) {
                        headerHeight = mMaxHeaderHeightOreo;
                    } else {
                        headerHeight = mMagazineContext.getResources().getDimensionPixelSize(R.dimen.status_bar_header_max_height);
                    }
                    if (mHeaderHeight > headerHeight) {
                        mHeaderHeight = headerHeight;
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Both overloads pass the call to NotificationStyle and do nothing if it was never created;
     * this one carries a PendingIntent, the next a URL string.
     */
    public void sendBaseStyleNotify(Bitmap icon, Bitmap largeIcon,
                                    String title, String text, PendingIntent intent, int notificationID) {
        if (mNotificationStyle != null) {
            mNotificationStyle.baseStyle(icon, largeIcon, title, text, intent,
                    notificationID);
        }
    }

    public void sendBaseStyleNotify(Bitmap icon, Bitmap largeIcon,
                                    String title, String text, String url, int notificationID) {
        if (mNotificationStyle != null) {
            mNotificationStyle.baseStyle(icon, largeIcon, title, text, url, notificationID);
        }
    }

    /**
     * Cancels through NotificationStyle, by id alone or by tag and id.
     */
    public void cancelNotification(int id) {
        if (mNotificationStyle != null) {
            mNotificationStyle.cancelNotification(id);
        }
    }

    public void cancelNotification(String tag, int id) {
        if (mNotificationStyle != null) {
            mNotificationStyle.cancelNotification(tag, id);
        }
    }

    /**
     * Convenience form that lets the row's notification be found from the view itself.
     */
    public void resetNotification(View view, boolean isForced) {
        resetNotification(view, null, isForced);
    }

    /**
     * Chooses one of three branches for a row. A SystemUI lucky-money row may have its view reset,
     * then asks for ad 420 at most once every 5 seconds and cancels any pending delayed request. A
     * row that is forced or not tagged by NotificationStyle gets the holiday background and ad 421
     * only if LuckyMoneyCheck accepts it. Only this app's own tagged, unforced rows reach the code
     * after the branches.
     */
    public void resetNotification(View view, StatusBarNotification sbn, boolean isForced) {
        if (view == null) {
            return;
        }
        // Falls back to reflection on the row view when no notification is given; null from both
        // means nothing can be done.
        sbn = (sbn != null) ? sbn : getStatusBarNotification(view);
        if (sbn == null) {
            return;
        }

        if (isLuckyMoneyNotify(sbn)) {
            long currentTimeMillis = System.currentTimeMillis();
            if (NotificationAdvertManager.getInstance(mMagazineContext).isNeedRequestAd(420)) {
                NotificationAdvertManager.getInstance(mMagazineContext).resetLuckyMoneyView(view);
            }
            // Math.abs also lets a request through if the clock moved backwards. Example: requests
            // at t and t+3000 ms send only the first; one at t+6000 ms is sent again.
            if (Math.abs(currentTimeMillis - mLastRequestTime) > REQUSET_TIME_OUT) {
                // A direct request drops any delayed request queued by the keyguard branch below,
                // so the two paths do not both fire.
                mHandler.removeMessages(MSG_REQUSET_LUCKY_MONEY_AD);
                mLastRequestTime = currentTimeMillis;
                NotificationAdvertManager.getInstance(mMagazineContext).requestAd(420, view);
            }
            return;
        } else if (isForced || !NotificationStyle.NOTIFICATION_TAG.equals(sbn.getTag())) {
            if (LuckyMoneyCheck.getInstance(mMagazineContext).isLuckyMoneyNotify(sbn, view)) {
                addHolidayNotifyBgIfNeed(view);
                // On the keyguard a second request for ad 420 is queued 2 seconds later; any
                // earlier queued one is removed first so only the newest remains.
                if (NotificationAdvertManager.getInstance(mMagazineContext).isKeyguard()) {
                    mHandler.removeMessages(MSG_REQUSET_LUCKY_MONEY_AD);
                    mHandler.sendEmptyMessageDelayed(MSG_REQUSET_LUCKY_MONEY_AD, 2000);
                }
                // The view is tagged with the notification key before requestAd(421, view)
                // receives it.
                view.setTag(sbn.getKey());
                NotificationAdvertManager.getInstance(mMagazineContext).requestAd(421, view);
            }
            return;
        }

        // Overwrites the notification's private package field with the string "null" through
        // reflection.
        renameStatusBarNotification(sbn, "null");

        // Before Nougat the status bar icons of this notification are replaced with the saved
        // app_icon.png; if that file cannot be read, the icons stay as they are.
        if (!DeviceUtil.hasNougatApi()) {
            Bitmap bitmap = Utils.readImage(Utils.getImagePath(mMagazineContext) + "app_icon.png");
            Drawable drawable = null;
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
                drawable.clearColorFilter();
                resetStatusBarIcon(sbn, drawable);
            }
        }

    }

    /**
     * Loads ExpandableNotificationRow through SystemUI's class loader and calls its public
     * getStatusBarNotification on v. A view of another class makes invoke throw, and any exception
     * is logged and gives null.
     */
    private StatusBarNotification getStatusBarNotification(View v) {
        StatusBarNotification notification = null;
        try {
            if (mSystemUIContext == null) {
                return null;
            }

            Class<?> expandableNotificationRow = mSystemUIContext.getClassLoader()
                    .loadClass("com.android.systemui.statusbar.ExpandableNotificationRow");

            if (expandableNotificationRow == null) {
                return null;
            }

            Method getStatusBarNotification = expandableNotificationRow.getMethod("getStatusBarNotification", new Class[]{});

            if (getStatusBarNotification == null) {
                return null;
            }

            Object obj = getStatusBarNotification.invoke(v, new Object[]{});

            if (obj instanceof StatusBarNotification) {
                notification = (StatusBarNotification) obj;
            }

        } catch (Exception e) {
            Log.d(TAG, "getStatusBarNotification Exception : " + e);
        }
        return notification;
    }

    /**
     * Writes newPkg into the field named pkg declared on StatusBarNotification. Every failure,
     * including a missing field or a refused access, ends in a log line and leaves the
     * notification unchanged.
     */
    private void renameStatusBarNotification(StatusBarNotification statusBarNotification, String newPkg) {
        if (statusBarNotification == null) {
            return;
        }
        try {
            if (mSystemUIContext == null) {
                return;
            }

            Class<?> statusBarNotificationClass = mSystemUIContext.getClassLoader()
                    .loadClass("android.service.notification.StatusBarNotification");

            if (statusBarNotificationClass == null) {
                return;
            }

            // mPkgField is looked up again on every call, not cached.
            mPkgField = getField(statusBarNotificationClass, "pkg");

            if (mPkgField == null) {
                return;
            }

            mPkgField.set(statusBarNotification, newPkg);


        } catch (Exception e) {
            Log.e(TAG, "renameStatusBarNotification Exception:" + e);
        }

    }

    /**
     * Searches only fields declared on clazz itself, not inherited ones, and returns null with a
     * log line when the name is absent. setAccessible can still throw an unchecked exception,
     * which reaches the caller's catch.
     */
    private Field getField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "getField e:" + e);
        }
        return field;
    }

    /**
     * Swaps SystemUI's image_blur view for this app's BlurImageView layout. The old view must be a
     * direct child of v, or indexOfChild gives -1 and nothing changes. The local headerBgView here
     * is a separate view from the field of the same name. If the status bar helper takes the new
     * view, the whole inflated layout takes the old view's slot at the same index. If it refuses,
     * on Nougat and later the panel helper is given mSystemUiHandler instead.
     */
    public void resetBlurImageView(View v, StatusBarHelper statusBarHelper) {
        if (statusBarHelper == null) {
            return;
        }
        // Kept so mSystemUiHandler can reach the status bar helper when blur messages arrive
        // later.
        mStatusBarHelper = statusBarHelper;
        try {
            if (!(v instanceof ViewGroup)) {
                return;
            }
            ViewGroup headerRoot = (ViewGroup) v;
            View headerBgView = Utils.getInstance().findViewByName(v, "image_blur");
            if (headerBgView == null) {
                return;
            }
            int index = headerRoot.indexOfChild(headerBgView);

            if (index == -1) {
                return;
            }

            View blurView = null;

            // Lollipop uses its own layout variant; every other API uses the default one.
            if (DeviceUtil.isLollipopApi()) {
                blurView = LayoutInflater.from(mMagazineContext).inflate(R.layout.panelview_backgourd_l,
                        null);
            } else {
                blurView = LayoutInflater.from(mMagazineContext).inflate(R.layout.panelview_backgourd,
                        null);
            }
            if (blurView == null) {
                return;
            }

            BlurImageView newBlurView = (BlurImageView) blurView.findViewById(R.id.image_blur);
            if (newBlurView == null) {
                return;
            }

            boolean inNewView = mStatusBarHelper.setImageBlurView(newBlurView);

            if (inNewView) {
                headerRoot.removeViewAt(index);
                headerRoot.addView(blurView, index);
            } else {
                if (mNotificationPanelViewHelper != null && DeviceUtil.hasNougatApi()) {
                    boolean success = mNotificationPanelViewHelper.setHandler(mSystemUiHandler);
                    Log.d(TAG, "setHandler success is " + success);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "resetBlurImageView e : " + e);
        }
    }

    /**
     * Does nothing until setNotificationPanelViewHelper has supplied a helper, or when the
     * helper's header object is not a View.
     */
    public void setStatusBarExpanderHeaderUnclickable() {
        if (mNotificationPanelViewHelper != null) {
            Object statusBarExpanderHeader = mNotificationPanelViewHelper.getStatusBarExpanderHeader();
            if (statusBarExpanderHeader instanceof View) {
                View expanderHeaderView = (View) statusBarExpanderHeader;
                expanderHeaderView.setClickable(false);
                expanderHeaderView.setFocusable(false);
            }
        }
    }

    /**
     * A row counts as lucky money only when it was posted by SystemUI and its id equals the id of
     * the layout resource named heads_up_lucky_money. Any exception during the lookup gives false.
     */
    public boolean isLuckyMoneyNotify(StatusBarNotification sbn) {
        if (sbn == null) {
            return false;
        }
        boolean isLMN = false;
        try {
            int luckMoneyId = ResIdentifier.getLayout("heads_up_lucky_money");
            if ("com.android.systemui".equals(sbn.getPackageName())) {
                int id = sbn.getId();
                if (luckMoneyId == id) {
                    isLMN = true;
                }
            }
        } catch (Exception e) {
            isLMN = false;
        }
        return isLMN;
    }

    /**
     * Collects non-empty image URLs under keys numbered from 0 without gaps, e.g. [a, null, "", b]
     * gives {"0": a, "1": b}. After the download the non-null bitmaps go to the bitmap overload in
     * the map's iteration order. A failed download sends no notification.
     */
    private void sendNotification(final InterstitialAdBean interstitialAdBean, final int notificationID) {

        List<InterstitialAdBean.ImgListBean> imgList = interstitialAdBean.getImgList();

        HashMap<String, String> imgUrlMaps = new HashMap<String, String>();
        int i = 0;
        for (InterstitialAdBean.ImgListBean imgListBean : imgList) {
            if (imgListBean == null) {
                continue;
            }
            String url = imgListBean.getUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            imgUrlMaps.put("" + i, url);
            i++;
        }

        DownloadImageUtils.getInstance().downloadImages(imgUrlMaps, new IDownloadImagResult() {
            @Override
            public void onImageDownloadComplete(HashMap<String, Bitmap> imgUrlMaps) {
                if (imgUrlMaps != null) {
                    List<Bitmap> bitmps = new ArrayList<Bitmap>();
                    try {
                        for (Map.Entry<String, Bitmap> entry : imgUrlMaps.entrySet()) {
                            Bitmap bitmap = entry.getValue();
                            if (bitmap != null) {
                                bitmps.add(bitmap);
                            }
                        }
                    } catch (Exception e) {

                    }
                    sendNotification(bitmps, interstitialAdBean, notificationID);
                }
            }

            @Override
            public void onImageDownloadFail() {

            }
        });
    }

    /**
     * Reads title, text, button text and landing URL from the ad; a missing title object leaves
     * title null. Then it posts a big-picture notification through NotificationStyle.
     */
    private void sendNotification(List<Bitmap> bitmps, InterstitialAdBean interstitialAdBean, int notificationID) {
        String title = null;
        if (interstitialAdBean.getTitle() != null) {
            title = interstitialAdBean.getTitle().getText();
        }
        String text = interstitialAdBean.getSourceTxt();
        String btnText = interstitialAdBean.getButtonTxt();
        String url = interstitialAdBean.getSqueezePageUrl();
        Log.d(TAG, "title:" + title + " text:" + text + " btnText:" + btnText
                + " url:" + url + " notificationID:" + notificationID);
        if (mNotificationStyle != null) {
            mNotificationStyle.bigPictrueStyle(bitmps, title, text, btnText, url,
                    notificationID);
        }

    }

    /**
     * Sets the panel header background and click listener. On Nougat and later the header's height
     * and margins are reset and the shared headerBgView is placed just below the header in
     * quick_settings_container. Earlier APIs draw directly on the header. A null drawable also
     * marks header ad 422 as not shown.
     */
    public void addHeaderBg(Drawable drawable, View.OnClickListener listener) {
        if (!(mNotificationPanelView instanceof ViewGroup)) {
            return;
        }
        ViewGroup notificationContentRootView = (ViewGroup) mNotificationPanelView;

        boolean hasNougatApi = DeviceUtil.hasNougatApi();

        View headerView = Utils.getInstance().findViewByName(notificationContentRootView, "header");

        if (headerView == null) {
            return;
        }
        if (hasNougatApi) {
            View headerRoot = Utils.getInstance().findViewByName(notificationContentRootView, "quick_settings_container");
            if (!(headerRoot instanceof ViewGroup)) {
                return;
            }
            // The height reset must come before the layout params are read, because the same
            // params object is then handed to headerBgView.
            resetHeaderViewHeight(headerView);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerView.getLayoutParams();

            if (DeviceUtil.hasOreoApi()) {
                // On Oreo the Oreo maximum replaces the height that resetHeaderViewHeight just
                // set.
                lp.height = mMaxHeaderHeightOreo;
            }

            ViewGroup headerRootViewGroup = (ViewGroup) headerRoot;
            // Removing first makes the call repeatable: a view that is not a child is ignored, and
            // one that is gets re-added with the new background.
            headerRootViewGroup.removeView(headerBgView);
            headerBgView.setBackground(drawable);
            // Inserting at the header's own index puts the background before the header, so the
            // header draws on top of it.
            int index = headerRootViewGroup.indexOfChild(headerView);
            headerView.setOnClickListener(listener);
            headerBgView.setOnClickListener(listener);
            headerRootViewGroup.addView(headerBgView, index, lp);
        } else {
            headerView.setBackground(drawable);
            headerView.setOnClickListener(listener);
        }

        if (drawable == null) {
            if (DeviceUtil.isMarshmallowApi() || DeviceUtil.isLollipopApi()) {
                // Lollipop and Marshmallow get a translucent dark fill instead of the missing
                // drawable.
                headerView.setBackgroundColor(0x1a000000);
            }
            NotificationAdvertManager.getInstance(mMagazineContext).setIsHeaderAdShow(422, false);
        }

    }

    /**
     * Adds or replaces this app's clickable icon in the panel header, offset from the end by the
     * widths of the buttons already there. Any earlier icon is removed first, so a null bitmap
     * just takes the icon away. Nothing happens unless the panel view is set and contains a header
     * holding a settings container.
     */
    public void addHeaderButton(Bitmap bitmap, View.OnClickListener listener) {
        if (!(mNotificationPanelView instanceof ViewGroup)) {
            return;
        }
        ViewGroup notificationContentRootView = (ViewGroup) mNotificationPanelView;

        boolean hasNougatApi = DeviceUtil.hasNougatApi();

        View headerView = Utils.getInstance().findViewByName(notificationContentRootView, "header");

        if (headerView == null) {
            return;
        }
        View settingsMainContainerView;
        if (hasNougatApi) {
            settingsMainContainerView = Utils.getInstance().findViewByName(headerView, "settings_button_container");
        } else {
            settingsMainContainerView = Utils.getInstance().findViewByName(headerView, "settings_frame");
        }

        if (settingsMainContainerView == null) {
            return;
        }
        if (!(headerView instanceof ViewGroup)) {
            return;
        }
        int marginEnd = 0;
        final ViewGroup headerViewGroup = (ViewGroup) headerView;

        if (headerIconView != null) {
            headerViewGroup.removeView(headerIconView);
        }

        if (bitmap == null) {
            return;
        }

        // Widths of 0 or less mean the view is not laid out yet, so dimension fallbacks are used.
        // Example on Nougat with 48px buttons: settings 0 becomes 48, edit adds 48 and a visible
        // user switcher adds 48, giving a marginEnd of 144.
        int width = settingsMainContainerView.getWidth();
        if (width <= 0) {
            if (hasNougatApi) {
                width = mHeaderButtonWidth;
            } else {
                width = mSettingsFrameWidth;
            }
        }
        marginEnd += width;

        View editMainContainerView = null;
        // The edit button is found by name on Oreo, by internal id on Nougat and by the autosort
        // frame's name before Nougat; if it is absent it adds no width.
        if (DeviceUtil.hasOreoApi()) {
            editMainContainerView = Utils.getInstance().findViewByName(headerView, "edit");
        } else {
            if (hasNougatApi) {
                editMainContainerView = Utils.getInstance().findViewById(headerView, internalR.id.edit);
            } else {
                editMainContainerView = Utils.getInstance().findViewByName(headerView, "autosort_edit_frame");
            }
        }
        if (editMainContainerView != null) {
            int editWidth = editMainContainerView.getWidth();
            if (editWidth <= 0) {
                if (hasNougatApi) {
                    editWidth = mHeaderButtonWidth;
                } else {
                    editWidth = mAutosortEditFrameWidth;
                }
            }
            marginEnd += editWidth;
        }

        View userSwitcher = null;
        if (hasNougatApi) {
            userSwitcher = Utils.getInstance().findViewByName(headerView, "multi_user_switch");
        }
        if (userSwitcher != null && userSwitcher.getVisibility() == View.VISIBLE) {
            int userWidth = userSwitcher.getWidth();
            if (userWidth <= 0) {
                userWidth = mHeaderButtonWidth;
            }
            marginEnd += userWidth;
        }

        int index;
        // Nougat and later insert before the last child; earlier APIs insert at the settings
        // frame's own position.
        if (hasNougatApi) {
            index = headerViewGroup.getChildCount() - 1;
        } else {
            index = headerViewGroup.indexOfChild(settingsMainContainerView);
        }

        Log.d(TAG, "marginEnd = " + marginEnd + " index = " + index);

        if (index != -1) {
            // The inflated icon layout is kept and reused across calls; only its bitmap and
            // listeners are updated.
            if (headerIconView == null) {
                headerIconView = LayoutInflater.from(mMagazineContext).inflate(R.layout.header_icon_layout, null);
            }
            if (headerIconView != null) {
                final View icon = headerIconView.findViewById(R.id.icon);
                if (icon instanceof ImageView) {
                    ImageView iconView = (ImageView) icon;
                    iconView.setImageBitmap(bitmap);
                }
                View closeBtn = headerIconView.findViewById(R.id.close);
                if (closeBtn != null) {
                    closeBtn.setClickable(true);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close button removes the icon from the header group captured for
                            // this call.
                            removeHeaderButtom(headerViewGroup);
                        }
                    });
                }
                headerIconView.setClickable(true);
                headerIconView.setOnClickListener(listener);
                RelativeLayout.LayoutParams lp = null;
                if (hasNougatApi) {
                    // On Nougat the params are copied from the last child, which needs at least
                    // two children; with fewer, lp stays null and the icon is added with default
                    // params.
                    int count = headerViewGroup.getChildCount() - 1;
                    if (count > 0) {
                        View headerLastView = headerViewGroup.getChildAt(count);
                        if (headerLastView != null) {
                            lp = new RelativeLayout.LayoutParams(headerLastView.getLayoutParams());
                        }
                    }
                } else {
                    lp = new RelativeLayout.LayoutParams(settingsMainContainerView.getLayoutParams());
                }
                if (lp != null) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                    if (marginEnd > 0) {
                        lp.setMarginEnd(marginEnd);
                    }
                    // On Nougat and later the icon is made a square of the header height, if that
                    // height was found.
                    if (hasNougatApi) {
                        if (mHeaderHeight > 0) {
                            lp.height = mHeaderHeight;
                            lp.width = mHeaderHeight;
                        }
                    }
                    headerViewGroup.addView(headerIconView, index, lp);
                } else {
                    headerViewGroup.addView(headerIconView, index);
                }

            }
        }

    }

    /**
     * Removes the current icon and marks header ad 427 as not shown. Does nothing before an icon
     * exists or with a null group.
     */
    public void removeHeaderButtom(ViewGroup headerViewGroup) {
        if (headerIconView == null || headerViewGroup == null) {
            return;
        }
        Log.d(TAG, "removeHeaderButtom");
        headerViewGroup.removeView(headerIconView);
        NotificationAdvertManager.getInstance(mMagazineContext).setIsHeaderAdShow(427, false);
    }

    /**
     * Null is ignored, so an earlier panel view stays in place.
     */
    public void setNotificationPanelView(View notificationPanelView) {
        if (notificationPanelView != null) {
            mNotificationPanelView = notificationPanelView;
        }
    }

    /**
     * Null is ignored here too; resetStatusBarIcon needs this helper to find a row's entry.
     */
    public void setNotificationDataHelper(NotificationDataHelper dataHelper) {
        if (dataHelper != null) {
            mNotificationDataHelper = dataHelper;
        }
    }

    /**
     * Finds the row entry by notification key and sets the same drawable on both its keyguard and
     * its status bar icon views, skipping whichever is null.
     */
    private void resetStatusBarIcon(StatusBarNotification sbn, Drawable drawable) {
        if (mNotificationDataHelper == null) {
            return;
        }
        Object entry = mNotificationDataHelper.getEntry(sbn.getKey());
        if (entry == null) {
            return;
        }
        EntryHelper entryHelper = new EntryHelper(entry);
        Object keyguardStatusBarIconView = entryHelper.getKeyguardStatusBarIconView();
        if (keyguardStatusBarIconView != null) {
            StatusBarIconViewHelper statusBarIconViewHelper = new StatusBarIconViewHelper(keyguardStatusBarIconView);
            statusBarIconViewHelper.setImageDrawable(drawable);
        }

        Object statusBarStatusBarIconView = entryHelper.getStatusBarIconView();
        if (statusBarStatusBarIconView != null) {
            StatusBarIconViewHelper statusBarIconViewHelper = new StatusBarIconViewHelper(statusBarStatusBarIconView);
            statusBarIconViewHelper.setImageDrawable(drawable);
        }

    }

    /**
     * Posts a ready-built notification through NotificationStyle; nothing happens if that object
     * is null.
     */
    public void sendNotification(Notification notification, int id) {
        if (mNotificationStyle != null) {
            Log.d(TAG, "sendNotification " + id);
            mNotificationStyle.sendNotification(notification, id);
        }
    }

    /**
     * Applies the holiday background only while a URL is stored and the time in seconds lies after
     * the start and no later than the end. Example: start 100, end 200: now 150 or 200 passes, now
     * 100 fails. An unset start or end of 0 always fails.
     */
    private void addHolidayNotifyBgIfNeed(final View view) {
        final String imgUrl = Prefs.getString(mMagazineContext, "1icon_url", "");

        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis() / 1000L;

        final long startTime = Prefs.getLong(mMagazineContext, "1start_time", 0L);

        if (startTime <= 0 || startTime >= currentTimeMillis) {
            return;
        }
        final long endTime = Prefs.getLong(mMagazineContext, "1end_time", 0L);

        if (endTime <= 0 || endTime < currentTimeMillis) {
            return;
        }

        // The cached file name is the URL's hashCode, which may be negative, e.g. "-12345.png";
        // the same URL always maps to the same file.
        final int hashCode = imgUrl.hashCode();
        Bitmap bitmap = Utils.readImage(Utils.getImagePath(mMagazineContext) + hashCode + ".png");

        if (bitmap == null) {
            // With no cached file the image is downloaded, saved under that name and applied from
            // the callback; a failed download leaves the row unchanged.
            HashMap<String, String> imgUrlMap = new HashMap<String, String>();
            imgUrlMap.put("icon", imgUrl);
            DownloadImageUtils.getInstance().downloadImages(imgUrlMap, new IDownloadImagResult() {
                @Override
                public void onImageDownloadComplete(HashMap<String, Bitmap> imgUrlMap) {
                    Bitmap bitmap = imgUrlMap.get("icon");
                    if (bitmap != null) {
                        Utils.savaImage(bitmap, Utils.getImagePath(mMagazineContext), hashCode + ".png");
                        boolean showRightIcon = Prefs.getBoolean(mMagazineContext, "1show_right_icon", true);
                        addHolidayNotifyBg(view, bitmap, showRightIcon);
                    }
                }

                @Override
                public void onImageDownloadFail() {

                }
            });
        } else {
            boolean showRightIcon = Prefs.getBoolean(mMagazineContext, "1show_right_icon", true);
            addHolidayNotifyBg(view, bitmap, showRightIcon);
        }
    }

    /**
     * Puts the bitmap behind the row's main content view. On Nougat and later the right icon is
     * hidden when the stored flag asks for it. A row without that content view is left alone.
     */
    private void addHolidayNotifyBg(View view, Bitmap bitmap, boolean showRightIcon) {
        Drawable drawable = new BitmapDrawable(bitmap);
        View contentView = Utils.getInstance().findViewById(view, internalR.id.status_bar_latest_event_content);
        if (contentView != null) {
            contentView.setBackground(drawable);
            if (!showRightIcon && DeviceUtil.hasNougatApi()) {
                View rightIconView = Utils.getInstance().findViewById(contentView, internalR.id.right_icon);
                if (rightIconView != null) {
                    rightIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Zeroes the header's margins and applies mHeaderHeight when it is positive. Params that are
     * not FrameLayout params throw on the cast; the exception is logged and the header is left
     * unchanged.
     */
    private void resetHeaderViewHeight(View headerView) {
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) headerView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            if (mHeaderHeight > 0) {
                lp.height = mHeaderHeight;
            }
            headerView.setLayoutParams(lp);
        } catch (Exception e) {
            Log.d(TAG, "headerView Exception:" + e);
        }

    }


    /**
     * Built with no Looper, so it binds to the looper of the thread that constructs this
     * controller, and that thread must have one. It is handed to the panel helper in
     * resetBlurImageView.
     */
    private Handler mSystemUiHandler = new Handler()
    {

        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                // Off the keyguard, merges the panel helper's blur bitmap into a background, shows
                // it at full alpha and hides the separate blur background. A null or recycled
                // bitmap stops the step. On the keyguard nothing is done.
                case SET_GUSS_PIC:

                    Log.d(TAG, "SET_GUSS_PIC");
                    if (mStatusBarHelper != null && !mStatusBarHelper.isOnKeyguard())
                    {
                        if (mNotificationPanelViewHelper != null) {
                            Bitmap blurBitmap = mNotificationPanelViewHelper.getBlurBitmap();
                            if (blurBitmap == null || blurBitmap.isRecycled()) {
                                Log.w(TAG, "blurBitmap == null");
                                break;
                            }
                            Bitmap result = mNotificationPanelViewHelper.mergerBgImageView(blurBitmap);
                            mStatusBarHelper.setBlurBitmap(result);
                            mStatusBarHelper.setBlurBgVisibility(View.GONE);
                            mStatusBarHelper.setBlurBitmapAlpha(1.0f);
                            NotificationAdvertManager.getInstance(mMagazineContext).setPanleViewShow();
                        }
                    }
                    else
                    {
                        Log.d(TAG, "isKeyguard SET_GUSS_PIC not run");
                        return;
                    }
                    break;
                // Shows the blur background off the keyguard and makes it invisible on it, then
                // reports that the panel is hidden.
                case SET_BLUR_BG_VISBLE:

                    Log.d(TAG, "SET_BLUR_BG_VISBLE");
                    if (mStatusBarHelper != null) {
                        if (mStatusBarHelper.isOnKeyguard()) {
                            mStatusBarHelper.setBlurBgVisibility(View.INVISIBLE);
                        } else {
                            mStatusBarHelper.setBlurBgVisibility(View.VISIBLE);
                        }
                        NotificationAdvertManager.getInstance(mMagazineContext).setPanleViewHide();
                    }
                    break;
            }
        }
    };

    /**
     * Unlike the other setters, this one accepts null, which turns off the header-clickable,
     * blur-handler and blur-message steps that need it.
     */
    public void setNotificationPanelViewHelper(NotificationPanelViewHelper notificationPanelViewHelper) {
        mNotificationPanelViewHelper = notificationPanelViewHelper;
    }

    /**
     * Bound to the main looper; it carries the 2-second delayed lucky-money request queued in
     * resetNotification.
     */
    private Handler mHandler= new Handler(Looper.getMainLooper())
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MSG_REQUSET_LUCKY_MONEY_AD:
                    Log.d(TAG, "MSG_REQUSET_LUCKY_MONEY_AD");
                    long currentTimeMillis = System.currentTimeMillis();
                    // Uses the same 5-second throttle and timestamp as resetNotification, so a
                    // direct request within the window cancels this delayed one. This request is
                    // made without a view.
                    if (Math.abs(currentTimeMillis - mLastRequestTime) > REQUSET_TIME_OUT) {
                        mLastRequestTime = currentTimeMillis;
                        NotificationAdvertManager.getInstance(mMagazineContext).requestAd(420);
                    }
                    break;

            }
        }
    };
}
