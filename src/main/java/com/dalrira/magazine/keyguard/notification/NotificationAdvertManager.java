package com.dalrira.magazine.keyguard.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.interfaces.IDownloadImagResult;
import com.dalrira.magazine.internalR;
import com.dalrira.magazine.keyguard.ResIdentifier;
import com.dalrira.magazine.keyguard.ScreenEventCallback;
import com.dalrira.magazine.keyguard.ScreenEventMonitor;
import com.dalrira.magazine.keyguard.StatusBarHelper;
import com.dalrira.magazine.keyguard.Utils;
import com.dalrira.magazine.keyguard.advert.AdvertManager;
import com.dalrira.magazine.keyguard.advert.DownloadImageUtils;
import com.dalrira.magazine.keyguard.advert.InterstitialAdBean;
import com.dalrira.magazine.keyguard.advert.adapter.IInterstitialResult;
import com.dalrira.magazine.keyguard.advert.adapter.IThirdAdCallback;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.network.upload.UploadUtil;
import com.dalrira.magazine.platform.LMPlatform;
import com.dalrira.magazine.service.SystemuiIntentService;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationAdvertManager implements ScreenEventCallback {

    private static final boolean DEBUG = true;

    private static final int MSG_REQUSET_AD_IF_NEED = 1;
    private static final int MSG_CANCEL_NOTIFICATION = 2;
    private static final int MSG_REQUSET_LUCKY_MONEY_AD = 3;

    private static NotificationAdvertManager mInstance;
    private static String TAG = "NAdvertManager";

    private Context mContext = null;

    private long HOUR = 1000 * 60 * 60 ;

    NotificationController mNotificationController = null;
    LuckyMoneyController mLuckyMoneyContoller = null;
    StatusBarHelper mStatusBarHelper = null;
    private int REQUSET_TIME_OUT = 10000; //手锔限制时间
    private long mLastRequestTime = 0;
    private int SCREEN_ON_TIME_OUT = 2000; //亮屏锔限制时间
    private long mLastScreenOnTime = 0;

    private int mNotificationBtnMaxWidth = 0;
    private int mNotificationBtnMaxHeight = 0;

    private boolean mIsHeaderBgAdShow = false;//是否有广告展现
    private boolean mIsHeaderBtnAdShow = false;
    private boolean mIsPanleViewShow = false;
    /**
     * Ads here are reported as shown each time the panel opens; guarded by synchronizedObject.
     */
    private HashMap<String,InterstitialAdBean> mExposureHashMap = new HashMap<>();
    /**
     * Ads here are reported as shown at screen-on; guarded by synchronizedObject2.
     */
    private HashMap<String,InterstitialAdBean> mScreenOnExposureHashMap = new HashMap<>();
    private Object synchronizedObject = new Object();
    private Object synchronizedObject2 = new Object();
    private boolean mIsHaveAppLuckyMoney = false; //是否有发送service广播app红包到前台提示

    private String mLuckyMoneyNotifyAdkey = null;
    private View mLuckyMoneyNotificationRow = null;

    private boolean mIsHolidayHeaderBgShow = false;

    private Map<Integer, IThirdAdCallback> mAdCallbackMap = new HashMap<>();

    NotificationManager mNotificationManager = null;
    Context mMagazineContext = null;

    Context mSystemUIContext = null;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUSET_AD_IF_NEED:
                    requestAdIfNeed();
                    break;
                case MSG_REQUSET_LUCKY_MONEY_AD:
                    // The app lucky money ad (410) is requested only on keyguard or while the
                    // panel is closed.
                    if(!mIsPanleViewShow || isKeyguard()) {
                        requestAd(410);
                    }
                    break;
                case MSG_CANCEL_NOTIFICATION:
                    if(mNotificationManager == null) {
                        // mSystemUIContext must already be set through setSystemUIContext before
                        // this message or the heads-up path runs.
                        mNotificationManager = (android.app.NotificationManager) mSystemUIContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    if(mNotificationManager != null) {
                        // The null tag matches notify(id, notification) in
                        // sendAppHeadsupLuckymoneyAd, which posts without a tag.
                        mNotificationManager.cancel(null, msg.arg1);
                    }
                    break;
            }
        }
    };
    private Object synchronizedThreadObject = new Object();

    /**
     * Lazily created and not synchronized. The first context given is kept, and getInstance()
     * returns null until this has run.
     */
    public static NotificationAdvertManager getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new NotificationAdvertManager(context);
        }
        return mInstance;
    }

    public static NotificationAdvertManager getInstance() {
        return mInstance;
    }

    private NotificationAdvertManager(Context context) {
        mContext = context;
        mNotificationBtnMaxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.notification_button_max_width);
        mNotificationBtnMaxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.notification_button_max_height);
        // The manager receives screen on and off events from construction onward.
        ScreenEventMonitor.getInstance(mContext).registerCallback(this);
    }

    @Override
    public void onScreenTurnedOff() {
         // Screen off applies the strict frequency rule when removing ads.
         removeAdsIfNeed(true); //灭屏的时候删除广告展示
    }

    @Override
    public void onScreenTurnedOn() {
        Log.d(TAG, "onScreenTurnedOn ");
        long nowTime = System.currentTimeMillis();
        // abs() keeps the throttle working if the wall clock moves backwards. Screen-on reports
        // run at most once every 2 s.
        if(Math.abs(nowTime - mLastScreenOnTime) > SCREEN_ON_TIME_OUT) {
            mLastScreenOnTime = nowTime;
            uploadScreenOnPvShows();
        }
        // At most one delayed request is queued, and requests start at most once every 10 s.
        if(Math.abs(nowTime - mLastRequestTime) > REQUSET_TIME_OUT) {
            mHandler.removeMessages(MSG_REQUSET_AD_IF_NEED);
            mHandler.sendEmptyMessageDelayed(MSG_REQUSET_AD_IF_NEED,2000);//2秒钟延迟
            mLastRequestTime = nowTime;
        }

        addHolidayHeaderBgIfNeed();
    }

    public void setNotificationController(NotificationController controller) {
        mNotificationController = controller;
    }

    public void setLuckyMoneyContoller(LuckyMoneyController controller) {
        mLuckyMoneyContoller = controller;
    }

    public void setStatusBarHelper(StatusBarHelper helper) {
        mStatusBarHelper = helper;
    }

    /**
     * Decides whether an ad id may stay on screen. A stored "0frequency" of 0 turns off every id.
     * With checkFrequency true, the ad stops at the exposure limit; with false, it stops only past
     * it. For example, with max 3, three exposures end it in the first case and four in the
     * second. A single click ends it under the default max_click of 1.
     */
    private boolean isNeedShowAd(int adId,boolean checkFrequency) {
        int allow = Prefs.getInt(mContext,"0frequency",5);
        if(allow == 0) {
            Log.d(TAG,"not allow request");
            return false;
        }
        int maxExposureTimes = Prefs.getInt(mContext,adId + "max_exposure",3);
        int currentExposureTimes = Prefs.getInt(mContext,adId + "exposure_times",0);
        if(checkFrequency && currentExposureTimes >= maxExposureTimes
                ||currentExposureTimes > maxExposureTimes) {
            Log.d(TAG,adId + " is  over maxExposureTimes ");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // The default is one ms past now, so an id with no stored expiry never counts as expired.
        // Stored expiries are in milliseconds, written by setAdLastShowTime.
        long lastShowTime = Prefs.getLong(mContext,adId + "last_show_time",currentTime + 1);
        if(currentTime > lastShowTime) {
            Log.d(TAG,adId + " is  over lastShowTime ");
            return false;
        }
        int maxclick = Prefs.getInt(mContext,adId + "max_click",1);
        int currentClickTimes = Prefs.getInt(mContext,adId + "click_times",0);
        if(currentClickTimes >= maxclick) {
            Log.d(TAG,adId + " is  over maxClickTimes ");
            return false;
        }

        return true;
    }

    /**
     * A non-positive time removes the key, so isNeedShowAd's default treats the ad as never
     * expiring.
     */
    private void  setAdLastShowTime(int adId,long lastShowTime) {
        Log.d(TAG,"setAdLastShowTime " + adId + " lastShowTime = " + lastShowTime);
        if(lastShowTime > 0) {
            Prefs.putLong(mContext,adId + "last_show_time",lastShowTime);
        } else {
            Prefs.remove(mContext,adId + "last_show_time");
        }
    }

    /**
     * Ids 422 and 427 are flagged as showing before being recorded, so removeAdsIfNeed will check
     * them.
     */
    public void updatPrefs(int adId,InterstitialAdBean interstitialAdBean) {
        if(adId == 422 || adId == 427) {
            setIsHeaderAdShow(adId,true);
        }

        updatPrefs(adId + "",interstitialAdBean);

    }

    public void updatPrefs(String adId,InterstitialAdBean interstitialAdBean) {
        updatPrefs(adId,interstitialAdBean,null);
    }

    public void updatPrefs(String adId,InterstitialAdBean interstitialAdBean,String key) {
        Log.d(TAG,"updatPrefs adId: " + adId + " key:" + key);
        if(interstitialAdBean != null) {
            if("427".equals(adId) || "422".equals(adId)
                    ||"409".equals(adId)) {
                addExposure(adId,interstitialAdBean);
            } else if("421".equals(adId)) {
                // The notification row tag is remembered so that removeExposure, called with that
                // tag, drops the "421" entry.
                if(!TextUtils.isEmpty(key)) {
                    mLuckyMoneyNotifyAdkey = key;
                }
                addExposure(adId,interstitialAdBean);
            } else if("420".equals(adId)
                    || "410".equals(adId)) {
                uploadPv(adId,1,interstitialAdBean);
            }
        }
        int frequency = Prefs.getInt(mContext,adId + "frequency",5);
        int requsetTimes = Prefs.getInt(mContext,adId + "requset_times",0);
        long currentTime = System.currentTimeMillis();
        // Request counting wraps around at the frequency (default 5). The counts go 1, 2, 3, 4, 5,
        // then back to 1, and each wrap stamps a new first_requset_time.
        if(requsetTimes >= frequency) {
            Prefs.putInt(mContext,adId  + "requset_times",1);
            Prefs.putLong(mContext,adId + "first_requset_time",currentTime);
        } else {
            Prefs.putInt(mContext,adId + "requset_times",requsetTimes + 1);
        }
        Prefs.putLong(mContext,adId + "last_request_time",currentTime);
    }

    /**
     * Only ids 422, 427 and 2 count clicks. After each click the ad is rechecked without the
     * frequency rule and removed once it reaches its click limit.
     */
    protected void updatClickPrefs(int adId) {
        if(adId == 422 || adId == 427
                ||adId == 2) {
            int clickTimes = Prefs.getInt(mContext,adId + "click_times",0);
            Prefs.putInt(mContext,adId + "click_times",clickTimes + 1);
            if(adId == 422 && !isNeedShowAd(422,false)) {
                removeHeaderBg();
            } else if(adId == 427 && !isNeedShowAd(427,false)) {
                removeHeaderBtnAd();
            } else if(adId == 2 && !isNeedShowAd(2,false)) {
                removeHeaderBg();
            }
        }
    }

    private void updatExposurePrefs(int adId) {
        Log.d(TAG,"updatExposurePrefs " + adId);
        int exposureTimes = Prefs.getInt(mContext,adId + "exposure_times",0);
        Prefs.putInt(mContext,adId + "exposure_times",exposureTimes + 1);
    }

    /**
     * Passing nulls clears the header button; the 427 exposure entry is dropped with it.
     */
    private void removeHeaderBtnAd() {
        if(mNotificationController != null) {
            Log.d(TAG,"removeHeaderBtnAd");
            mNotificationController.addHeaderButton(null,null);
            removeExposure("427");
        }
    }

    public boolean isNeedRequestAd(int adId) {
        return false;
    }

    public void requestAd(int adId) {
        requestAd(adId, null);
    }

    public void requestAd(int adId,final View view) {
        // Ad 420 is not requested when the lucky money controller reports no reminder.
        if(mLuckyMoneyContoller != null && adId == 420
                && !mLuckyMoneyContoller.isRemindLuckyMoney()) {
            Log.d(TAG,"request not isRemindLuckyMoney");
            return;
        }
        if(!isNeedRequestAd(adId)) {
            Log.d(TAG,"request but not need " + adId);
            return;
        }

        try {
            Log.d(TAG,"request adid is " + adId);
            AdvertManager.getInstance(mContext).requestInterstitialAd(adId,new IInterstitialResult() {

                @Override
                public void onAdFail(String s, String s1) {
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Images are keyed by their type number as a string, and the send methods look up "1", "2" or
     * "3". With duplicate types, the last URL wins.
     */
    public void downloadAdPictrue(final int adId,final InterstitialAdBean interstitialAdBean,final View view) {
        if(interstitialAdBean == null) {
            Log.d(TAG,"interstitial is null ");
            return;
        }
        HashMap<String,String> hashMap = new HashMap<>();
        for(InterstitialAdBean.ImgListBean imgBean : interstitialAdBean.getImgList()) {
            if(imgBean != null) {
                int key = imgBean.getType();
                String value = imgBean.getUrl();
                hashMap.put(key + "",value);
            }
        }
        if(hashMap.isEmpty()) {
            // An ad without images still goes through sendAd with an empty map; senders that need
            // an image then return without showing anything.
            sendAd(adId,new HashMap<String, Bitmap>(),interstitialAdBean,view);
            return;
        }
        DownloadImageUtils.getInstance().downloadImages(hashMap,new IDownloadImagResult() {
            @Override
            public void onImageDownloadComplete(final HashMap<String,Bitmap> hashMap) {
                Log.d(TAG,"onImageDownloadComplete");
                sendAd(adId,hashMap,interstitialAdBean,view);
            }

            @Override
            public void onImageDownloadFail() {
                Log.d(TAG,"onImageDownloadFail");
            }
        });
    }

    /**
     * The web page opens only when there is no third-party callback and a URL exists. The click is
     * always reported, and then the panel collapses.
     */
    private OnClickListener getOnClickListener(final int adid,final InterstitialAdBean interstitialAdBean) {
        return new OnClickListener() {

            @Override
            public void onClick(View view) {
                if(interstitialAdBean == null) {
                    Log.d(TAG,"click interstitialAdBean is null ");
                    return;
                }
                IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
                String url = interstitialAdBean.getSqueezePageUrl();
                Log.d(TAG,"click url is " + url);
                if(iThirdAdCallback == null && !TextUtils.isEmpty(url)) {
                    Intent clickIntent = new Intent(mContext,ShowWebViewActivity.class);
                    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                    clickIntent.putExtra("url",url);
                    mContext.startActivity(clickIntent);
                }
                uploadPv(adid + "",2,interstitialAdBean,view);
                animateCollapsePanels();
            }
        };
    }

    private void sendAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean,View view) {
        Log.d(TAG,"send adid is " + adId);
        switch(adId) {
            case 422:
                sendHeaderBgAd(adId,hashMap,interstitialAdBean);
                break;
            case 427:
                sendHeaderbtnAd(adId,hashMap,interstitialAdBean);
                break;
            case 420:
                sendLuckyMoneyAd(adId,hashMap,interstitialAdBean,view);
                break;
            case 409:
                sendAppNotifyAd(adId,hashMap,interstitialAdBean);
                break;
            case 410:
                sendAppLuckymoneyAd(adId,hashMap,interstitialAdBean);
                break;
            case 421:
                sendLuckyMoneyNotifyAd(adId,hashMap,interstitialAdBean,view);
                break;
        }
    }

    private void sendHeaderBgAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean) {
        Bitmap bitmap = hashMap.get("1");
        if(bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            if(mNotificationController != null) {
                mNotificationController.addHeaderBg(drawable,getOnClickListener(adId,interstitialAdBean));
                // Expiration arrives in seconds and is stored in milliseconds. For example, 1,000
                // becomes 1,000,000. Zero or less removes the expiry.
                long time = interstitialAdBean.getExpirationTime();
                Log.d(TAG," sendHeaderBgAd expirationTime = " + time);
                if(time > 0) {
                    setAdLastShowTime(adId,time * 1000);
                } else {
                    setAdLastShowTime(adId,0);
                }
                // A new header ad starts with fresh click and exposure counters.
                Prefs.putInt(mContext,adId + "click_times",0);
                Prefs.putInt(mContext,adId + "exposure_times",0);
                updatPrefs(adId,interstitialAdBean);
            }
        }
    }

    private void sendHeaderbtnAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean) {
        Bitmap bitmap = hashMap.get("1");
        if(bitmap != null) {
            mNotificationController.addHeaderButton(bitmap,getOnClickListener(adId,interstitialAdBean));
            long time = interstitialAdBean.getExpirationTime();
            Log.d(TAG," sendHeaderbtnAd expirationTime = " + time);
            if(time > 0) {
                setAdLastShowTime(adId,time * 1000);
            } else {
                setAdLastShowTime(adId,0);
            }
            Prefs.putInt(mContext,adId + "click_times",0);
            Prefs.putInt(mContext,adId + "exposure_times",0);
            updatPrefs(adId,interstitialAdBean);
        }
    }

    /**
     * With a view, the in-panel lucky money view is reused and the heads-up decay timer is reset.
     * Without one, the red packet view is shown and tracked for screen-on reporting.
     */
    private void sendLuckyMoneyAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean,View view) {
        if(hashMap == null) {
            return;
        }
        Bitmap bitmap = hashMap.get("1");
        if(bitmap != null) {
            boolean ret = false;
            if(view != null) {
                if(mStatusBarHelper != null) {
                    mStatusBarHelper.resetHeadsUpDecayTimer();
                }
                ret = mLuckyMoneyContoller.resetLuckyMoneyView(view, bitmap, getOnClickListener(adId,interstitialAdBean));
            } else {
                ret = mLuckyMoneyContoller.resetRedPacketView(bitmap, adId,interstitialAdBean);
            }
            if(ret) {
                // Exposure is set to 1 here, whereas most other senders reset it to 0.
                Prefs.putInt(mContext,adId + "exposure_times",1);
                updatPrefs(adId,interstitialAdBean);
                if(view == null) {
                    addScreenOnExposure(adId + "",interstitialAdBean);
                }
            }
        }
    }

    public void resetLuckyMoneyView(View startLayout) {
        if(mLuckyMoneyContoller != null) {
            mLuckyMoneyContoller.resetLuckyMoneyView(startLayout,null,null);
        }
    }

    /**
     * Image "1" becomes the row background and image "3" becomes a clickable picture button. The
     * row is kept so removeAdsIfNeed can undo both.
     */
    private void sendLuckyMoneyNotifyAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean,View row) {
        if(hashMap == null) {
            return;
        }
        Bitmap bitmap = hashMap.get("1");
        if(bitmap != null) {
            View view = Utils.getInstance().findViewById(row,internalR.id.status_bar_latest_event_content);
            if(view != null) {
                view.setBackground(new BitmapDrawable(bitmap));
                String desc = interstitialAdBean.getDesc();
                // The right icon is hidden only when the ad asks for it and the device runs N or
                // later.
                if("hide_right_icon".equals(desc) && DeviceUtil.hasNougatApi()) {
                    View rightIcon = Utils.getInstance().findViewById(view,internalR.id.right_icon);
                    if(rightIcon != null) {
                        rightIcon.setVisibility(View.GONE);
                    }
                }

            }
        }

        Bitmap bitmap2 = hashMap.get("3");
        if(bitmap2 != null && mNotificationController != null){
            mLuckyMoneyNotificationRow = row;
            if(DeviceUtil.hasNougatApi()) {
                resetLuckyMoneyNotificationN(adId,row,bitmap2,interstitialAdBean);
            } else {
                resetLuckyMoneyNotification(adId,row,bitmap2,interstitialAdBean);
            }
        }
    }

    /**
     * Undoes the lucky money notification decoration: clears the expanded background and removes
     * the picture layout from the header on N+ or from line1 before N.
     */
    private void removeLuckyMoneyNotifyAd(View row) {
        if(row == null) {
            return;
        }
        View bigContentRoot = Utils.getInstance().findViewByName(row,"expanded");
        if(bigContentRoot != null) {
            bigContentRoot.setBackground(null);
        }
        if(mNotificationController != null) {
            if(DeviceUtil.hasNougatApi()) {
                View header = Utils.getInstance().findViewById(row,internalR.id.notification_header);
                if(header instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup)header;
                    View pictrueLayout = Utils.getInstance().findViewById(group,R.id.notify_pictrue_layout);
                    if(pictrueLayout != null) {
                        group.removeView(pictrueLayout);
                    }
                }
            } else {
                View line = Utils.getInstance().findViewById(row,internalR.id.line1);
                 if(line instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup)line;
                    View pictrueLayout = Utils.getInstance().findViewById(group,R.id.notify_pictrue_layout);
                    if(pictrueLayout != null) {
                        group.removeView(pictrueLayout);
                    }
                }
            }
        }

    }

    /**
     * Image "2" (icon) is required and image "1" is optional. The icon is also saved as
     * app_icon.png under the context's image path.
     */
    private void sendAppNotifyAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean) {
        Log.d(TAG,"sendAppNotifyAd adid is  " + adId);
        if(mNotificationController == null) {
            return;
        }
        Bitmap icon = hashMap.get("2");
        if(icon == null) {
            Log.d(TAG,"sendAppNotifyAd icon is null");
            return;
        }
        Bitmap bitmap = hashMap.get("1");
        if(mMagazineContext == null) {
            mMagazineContext = Utils.getPackageContext(mContext,"com.dalrira.magazine");
        }
        if(mMagazineContext != null) {
            String path = Utils.getImagePath(mMagazineContext);
            Utils.savaImage(icon, path, "app_icon.png");
        }

        InterstitialAdBean.TitleBean titleBean = interstitialAdBean.getTitle();
        String title = "";
        if(titleBean != null) {
            title = titleBean.getText();
        }
        String desc = interstitialAdBean.getDesc();
        Log.d(TAG,adId + " AdDuration = " + interstitialAdBean.getAdDuration());
        if(desc == null) {
            desc = "";
        }
        // Needs a title or a description. A null title from the bean counts as empty here.
        if(icon == null || (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc))) {
            return;
        }
        // Any earlier notification of this id is cancelled before the new one is posted.
        mNotificationController.cancelNotification(adId);
        mNotificationController.sendBaseStyleNotify(bitmap,icon,title,desc,getPendingIntent(adId,interstitialAdBean),adId);
        Prefs.putInt(mContext,adId + "exposure_times",0);
        updatPrefs(adId,interstitialAdBean);
    }

    /**
     * On keyguard, a full page is shown. When unlocked, a heads-up is shown only while the panel
     * is closed. Without a status bar helper, nothing is shown.
     */
    public void sendAppLuckymoneyAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean) {
        if(mStatusBarHelper != null) {
            if(mStatusBarHelper.isKeyguard()) {
                Log.d(TAG,"isKeyguard ");
                sendAppKeyguardLuckymoneyAd(adId,hashMap,interstitialAdBean);
            } else {
                Log.d(TAG,"not isKeyguard mIsPanleViewShow is " + mIsPanleViewShow);
                if(!mIsPanleViewShow) {
                    sendAppHeadsupLuckymoneyAd(adId,hashMap,interstitialAdBean);
                }
            }
        }
    }

    /**
     * Image "1" (background) is required; image "2" (center) may be null.
     */
    private void sendAppKeyguardLuckymoneyAd(final int adid,HashMap<String,Bitmap> hashMap,final InterstitialAdBean interstitialAdBean) {
        Log.d(TAG, "sendAppKeyguardLuckymoneyAd adid is  " + adid);
        Bitmap bg = hashMap.get("1");
        if(bg == null) {
            Log.d(TAG, "bg == null return");
            return;
        }
        Bitmap center= hashMap.get("2");
        InterstitialAdBean.TitleBean titleBean = interstitialAdBean.getTitle();
        String title = "";
        if(titleBean != null) {
            title = titleBean.getText();
        }
        if(mLuckyMoneyContoller != null) {
            OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (interstitialAdBean == null) {
                        Log.d(TAG, "click interstitialAdBean is null ");
                        return;
                    }
                    IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
                    String url = interstitialAdBean.getSqueezePageUrl();
                    Log.d(TAG, "click sendAppKeyguardLuckymoneyAd " + url);
                    if (iThirdAdCallback == null && !TextUtils.isEmpty(url)) {
                        Intent clickIntent = new Intent(mContext, ShowWebViewActivity.class);
                        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        clickIntent.putExtra("url", url);
                        mContext.startActivity(clickIntent);
                    }
                    uploadPv(adid + "", 2, interstitialAdBean, view);
                    animateCollapsePanels();
                    // After a click, the lucky money page is removed once the click has been
                    // reported.
                    if(mLuckyMoneyContoller != null) {
                        mLuckyMoneyContoller.removeLuckyMoneyView();
                    }
                }
            };

            boolean ret = mLuckyMoneyContoller.showLuckyMoneyKeyguardPage(bg,center,title,clickListener);
            if(ret) {
                Prefs.putInt(mContext, adid + "exposure_times", 0);
                updatPrefs(adid, interstitialAdBean);
                addScreenOnExposure(adid + "", interstitialAdBean);
            }
        }
    }

    private void sendAppHeadsupLuckymoneyAd(int adId,HashMap<String,Bitmap> hashMap,InterstitialAdBean interstitialAdBean) {

        if(mNotificationController == null) {
            return;
        }
        Bitmap bitmap = hashMap.get("3");
        if(bitmap == null) {
            Log.d(TAG,"bg == null return");
            return;
        }
        String desc = interstitialAdBean.getDesc();

        RemoteViews headsUpContentView = new RemoteViews(mContext.getPackageName(), R.layout.heads_up_lucky_money_app);
        headsUpContentView.setTextViewText(R.id.headsUpLuckyMoneyGreetings, desc);
        if(bitmap != null) {
            // 红包埋的是网络图片
            headsUpContentView.setImageViewBitmap(R.id.headsUpLuckyMoneyBg, bitmap);
            headsUpContentView.setViewVisibility(R.id.headsUpLuckyMoneyenter, View.GONE);
        }
        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);
        nb.setContentIntent(getPendingIntent(adId,interstitialAdBean))
                .setCustomContentView(headsUpContentView)
                .setCustomBigContentView(headsUpContentView)
                .setCustomHeadsUpContentView(headsUpContentView)
                .setFullScreenIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), false)
                .setSmallIcon(R.drawable.ic_luckymoney_launcher);
        Notification headsupRedPacket = nb.build();
        headsupRedPacket.flags |= Notification.FLAG_AUTO_CANCEL;

        int redPackedHeadsUpID = -1;
        try{
            // The notification id is the resource id of a layout looked up by name.
            // cancelLuckyMoneyNotify looks up the same name, so both must keep using
            // "heads_up_lucky_money". If the lookup fails, nothing is posted.
            redPackedHeadsUpID = ResIdentifier.getLayout("heads_up_lucky_money");
        }catch (Exception e){

        }
        if(redPackedHeadsUpID != -1) {
            if(mLuckyMoneyContoller != null) {
                mLuckyMoneyContoller.playLuckyMoneySoundIfNeed();
            }
            // Drops any earlier pending cancel so it cannot dismiss this newly posted heads-up
            // early.
            mHandler.removeMessages(MSG_CANCEL_NOTIFICATION);
            if(mNotificationManager == null) {
                mNotificationManager = (android.app.NotificationManager) mSystemUIContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if(mNotificationManager != null) {
                mNotificationManager.notify(redPackedHeadsUpID, headsupRedPacket);
                updatPrefs(adId, null);
            }
            mIsHaveAppLuckyMoney = true;
            uploadPv(adId + "",1,interstitialAdBean);
            Message msg = new Message();
            msg.arg1 = redPackedHeadsUpID;
            msg.what = MSG_CANCEL_NOTIFICATION;
            // The heads-up is cancelled 8 s after posting.
            mHandler.sendMessageDelayed(msg,8*1000);

        }

    }

    private void removeHeaderBg() {
        if(mNotificationController != null) {
            Log.d(TAG,"removeHeaderBg");
            mNotificationController.addHeaderBg(null, null);
            removeExposure("422");
        }
    }

    public void animateCollapsePanels() {
        if(mStatusBarHelper != null) {
            mStatusBarHelper.animateCollapsePanels(0);
        }
    }

    private void resetLuckyMoneyNotificationN(final int adid,View row,Bitmap bitmap,final InterstitialAdBean interstitialAdBean) {
        View header = Utils.getInstance().findViewById(row,internalR.id.notification_header);
        if(header instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)header;
            View profileBadgeLine = Utils.getInstance().findViewById(group,internalR.id.profile_badge);
            View pictureButton = Utils.getInstance().findViewById(group,R.id.picture_button);
            // Skipped when a picture button already exists, so repeated calls never add a second
            // one. It is placed just before the profile badge.
            if(profileBadgeLine != null && pictureButton == null)  {
                int index = group.indexOfChild(profileBadgeLine);
                if(index >= 0) {
                    View pictrueLayout = LayoutInflater.from(mContext).inflate(R.layout.lucky_money_notify_pictrue_layout_n,null);
                    ImageView imageView = (ImageView)pictrueLayout.findViewById(R.id.picture_button);
                    if(imageView != null) {
                        imageView.setBackground(new BitmapDrawable(bitmap));
                        pictrueLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if(interstitialAdBean == null) {
                                    Log.d(TAG,"click interstitialAdBean is null ");
                                    return;
                                }
                                IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
                                String url = interstitialAdBean.getSqueezePageUrl();
                                if(iThirdAdCallback == null && !TextUtils.isEmpty(url)) {
                                    Intent clickIntent = new Intent(mContext,ShowWebViewActivity.class);
                                    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                                    clickIntent.putExtra("url",url);
                                    mContext.startActivity(clickIntent);
                                }
                                animateCollapsePanels();
                                uploadPv(adid + "",2,interstitialAdBean,view);
                            }
                        });
                    }

                    // The picture layout is sized by the button max dimens read in the
                    // constructor.
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mNotificationBtnMaxWidth,mNotificationBtnMaxHeight);
                    group.addView(pictrueLayout,index,params);
                    Prefs.putInt(mContext,adid + "exposure_times",0);
                    updatPrefs(adid,interstitialAdBean);
                }
            }
        }
    }

    private void resetLuckyMoneyNotification(final int adid,View row,Bitmap bitmap,final InterstitialAdBean interstitialAdBean) {
        final View line = Utils.getInstance().findViewById(row,internalR.id.line1);
        if(line instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)line;
            View time = Utils.getInstance().findViewById(group,internalR.id.time);
            if(time != null) {
                int index = group.indexOfChild(time);
                // index > 0 requires the time view not to be the first child of line1.
                if(index > 0) {
                    LayoutInflater inflate = LayoutInflater.from(mContext);
                    View pictrueLayout = inflate.inflate(R.layout.lucky_money_notify_pictrue_layout,null);

                    ImageView imageView = (ImageView)pictrueLayout.findViewById(R.id.picture_button);
                    if(imageView != null) {
                        imageView.setBackground(new BitmapDrawable(bitmap));
                        pictrueLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if(interstitialAdBean == null) {
                                    Log.d(TAG,"click interstitialAdBean is null ");
                                    return;
                                }
                                IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
                                String url = interstitialAdBean.getSqueezePageUrl();
                                if(iThirdAdCallback == null && !TextUtils.isEmpty(url)) {

                                    Intent clickIntent = new Intent(mContext,ShowWebViewActivity.class);
                                    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                                    clickIntent.putExtra("url",url);
                                    mContext.startActivity(clickIntent);

                                }
                                animateCollapsePanels();
                                uploadPv(adid + "",2,interstitialAdBean,view);
                            }
                        });
                    }
                    LinearLayout.LayoutParams params = null;

                    // The picture takes the time view's slot and its layout params, then the time
                    // view is removed. The shared params object is changed to gravity END|TOP,
                    // weight 0 and the button width.
                    ViewGroup.LayoutParams layoutParams = time.getLayoutParams();
                    if(layoutParams instanceof LinearLayout.LayoutParams) {
                        params = (LinearLayout.LayoutParams) layoutParams;
                        params.gravity = Gravity.END | Gravity.TOP;
                        params.weight = 0;
                        if(mNotificationBtnMaxWidth > 0) {
                            params.width = mNotificationBtnMaxWidth;
                        }
                    }
                    if(params != null) {
                        group.addView(pictrueLayout,index,params);
                    } else {
                        group.addView(pictrueLayout,index);
                    }
                    group.removeView(time);
                    Prefs.putInt(mContext,adid + "exposure_times",1);
                    // A String row tag is passed on as the key so this exposure can later be
                    // removed through that tag.
                    Object tag = row.getTag();
                    if(tag instanceof String) {
                        updatPrefs(adid + "",interstitialAdBean,(String)tag);
                    } else {
                        updatPrefs(adid,interstitialAdBean);
                    }

                }
            }
        }
    }

    public void uploadPv(String adid,int type,InterstitialAdBean interstitialAdBean) {
        // A fresh detached View is passed because the third-party callback takes a view even when
        // none is on screen.
        uploadPv(adid, type, interstitialAdBean, new View(mContext));
    }

    /**
     * type 1 reports a show and type 2 a click. With a third-party callback, the SDK is told once.
     * Otherwise each non-null URL in the list is hit, and one report event fires per URL. With
     * three show URLs, the exposure count therefore rises by 3.
     */
    public void uploadPv(String adid,int type,InterstitialAdBean interstitialAdBean,View view) {
        if(interstitialAdBean == null) {
            return;
        }
        if(type == 1) {
            IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
            if(iThirdAdCallback != null) {
                iThirdAdCallback.onAdShowed(view);
                Log.d(TAG,"iThirdAdCallback onAdShowed");
                onEventShow(adid,interstitialAdBean.getSqueezePageUrl());
            }  else {
                List<String> list = interstitialAdBean.getShowUrlList();
                if (list != null && !list.isEmpty()) {
                    for (String url : list) {
                        if (url != null) {
                            if(iThirdAdCallback == null) {
                                uploadPv(adid, type, url);
                            }
                                onEventShow(adid, interstitialAdBean.getSqueezePageUrl());

                        }
                    }
                }
            }
        } else if(type == 2) {
            IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
            if(iThirdAdCallback != null) {
                iThirdAdCallback.onAdClick(null,view);
                Log.d(TAG,"iThirdAdCallback onAdClick");
                onEventClick(adid,interstitialAdBean.getSqueezePageUrl());
            } else {
                List<String> list = interstitialAdBean.getClickUrlList();
                if (list != null && !list.isEmpty()) {
                    for (String url : list) {
                        if (url != null) {
                            if(iThirdAdCallback == null) {
                                uploadPv(adid, type, url);
                            }
                                onEventClick(adid, interstitialAdBean.getSqueezePageUrl());

                        }
                    }

                }
            }
        }
    }

    public void uploadPv(String adid,int type,String url) {
        Log.v(TAG,"uploadPv adid:" + adid + " type:" + type);
        try {
            UploadUtil.uploadPv(mContext,url);
        } catch (Exception e) {
            Log.d(TAG,"uploadPv Exception:" + e);
        }
    }

    private void onEventShow(String adid,String url) {
        HashMap<String,String> map = new HashMap<>();
        map.put("adid",adid);
        if(!TextUtils.isEmpty(url)) {
            map.put("squeeze_page_url",url);
        }
        ReportUtils.getInstance(mContext).onEvent("pv_show",map);

        if(!TextUtils.isEmpty(adid)) {
            try {
                // Ids are parsed as integers. A non-numeric id is still reported but never
                // counted.
                updatExposurePrefs(Integer.valueOf(adid));
            } catch (Exception e) {
                Log.d(TAG,"get id Exception:" + e);
            }
        }

    }

    private void onEventClick(String adid,String url) {
        HashMap<String,String> map = new HashMap<>();
        map.put("adid",adid);
        if(!TextUtils.isEmpty(url)) {
            map.put("squeeze_page_url",url);
        }
        ReportUtils.getInstance(mContext).onEvent("pv_click",map);
        if(!TextUtils.isEmpty(adid)) {
            try {
                updatClickPrefs(Integer.valueOf(adid));
            } catch (Exception e) {
                Log.d(TAG,"get id Exception:" + e);
            }
        }
    }

    /**
     * Acts only on the hidden-to-shown transition, so the exposures in mExposureHashMap are
     * reported once per panel opening.
     */
    public void setPanleViewShow() {
        if(!mIsPanleViewShow ) {
            Log.v(TAG, "setPanleViewShow");
            mIsPanleViewShow = true;
            uploadPvShows();
            cancelLuckyMoneyNotify();
            if(mIsHolidayHeaderBgShow) {
                // The holiday background has no ad bean, so its exposure is counted directly under
                // id 2.
                updatExposurePrefs(2);
            }
        }
    }

    /**
     * Closing the panel rechecks all ads with the strict frequency rule.
     */
    public void setPanleViewHide() {
        if(mIsPanleViewShow) {
            Log.v(TAG, "setPanleViewHide");
            mIsPanleViewShow = false;
            removeAdsIfNeed(true);
        }
    }

    private void uploadPvShows() {
        synchronized(synchronizedObject) {
            if(mExposureHashMap != null && !mExposureHashMap.isEmpty()) {
                Set<Map.Entry<String,InterstitialAdBean>> set = mExposureHashMap.entrySet();
                for(Map.Entry<String,InterstitialAdBean> entry : set) {
                    InterstitialAdBean interstitialAdBean = entry.getValue();
                    String adid = entry.getKey();
                    if(interstitialAdBean != null) {
                        uploadPv(adid, 1, interstitialAdBean);
                    }
                }
            }
        }
    }

    /**
     * Hiding ad 422 also clears the holiday flag because they share the header background.
     */
    public void setIsHeaderAdShow(int adId,boolean isShow) {
        if(adId == 422) {
            mIsHeaderBgAdShow = isShow;
            if(!isShow) {
                mIsHolidayHeaderBgShow = false;
            }
        } else if(adId == 427) {
            mIsHeaderBtnAdShow = isShow;
        }
        if(!isShow) {
            removeExposure(adId + "");
        }
    }

    /**
     * With a third-party callback, the click goes through SystemuiIntentService carrying the ad
     * id, and onThirdAdClick later looks the callback up in mAdCallbackMap. Without one, the web
     * page opens directly with the click URLs attached.
     */
    private PendingIntent getPendingIntent(int adid,InterstitialAdBean interstitialAdBean) {
        PendingIntent pendingIntent = null;
        if(interstitialAdBean == null) {
            return null;
        }
        IThirdAdCallback iThirdAdCallback = interstitialAdBean.getiThirdAdCallback();
        if(iThirdAdCallback != null) {
            Log.d(TAG,"getPendingIntent iThirdAdCallback:" + iThirdAdCallback + " adid = " + adid);
            // A later ad with the same id replaces the earlier callback.
            mAdCallbackMap.put(adid,iThirdAdCallback);
            Intent intent = new Intent(mContext, SystemuiIntentService.class);
            intent.setAction("com.dalrira.magazine.api.action.CLICK_NOTIFY");
            intent.putExtra("ad_id",adid);
            // The ad id is the request code, so each ad id has its own PendingIntent per target.
            // With FLAG_UPDATE_CURRENT, a new one for the same id updates the extras of any already posted.
            pendingIntent = PendingIntent.getService(mContext,adid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            String url = interstitialAdBean.getSqueezePageUrl();
            if(url != null) {
                Intent clickIntent = new Intent(mContext, ShowWebViewActivity.class);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                clickIntent.putExtra("ad_id", adid);
                clickIntent.putExtra("url", url);

                List<String> list = interstitialAdBean.getClickUrlList();
                if (list != null && !list.isEmpty()) {
                    clickIntent.putExtra("pv_click", list.toArray(new String[list.size()]));
                }
                pendingIntent = PendingIntent.getActivity(mContext, adid, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        return pendingIntent;
    }


    public boolean isKeyguard() {
        if(mStatusBarHelper != null) {
            return mStatusBarHelper.isKeyguard();
        }
        return false;
    }

    public void updateSwitchButton(boolean isAdShown) {
        if(mLuckyMoneyContoller != null) {
            mLuckyMoneyContoller.updateSwitchButton(isAdShown);
        }
    }

    public void addExposure(String adId,InterstitialAdBean interstitialAdBean) {
        synchronized(synchronizedObject) {
            if(mExposureHashMap != null) {
                mExposureHashMap.put(adId,interstitialAdBean);
            }
        }
    }

    public void removeExposure(String adId) {
        synchronized(synchronizedObject) {
            if(mExposureHashMap != null) {
                 // The lucky money notification key stands for the "421" entry, so removing by
                 // that key removes "421".
                 if(mLuckyMoneyNotifyAdkey != null && mLuckyMoneyNotifyAdkey.equals(adId)) {
                     mExposureHashMap.remove("421");
                 } else {
                     mExposureHashMap.remove(adId);
                 }
            }
        }
    }

    public void addScreenOnExposure(String adId,InterstitialAdBean interstitialAdBean) {
        synchronized(synchronizedObject2) {
            if(mScreenOnExposureHashMap != null) {
                mScreenOnExposureHashMap.put(adId,interstitialAdBean);
            }
        }
    }

    public void removeScreenOnExposure(String adId) {
        synchronized(synchronizedObject2) {
            if(mScreenOnExposureHashMap != null) {
                mScreenOnExposureHashMap.remove(adId);
            }
        }
    }

    /**
     * Reports screen-on exposures. Ids 410 and 420 stay in the map only while their view is still
     * on screen, and are reported again at the next screen-on. Every other entry is reported
     * nowhere and dropped after one pass.
     */
    private void uploadScreenOnPvShows() {
        synchronized(synchronizedObject2) {
            if(mScreenOnExposureHashMap != null && !mScreenOnExposureHashMap.isEmpty()) {
                Set<Map.Entry<String,InterstitialAdBean>> set = mScreenOnExposureHashMap.entrySet();
                Iterator<Map.Entry<String,InterstitialAdBean>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String,InterstitialAdBean> entry = iterator.next();
                    // A null entry ends the whole pass; the entries after it wait for the next
                    // screen-on.
                    if(entry == null) {
                        return;
                    }
                    InterstitialAdBean interstitialAdBean = entry.getValue();
                    String adid = entry.getKey();
                    if(adid != null && interstitialAdBean != null) {
                        Log.d(TAG,"uploadScreenOnPvShows adid:" + adid);
                        boolean toRemove = true;
                        if(adid.equals("410")) {
                            if(mLuckyMoneyContoller != null && mLuckyMoneyContoller.getLuckyMoneyView() != null && interstitialAdBean != null) {
                                toRemove = false;
                                uploadPv(adid, 1, interstitialAdBean);
                            }
                        } else if(adid.equals("420")) {
                            if(mLuckyMoneyContoller != null) {
                                ViewGroup keuguardLayout = mLuckyMoneyContoller.getEmerView();
                                if(keuguardLayout != null && Utils.getInstance().findViewById(keuguardLayout,R.id.click_layout) != null
                                        && interstitialAdBean != null) {
                                    toRemove = false;
                                    uploadPv(adid, 1, interstitialAdBean);
                                }
                            }
                        }
                        if(toRemove) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }

                 }
            }
        }
    }

    /**
     * The flag is cleared first, so the heads-up is cancelled at most once per post.
     */
    private void cancelLuckyMoneyNotify() {
        if(mNotificationController != null) {
            if(mIsHaveAppLuckyMoney) {
                mIsHaveAppLuckyMoney = false;
                int redPackedHeadsUpID = -1;
                try{
                    redPackedHeadsUpID = ResIdentifier.getLayout("heads_up_lucky_money");
                }catch (Exception e){

                }
                if(redPackedHeadsUpID > 0) {
                    mNotificationController.cancelNotification(null, redPackedHeadsUpID);
                }
            }
        }
    }

    /**
     * Runs the checks on a pool thread and posts view removals to the handler. The lock guards
     * only the submission, not the work.
     */
    private void removeAdsIfNeed(final boolean checkFrequency) {
        // When LMPlatform.isRestartable returns false, nothing is removed.
        if(!LMPlatform.isRestartable(mSystemUIContext)){
            NLog.d(TAG, "removeAdsIfNeed:unlock no need to exc!");
            return;
        }
        synchronized(synchronizedThreadObject) {
            ThreadPoolUtil.execute(new Runnable() {

                @Override
                public void run() {
                    // The holiday background is checked only when no ad header background is
                    // flagged, since both share one header slot.
                    if (mIsHeaderBgAdShow && !isNeedShowAd(422, checkFrequency)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeHeaderBg();
                            }
                        });
                        // Counters are reset after removal so the next ad of this id starts from
                        // zero.
                        Prefs.putInt(mContext, "422exposure_times", 0);
                        Prefs.putInt(mContext, "422click_times", 0);
                    } else if(mIsHolidayHeaderBgShow && !isNeedShowAd(2, checkFrequency)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeHeaderBg();
                            }
                        });
                    }

                    if (!isNeedShowAd(427, checkFrequency)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeHeaderBtnAd();
                            }
                        });
                        Prefs.putInt(mContext, "427exposure_times", 0);
                        Prefs.putInt(mContext, "427click_times", 0);
                    }

                    if (!isNeedShowAd(420, checkFrequency) && mLuckyMoneyContoller != null) {
                        mLuckyMoneyContoller.removeKeyguardAdLayout();
                        Prefs.putInt(mContext,"420exposure_times",0);
                    }

                    if(!isNeedShowAd(421,checkFrequency)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if(mLuckyMoneyNotificationRow != null){
                                    removeLuckyMoneyNotifyAd(mLuckyMoneyNotificationRow);
                                    mLuckyMoneyNotificationRow = null;
                                }
                            }
                        });
                        synchronized(synchronizedObject) {
                            if(mExposureHashMap != null) {
                                mExposureHashMap.remove("421");
                            }
                        }
                        Prefs.putInt(mContext,"421exposure_times",0);
                    }

                    if (!isNeedShowAd(409, checkFrequency) && mNotificationController != null) {
                        mNotificationController.cancelNotification(409);
                        Prefs.putInt(mContext,"409exposure_times",0);
                    }
                    if(!isNeedShowAd(410,checkFrequency) && mLuckyMoneyContoller != null) {
                        mLuckyMoneyContoller.removeLuckyMoneyView();
                        Prefs.putInt(mContext,"410exposure_times",0);
                    }
                }
            });
        }
    }

    private void requestAdIfNeed() {
    }

    /**
     * Runs only when neither an ad nor a holiday header background is showing.
     */
    public void addHolidayHeaderBgIfNeed() {
        Log.d(TAG,"addHolidayHeaderBgIfNeed BgAdShow is " + mIsHeaderBgAdShow + " HolidayHeaderBgShow is " + mIsHolidayHeaderBgShow);
        if(!mIsHeaderBgAdShow && !mIsHolidayHeaderBgShow) {
            String iconUrl = Prefs.getString(mContext,"2icon_url","");
            if(!TextUtils.isEmpty(iconUrl)) {
                // Holiday start and end prefs are compared in seconds, not milliseconds.
                long currentTime = System.currentTimeMillis()/1000;
                long startTime = Prefs.getLong(mContext,"2start_time",0);
                // The window needs a positive start already passed and a positive end not yet
                // passed. Missing keys default to 0 and so cancel the holiday background.
                if (startTime > 0 && startTime < currentTime) {
                    long endTime = Prefs.getLong(mContext,"2end_time",0);
                    if(endTime <= 0 || endTime < currentTime) {
                        Log.d(TAG,"currentTime = " + currentTime + " endTime = " + endTime);
                        return;
                    }
                    // Here a limit of 0 or less means no limit, unlike isNeedShowAd, whose
                    // defaults are 1 click and 3 exposures.
                    long maxClickTimes = Prefs.getInt(mContext,"2max_click", 0);
                    if(maxClickTimes > 0) {
                        long currentClickTimes = Prefs.getInt(mContext, "2click_times", 0);
                        if(currentClickTimes >= maxClickTimes) {
                            Log.d(TAG," maxClick = " + maxClickTimes + " clickTimes = " + currentClickTimes);
                            return;
                        }
                    }
                    long maxExposureTimes = Prefs.getInt(mContext,"2max_exposure", 0);
                    if(maxExposureTimes > 0) {
                        long currentExposureTimes =  Prefs.getInt(mContext,"2exposure_times", 0);
                        // This uses > rather than >=, so one exposure past the limit is allowed.
                        // With max 3, the background stops only after 4 exposures.
                        if(currentExposureTimes > maxExposureTimes) {
                            Log.d(TAG," maxExposure = " + maxExposureTimes + " exposureTimes = " + currentExposureTimes);
                            return;
                        }
                    }
                    // The cached file is named by the URL's hash code. A new holiday URL gets a
                    // new file, and a repeat run reads the saved copy instead of downloading
                    // again.
                    int hashCode = iconUrl.hashCode();
                    Bitmap icon = Utils.readImage(Utils.getImagePath(mContext) +  hashCode + ".png");
                    if(icon == null) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("icon", iconUrl);

                        DownloadImageUtils.getInstance().downloadImages(hashMap,new IDownloadImagResult() {
                            @Override
                            public void onImageDownloadComplete(HashMap<String,Bitmap> hashMap) {
                                Bitmap bitmap = hashMap.get("icon");
                                if(bitmap != null) {
                                    Utils.savaImage(bitmap, Utils.getImagePath(mContext), hashCode + ".png");
                                    addHolidayHeaderBg(bitmap);
                                }
                            }

                            @Override
                            public void onImageDownloadFail() {

                            }
                        });


                    } else {
                        addHolidayHeaderBg(icon);
                    }
                } else {
                    Log.d(TAG,"currentTime = " + currentTime + " startTime = " + startTime);
                }

            }
        }
    }

    private void addHolidayHeaderBg(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        Log.d(TAG," addHolidayHeaderBg ");
        if(mNotificationController != null) {
            // Showing the holiday background resets its counters and clears the ad header flag.
            mIsHolidayHeaderBgShow = true;
            mIsHeaderBgAdShow = false;
            Prefs.putInt(mContext,"2exposure_times",0);
            Prefs.putInt(mContext,"2click_times",0);
            mNotificationController.addHeaderBg(drawable, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = Prefs.getString(mContext, "2click_url", "");
                    Log.d(TAG, "click holidy headerView " + url);
                    // A click is counted and reported only when a click URL is stored.
                    if (!TextUtils.isEmpty(url)) {
                        Intent clickIntent = new Intent(mContext, ShowWebViewActivity.class);
                        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clickIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        clickIntent.putExtra("url", url);
                        mContext.startActivity(clickIntent);
                        updatClickPrefs(2);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("adid", String.valueOf(2));
                        ReportUtils.getInstance(mContext).onEvent("pv_click", map);
                        animateCollapsePanels();
                    }
                }
            });
        }
    }

    /**
     * Called with the ad id carried by the notification click intent. Any error from the SDK
     * callback is caught here.
     */
    public void onThirdAdClick(int adid) {
        try {
            Log.d(TAG,"onThirdAdClick adid:" + adid);
            if(mAdCallbackMap.containsKey(adid)) {
                IThirdAdCallback iThirdAdCallback = mAdCallbackMap.get(adid);
                if(iThirdAdCallback != null) {
                    Log.d(TAG,"onThirdAdClick onAdClick");
                    iThirdAdCallback.onAdClick(null,new View(mContext));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setMagazineContext(Context context) {
        mMagazineContext = context;
    }

    public void setSystemUIContext(Context context) {
        mSystemUIContext = context;
    }

    /**
     * Uses the hidden checkOpNoThrow method and the OP_POST_NOTIFICATION field through reflection;
     * any failure returns false.
     */
    private boolean isNotificationEnabled(Context context) {
        if(context == null) {
            return false;
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = null;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the argument to get() is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            Log.e(TAG, "isNotificationEnabled Exception:" + e);
        }
        return false;
    }
}
