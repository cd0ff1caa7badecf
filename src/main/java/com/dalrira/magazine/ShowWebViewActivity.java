/*
 * Hosts a single in-app browser screen that can show over the lock screen, together with its
 * tracking and a bottom banner ad. An incoming Intent is read by loadIntent, which fixes the URL,
 * reports ad clicks, binds MessengerService and, after network checks, hands the URL to
 * startWebView, which configures every WebView the wrapper creates. Behaviour data arriving
 * through MessengerHandler, load progress and timing are kept in fields and reported when the
 * activity is destroyed. In parallel, native-ad config is fetched and bannerLogic uses a persisted
 * counter to decide whether to request the banner. Once destroyed and with no tracked ad download
 * pending, the process kills itself.
 */
package com.dalrira.magazine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.activity.OnLockscreenQKActivity;
import com.dalrira.magazine.been.UserAction;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.db.MessengerService;
import com.dalrira.magazine.download.DownloadService;
import com.dalrira.magazine.download.Utilities;
import com.dalrira.magazine.download.WindowUtilities;
import com.dalrira.magazine.dpreference.DPreference;
import com.dalrira.magazine.keyguard.Constants;
import com.dalrira.magazine.keyguard.advert.loader.AdvertListener;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.loader.DirectAdvertLoader;
import com.dalrira.magazine.keyguard.advert.loader.DownloadInstallListener;
import com.dalrira.magazine.keyguard.advert.process.AgencyRequest;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.keyguard.notification.NotificationAdvertManager;
import com.dalrira.magazine.keyguard.share.ShareUI;
import com.dalrira.magazine.license.IntroHelper;
import com.dalrira.magazine.network.config.ad.AdConfigHelper;
import com.dalrira.magazine.network.config.ad.AdConfigNativeDetailHelper;
import com.dalrira.magazine.network.config.ad.NativeDetailAdEntry;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.network.upload.BehaviourData;
import com.dalrira.magazine.service.MagazineIntentService;
import com.dalrira.magazine.service.SystemuiIntentService;
import com.dalrira.magazine.utils.AdConfig;
import com.dalrira.magazine.utils.CommonUtil;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.DeviceUuidFactory;
import com.dalrira.magazine.utils.DownloadServiceUtil;
import com.dalrira.magazine.utils.KZXJsonHelper;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MobileDataWarning;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.UrlHelper;
import com.dalrira.magazine.utils.UserID;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.UltraWebView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Full-screen web page viewer whose lifecycle drives the tracking fields below: timing starts in
 * startWebView, progress and finish flags come from the WebView callbacks, and everything is
 * reported and uploaded in onDestroy.
 */
public class ShowWebViewActivity extends OnLockscreenQKActivity {

    /**
     * Intent boolean extra; when true, finishWhenLocked calls the parent's finishWhenLocked(false)
     * instead of the no-argument form.
     */
    public static final String EXTRA_FROM_ACTIVITY = "from_activity";
    private static final String TAG = "ShowWebViewActivity";
    /**
     * At most one live binding to MessengerService; bindService unbinds the previous one before
     * creating a new one, so repeated onNewIntent calls do not stack connections.
     */
    private ServiceConnection mConnection;
    /**
     * Created in onCreate before loadIntent runs, because loadIntent immediately binds the service
     * and passes this messenger into the connection.
     */
    private Messenger mReplyMessenger;
    private Context mContext;
    private UltraWebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Fixed URL from the last loaded Intent; reported in the "magazine_web_view" statistics.
     */
    private String mUrl = null;
    private String mTag = null;
    private String mAction;
    private String isFromWhere = "";
    private String mTitle;
    private int mTypeId;
    private int mDailyId;
    private String mWellChosen;

    /**
     * Stays "loading" until the first onPageFinished sets it to "finished", so the report in
     * onDestroy tells whether any page completed.
     */
    private String mEventWebType = "loading";
    /**
     * Set only by setExtra from a MessengerHandler reply; while null, onDestroy uploads nothing
     * and the statistics record "behaviour_data" as "is null".
     */
    private BehaviourData mBehaviourData;
    private long mStartTime;
    private int mEnterTimes;
    private String mImgId;
    private int mSid;
    /**
     * Highest progress value seen (0 to 100) since the last startWebView; it never decreases even
     * when a later page restarts at a lower value.
     */
    private int mLoadedProgress;
    private long mStayTime;
    /**
     * Guards the user-action record so it is written once per activity instance; it is not reset
     * when onNewIntent loads a new URL.
     */
    private boolean mPageFinished;
    /**
     * User agent captured before the " Imei/..." suffix is appended; doConsole passes this
     * unmodified value to KZXJsonHelper.
     */
    private String mOriginUA;
    private boolean isFromActivity;

    private View mCloseBtn;
    private View mRefreshBtn;
    private View mShareBtn;
    private boolean mActivityIsDestoryed = false;

    /**
     * Static, so it is shared by every instance in the process: UUIDs of ad downloads still in
     * progress, and while it is non-empty killCurrentProcess leaves the process running.
     */
    private static HashSet<String> mDownloadUuidSet = new HashSet<>();

    private ShareUI mShareUI;

    private int mDownY;
    private int mDownX;
    private int mUpX;
    private int mUpY;
    /**
     * Persisted count of opens since the banner last showed; read in bannerLogic and updated in
     * the ad response callback.
     */
    private int mNotShowCount;
    /**
     * Configured number of opens to skip between banners; 0 means request the banner on every
     * open.
     */
    private int mShowInterval;
    private DirectAdvertLoader mAdvertLoader;
    private String mBannerPos;

    /**
     * Choosing a share target closes this screen through finishWhenLocked; dismissing the share
     * sheet keeps it open.
     */
    ShareUI.Callback mShareUICallback = new ShareUI.Callback() {
        @Override
        public void onItemClick() {
            finishWhenLocked();
        }

        @Override
        public void onDismiss() {
            // ignore
        }
    };

    /**
     * Native-ad config loaded in the background in onCreate; stays null if loading fails or
     * returns nothing, in which case reqBannerAd falls back to style 1.
     */
    private NativeDetailAdEntry mNativeDetailAdEntry;
    private FrameLayout.LayoutParams mAdLay;
    /**
     * UUIDs of banner ads that have been shown, handed to the loader's release in onDestroy and
     * then cleared.
     */
    private ArrayList<String> listUUid = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivityIsDestoryed = false;
        Log.d(TAG, "onCreate");
        setContentView(R.layout.show_web_view);

        // Phones are locked to portrait; tablets keep their default orientation.
        if (!QKCommRunMode.getDefault().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setActionBarTitle(R.string.app_name);
        mContext = getApplicationContext();
        // Weak-referencing handler so a late reply from the service cannot keep a destroyed
        // activity in memory.
        mReplyMessenger = new Messenger(new MessengerHandler(this));
        mWebView = (UltraWebView) findViewById(R.id.ultra_web_view);
        mProgressBar = (ProgressBar)this.findViewById(R.id.progressBar1);
        initActionBar();
        loadIntent(getIntent());
        // Close and refresh become invisible only when the new-intro feature is on and the screen
        // was opened with from_where "new_intro".
        showBtn(IntroHelper.isNewIntroEnable() && hide());
        makeStatistics("magazine_web_view_create");

        // Ad config is read off the main thread; bannerLogic runs on both success and failure, so
        // a missing config never blocks the banner decision.
        ThreadPoolUtil.execute(new ThreadPoolUtil.SimpleTask<NativeDetailAdEntry>() {
            @Override
            public NativeDetailAdEntry doInBackground() {
                return AdConfigNativeDetailHelper.getNativeDetailAd(ShowWebViewActivity.this, 0);
            }

            @Override
            public void onSuccess(NativeDetailAdEntry body) {
                if (body != null) {
                    Log.d(TAG, "native ad config ==> sid=" + body.getSid() + "," + body.getHoveringFootAd().toString() + "," +
                            body.getHeadAd().toString() + "," + body.getItemAd().toString() + "," + body.getFootAd().toString());
                    mNativeDetailAdEntry = body;
                }
                bannerLogic();
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                NLog.w(TAG, "onFail", t);
                bannerLogic();
            }
        });
    }

    @Override
    protected boolean isShowOnLocked() {
        // Defaults to true, so the screen shows over the lock screen unless the caller passes
        // isShowLocked=false.
        return getIntent().getBooleanExtra("isShowLocked",true);
    }

    /**
     * Rebinds MessengerService for the given image and URL; the MagazineConnection receives the
     * reply messenger backed by MessengerHandler. Any failure is only logged, so loading continues
     * without behaviour data.
     */
    public void bindService(String imgId, String url) {
        try {
            NLog.d(TAG, "bindService id = %s , url = %s" ,imgId, url);
            Intent intent_service = new Intent(this, MessengerService.class);
            if (mConnection != null) {
                unbindService(mConnection);
                mConnection = null;
            }
            mConnection = new MagazineConnection(mReplyMessenger, imgId, url);
            bindService(intent_service, mConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Reads every extra from the Intent and starts loading. A missing or empty URL finishes the
     * activity at once. Each extra is read in its own try so one bad extra does not stop the
     * others, and the URL is only loaded when a network is connected.
     */
    private void loadIntent(Intent intent) {
        String url = null;
        try {
            url = intent.getStringExtra("url");
        } catch (Exception e) {
            Log.d(TAG, "loadIntent: ", e);
        }
        if (url == null) {
            finish();
            return;
        }
        NLog.d(TAG, "loadIntent %s", url);
        url = fixUrl(url);
        NLog.d(TAG, "fix url = %s", url);
        if (TextUtils.isEmpty(url)) {
            NLog.w(TAG, "url is error,stop loading...");
            finish();
            return;
        }

        try {
            // Ad click reporting runs only when both pv_click and a positive ad_id are present;
            // every non-null pv_click entry is uploaded with type 2. Errors are swallowed so
            // tracking never prevents the page from loading.
            if (intent.hasExtra("pv_click")) {
                String[] pvs = intent.getStringArrayExtra("pv_click");
                int ad_id = -1;
                if (intent.hasExtra("ad_id"))
                    ad_id = intent.getIntExtra("ad_id", -1);
                if (ad_id > 0) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("adid", String.valueOf(ad_id));
                    param.put("squeeze_page_url", url);
                    ReportUtils.getInstance(mContext).onEvent("pv_click", param);
                    for (String pvClick : pvs) {
                        if (pvClick != null) {
                            NotificationAdvertManager.getInstance(mContext).uploadPv(ad_id + "", 2, pvClick);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "loadIntent: ", e);
        }

        mUrl = url;
        String imgId = null;
        try {
            imgId = intent.getStringExtra("img_id");
        } catch (Exception e) {
        }
        mImgId = imgId;

        int sid = -1;
        try {
            sid = intent.getIntExtra("sid", -1);
        } catch (Exception e) {
        }
        mSid = sid;
        Log.d(TAG, "loadIntent url:" + url + " imgId;" + imgId + " sid:" + sid);
        // Binding happens before the remaining extras are read, using only the image id and URL.
        bindService(imgId, url);

        try {
            mTag = intent.getStringExtra("tag");
        } catch (Exception e) {
        }
        try {
            mAction = intent.getStringExtra("from_action");
        } catch (Exception e) {
        }
        try {
            mTitle = intent.getStringExtra("title");
        } catch (Exception e) {
            Log.d(TAG, "getTitleException");
        }

        try {
            mTypeId = intent.getIntExtra("type_id", -1);
        } catch (Exception e) {
            Log.d(TAG, "getTypeIdException");
        }

        try {
            mDailyId = intent.getIntExtra("daily_id", -1);
        } catch (Exception e) {
            Log.d(TAG, "getDailyIdException");
        }

        try {
            mWellChosen = intent.getStringExtra("well_chosen");
        } catch (Exception e) {
            Log.d(TAG, "getWellChosenException");
        }

        try {
            isFromWhere = intent.getStringExtra("from_where");
            NLog.d(TAG, "loadIntent:isFromeWhere = %s ", isFromWhere);
        } catch (Exception e) {
            NLog.d(TAG, "loadIntent:isFromIntro!");
        }

        ViewGroup headViews = (ViewGroup) findViewById(R.id.webView_actionbarId);
        // INVISIBLE rather than GONE, so the header keeps its space while opened from settings.
        if ("settings".equals(isFromWhere)) {
                headViews.setVisibility(View.INVISIBLE);
        }

        // Without a connection, a toast is requested through MagazineIntentService and the
        // activity finishes; when MobileDataWarning does not allow network use, loading waits for
        // the user to confirm in the warning dialog.
        if(CommonUtil.isNetworkConnected(this)){
            if(!MobileDataWarning.getInstance(mContext).allowUseNetWork()){
                final String finalUrl = url;
                MobileDataWarning.getInstance(mContext).showWarningDialog(this, new Runnable() {
                    @Override
                    public void run() {
                        startWebView(finalUrl);
                    }
                }, null);
            } else {
                startWebView(url);
            }
        }else{
            Intent netintent = new Intent(this, MagazineIntentService.class);
            netintent.setAction("com.dalrira.magazine.api.action.SHOW_TOAST");
            netintent.putExtra("text", getResources().getText(R.string.magazine_datanet_disconnect_toast));
            mContext.startService(netintent);
            finish();
        }

        try {
            // Read after loading has started; it only affects how finishWhenLocked closes the
            // screen later.
            isFromActivity = intent.getBooleanExtra(EXTRA_FROM_ACTIVITY, false);
        } catch (Exception e) {
            NLog.d(TAG, "get %s error: %s", EXTRA_FROM_ACTIVITY, e);
        }
    }

    /**
     * Normalises the scheme before loading: trims, lowercases an all-letter scheme that contains
     * any uppercase letter, and repairs missing slashes after http or https. Other schemes pass
     * through unchanged, and a URL without ':' is only trimmed.
     */
    static String fixUrl(String url) {
        url = url.trim();
        int endIndex = url.indexOf(':');
        boolean haveLower = true;
        // The loop stops at the first non-letter before ':', so "my-app:X" is never lowercased;
        // the rewrite happens only when the loop reaches the last scheme letter.
        for (int i = 0; i < endIndex; ++i) {
            char c = url.charAt(i);
            if (!Character.isLetter(c)) {
                break;
            }
            // Stays true only while every letter checked so far is lowercase; one uppercase letter
            // makes it false.
            haveLower = Character.isLowerCase(c) & haveLower;
            if (i == (endIndex - 1)) {
                if (!haveLower) {
                    url = url.substring(0, endIndex).toLowerCase()
                            + url.substring(endIndex);
                }
            }
        }
        return url.startsWith("http://") || url.startsWith("https://") ? url
                : url.startsWith("http:") || url.startsWith("https:") ?
                (url.startsWith("http:/") || url.startsWith("https:/") ?
                        url.replaceFirst("/", "//") : url.replaceFirst(":", "://"))
                : url;
    }
    
    private void forSecurity(WebSettings settings){
        if (settings == null) return;
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Stores behaviour data from the service reply; a null reply leaves any earlier data in place.
     */
    protected void setExtra(BehaviourData behaviourData) {
        if (behaviourData == null)
            return;
        mBehaviourData = behaviourData;
        NLog.d(TAG, "client receive msg:  %s",  mBehaviourData);
    }

    /**
     * Receives replies from MessengerService. Only what == 1 carrying a BehaviourData under
     * "reply_arg" is applied; anything else is dropped or passed to the default Handler.
     */
    public static class MessengerHandler extends Handler {
        public WeakReference<ShowWebViewActivity> mActivity;

        public MessengerHandler(ShowWebViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Activity already collected: the reply is ignored.
            if (mActivity.get() == null)
                return;
            switch (msg.what) {
                case 1:
                    if (msg.getData() == null)
                        return;
                    // Wrong type or missing value leaves mBehaviourData unchanged.
                    Serializable reply = msg.getData().getSerializable("reply_arg");
                    if (reply == null || !(reply instanceof BehaviourData)) {
                        return;
                    }
                    mActivity.get().setExtra((BehaviourData)reply);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * @Summary : 是否从" 新人模式" 启动webView
     */
    private boolean hide() {
        // Case-insensitive match, so "NEW_INTRO" also counts; null or empty from_where gives
        // false.
        return !TextUtils.isEmpty(isFromWhere) && isFromWhere.equalsIgnoreCase("new_intro");
    }

    /**
     * Wires the header: back walks the web history, close finishes through finishWhenLocked,
     * refresh reloads the current page, share sends the current URL.
     */
    private void initActionBar() {
        ImageView back = (ImageView) findViewById(R.id.action_back);
        back.setImageResource(R.drawable.ic_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCloseBtn = findViewById(R.id.action_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWhenLocked();
            }
        });

        mRefreshBtn = findViewById(R.id.action_refresh);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

        mShareBtn = findViewById(R.id.action_share);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrent();
            }
        });
    }

    /**
     * With isShow true, close and refresh stay invisible but keep their layout space; the share
     * button is set to GONE in both cases.
     */
    private void showBtn(boolean isShow) {
        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        }
        if (mRefreshBtn != null) {
            mRefreshBtn.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        }
        if (mShareBtn != null) {
            mShareBtn.setVisibility(isShow ? View.GONE : View.GONE);
        }
    }

    /**
     * Builds the share UI lazily on first use and reuses it afterwards, so the callback is
     * attached exactly once.
     */
    private ShareUI getShareUI() {
        if (mShareUI == null) {
            ShareUI.Config config = new ShareUI.Config();
            config.mMediaStoreDirName = "MagazineKeyguard";
            config.mMediaStoreFileTemplate = "Magazine_%s";
            mShareUI = new ShareUI(mContext, config);
            mShareUI.setCallback(mShareUICallback);
        }
        return mShareUI;
    }

    /**
     * Shares the URL the WebView currently shows, which may differ from mUrl after in-page
     * navigation, as plain text.
     */
    private void shareCurrent() {
        try {
            String url = mWebView.getUrl();
            Log.d(TAG, "shareCurrent url:" + url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");
            getShareUI().share(intent);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * The same activity can be reused for a new URL; loadIntent rebinds the service and restarts
     * the WebView with the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        loadIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    protected void onResume() {
        // Reset in case the instance is resumed again, so killCurrentProcess does not act on a
        // stale flag.
        super.onResume();
        mActivityIsDestoryed = false;
        Log.d(TAG, "onResume");
    }

    /**
     * Order matters here: stay time must be computed before makeStatistics reads it, and
     * killCurrentProcess goes last because it may exit the process and skip anything after it.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases every banner shown by this activity, then empties the list so a second release
        // cannot repeat them.
        if (mAdvertLoader != null) {
            mAdvertLoader.release(listUUid);
            listUUid.clear();
        }
        super.onDestroy();

        // Time since the last startWebView, in milliseconds; if loading never started, mStartTime
        // is 0 and this becomes the current epoch time.
        mStayTime = System.currentTimeMillis() - mStartTime;

        // Behaviour data is uploaded only when it carries a URL; its create time is overwritten
        // with the start of this visit and its duration with the stay time.
        if (mBehaviourData != null  &&  !TextUtils.isEmpty(mBehaviourData.getUrl())) {
            mBehaviourData.setCreateTime(mStartTime);
            mBehaviourData.setDuration(mStayTime);
            Intent intent = new Intent(this, MagazineIntentService.class);
            intent.setAction("com.dalrira.magazine.api.action.UPLOAD_BEHAVIOUR_ONE");
            intent.putExtra("BEHAVIOUR_DATA", mBehaviourData.toBundle());
            mContext.startService(intent);
        }

        makeStatistics("magazine_web_view");
        try {
            if (null != mConnection) {
                unbindService(mConnection);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        MobileDataWarning.getInstance(this).closeWarningDialogIfNeed();
        mActivityIsDestoryed = true;
        // The flag is set just before the call, since killCurrentProcess only exits when it is
        // true.
        killCurrentProcess();
    }

    /**
     * Ends the whole process once the activity is destroyed, unless an ad download tracked in the
     * shared set is still running. The download callbacks call this again when a download fails or
     * an install completes, so the process exits once the last one finishes.
     */
    private void killCurrentProcess() {
        int size = mDownloadUuidSet.size();
        Log.d(TAG, "killCurrentProcess: size=" + size);
        if (size > 0) {
            return;
        }
        if (mActivityIsDestoryed) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Applies settings, clients and listeners to one WebView. startWebView calls it for the
     * current view and registers it as the setup listener, so views the wrapper creates later are
     * configured the same way.
     */
    private void setupWebView(final Context context, final WebView webview) {
        if (webview == null) {
            return;
        }
        Log.d(TAG, "setupWebView");

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        final WebSettings settings = webview.getSettings();
        mOriginUA = settings.getUserAgentString();

	    // The user agent suffix is built off the main thread: the MD5 IMEI if available, otherwise
	    // a device UUID, appended as " Imei/<value>" and applied once the task succeeds.
	    ThreadPoolUtil.execute(new ThreadPoolUtil.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    String imei = UserID.getIMEI_md5(mContext);
                    String notEmptyImei = "";
                    if (TextUtils.isEmpty(imei)) {
                        notEmptyImei = new DeviceUuidFactory(context).getDeviceUuid().toString();
                    } else {
                        notEmptyImei = imei;
                    }
                    return settings.getUserAgentString() + " Imei/" + notEmptyImei;
                }

                @Override
                public void onSuccess(String s) {
                    settings.setUserAgentString(s);
                    Log.d(TAG, "startWebView ua:"+s);
                }
            });


        // JavaScript is needed for doConsole's callback, which calls a page function through a
        // javascript: URL.
        settings.setJavaScriptEnabled(true);
        forSecurity(settings);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        // Cached resources are used even if stale and the network is used only on a miss, so a
        // reload may still show cached content.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        if (DeviceUtil.hasNougatApi()) {
            settings.setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_SHARE|WebSettings.MENU_ITEM_WEB_SEARCH);
        }
        // Hardware layering is the default; on KitKat and older it is replaced with software
        // layering through reflection, with any failure only logged.
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Method method = null;
            try {
                method = WebView.class.getMethod("setLayerType", int.class, Paint.class);
                method.setAccessible(true);
                method.invoke(webview, View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }

        // 允许接受第三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the embedded pages set cookies for other domains; before Lollipop this
            // per-WebView switch does not exist.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        }

        // The client intercepts every navigation, and the download listener sends file downloads
        // to DownloadService instead of the browser.
        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(mDownloadListener);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the maximum is recorded, for the "loaded_progress" statistic.
                if (progress > mLoadedProgress){
                    mLoadedProgress = progress;
                }

                // The bar disappears only at exactly 100 and reappears for any lower value, such
                // as when a new page begins.
                if (progress == 100){
                    mProgressBar.setProgress(progress);
                    mProgressBar.setVisibility(View.GONE);
                }else{
                    mProgressBar.setProgress(progress);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, progress);
            }

            // Console messages that doConsole recognises are consumed and not passed on to the
            // default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if(consoleMessage != null){
                    Log.d(TAG, "onConsoleMessage " + consoleMessage.message());
                    if (doConsole(consoleMessage.message())) {
                        return true;
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Starts a visit: resets the enter counter, progress and start time, then loads the URL after
     * UrlHelper's rewrite. Called from loadIntent directly or after the mobile-data dialog is
     * confirmed.
     */
    private void startWebView(String url){
        mEnterTimes = 0;
        mLoadedProgress = 0;
        mStartTime = System.currentTimeMillis();
        DownloadService.resumeDownloadService(this);
        Log.d(TAG, "startWebView url:" + url);
        if (mWebView.getWebView() != null) {
            setupWebView(mContext, mWebView.getWebView());
        }
        mWebView.setWebViewSetupListener(new UltraWebView.WebViewSetupListener() {
            @Override
            public void OnWebViewSetup(WebView realWebView) {
                ShowWebViewActivity.this.setupWebView(mContext, realWebView);
            }
        });

        url = UrlHelper.replaceWebViewUrl(url);
        mWebView.loadUrl(url);
    }

    /**
     * Goes back in the web history first; only when there is none does the screen close.
     */
    @Override
    public void onBackPressed() {
        if (!mWebView.goBackIfPossible()){
            finishWhenLocked();
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Decides where a link goes. http and https load in the same WebView. Other schemes are
     * refused when tag is "mgz" or the screen was opened from "ToolMenu". Otherwise an app that
     * handles the URL is launched. The return value is ignored by shouldOverrideUrlLoading.
     */
    protected boolean onOverrideUrlLoading(WebView view, String url) {
        // Any scheme starting with "http" matches, including "https".
        if (url.startsWith("http")) {
            view.loadUrl(url);
        }else if ((mTag != null && mTag.equals("mgz"))
                || "ToolMenu".equals(isFromWhere)){
            NLog.w(TAG, "Can not to load this url = %s", TextUtils.isEmpty(url) ? "null" : url);
            return false;
        } else {
            try {
                // A plain VIEW intent is tried first; if an app handles it, the keyguard is
                // dismissed with a 500 ms delay and this screen finishes.
                Uri parseUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, parseUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mContext.getPackageManager().resolveActivity(intent, 0) != null) { // 可以处理
                    Log.d(TAG, "intent resolveActivity");
                    SystemuiIntentService.startActivityDismissingKeyguard(this, intent, 500);
                    finish();
                } else {
                    // 没有对应的应用
                    Intent inten = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Fallback for "intent:" style URIs: clearing component and selector and
                    // adding BROWSABLE means only activities that declare browsable handling can
                    // resolve it.
                    inten.addCategory(Intent.CATEGORY_BROWSABLE);
                    inten.setComponent(null);
                    inten.setSelector(null);
                    if(getPackageManager().resolveActivity(inten,0) == null){
                        return false;
                    }
                    // Extra set on the launched intent; it is only read by the receiving activity.
                    inten.putExtra("disable_url_override", true);
                    try {
                        // startActivityIfNeeded with request code -1 asks for no result; any
                        // launch failure is only logged.
                        if (startActivityIfNeeded(inten, -1)) {
                            return true;
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " startActivity catch " + e.getMessage() + ", url=" + url);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, " onOverrideUrlLoading for " + url + " catch " + e.getMessage());
            }
        }
        // Reached after loads, launches and swallowed errors alike.
        return true;
    }

    /**
     * Routes navigation through onOverrideUrlLoading, refreshes the behaviour create time on each
     * page start, records the first finished load, and handles SSL errors.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates on its own; every load, including
         * http, goes through onOverrideUrlLoading's explicit loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading url:" + url);

            // 对各种Scheme, 比如第三方URl, 特殊SCheme等进行处理
            onOverrideUrlLoading(view, url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted url:" + url);
            // The create time restarts on each new page; onDestroy overwrites it again with the
            // visit start time before uploading.
            if (mBehaviourData != null) {
                mBehaviourData.setCreateTime(System.currentTimeMillis());
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished url:" + url);
            super.onPageFinished(view, url);

            mEventWebType = "finished";
            // Recorded once per instance, and only when img_id parses as an integer, for example
            // "42"; "abc" or an empty id skips it.
            if (!mPageFinished) {
                mPageFinished = true;
                Integer imgId = convertStringToInteger(mImgId);
                if (imgId != null) {
                    recordUserActionLog(imgId, mSid, mTypeId);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * Outside the abroad mode the request is cancelled, so a page with a certificate error
         * never loads; abroad mode uses the default WebViewClient handling.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            NLog.d(TAG, "onReceivedSslError error = %s", error == null ? "null" : error.toString());
            if (Helper.isAbroad()) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

    }

    /**
     * Reports a statistics event. Every event carries the image id, title, type id, daily id and
     * well-chosen flag. Only "magazine_web_view", the event sent from onDestroy, adds timing,
     * progress, URL, tag, source, sid and behaviour details.
     */
    private void makeStatistics(String eventName) {
        String name = TextUtils.isEmpty(eventName) ? "magazine_web_view" : eventName;
        HashMap<String, String> properties = new HashMap<>(19);

        if (name.equals("magazine_web_view")) {
            mEnterTimes ++;
            // The sid from the service's behaviour data takes priority over the intent's sid,
            // which is -1 when absent.
            int sid = mSid;
            if (mBehaviourData != null) {
                sid = mBehaviourData.getSid();
            }
            properties.put("enter_start_time", Utilities.getFormatTime(mStartTime));
            // Milliseconds to seconds as a float: 12500 ms is reported as "12.5s".
            properties.put("stay_time", (mStayTime/1000f) + "s"); //单位是秒
            properties.put("loaded_progress", mLoadedProgress + "");
            properties.put("url", mUrl);
            properties.put("tag", mTag);
            properties.put("from_action", mAction);
            properties.put("sid", String.valueOf(sid));
            properties.put("model", Settings.MODEL);
            properties.put("webview_type", mEventWebType);
            if (mBehaviourData != null) {
                properties.put("report_url", mBehaviourData.getUrl());
                // Create time is reported in whole seconds, while duration stays in milliseconds.
                properties.put("createTime", String.valueOf(mBehaviourData.getCreateTime()/1000));
                properties.put("duration", String.valueOf(mBehaviourData.getDuration()));
            }else{
                properties.put("behaviour_data", "is null");
            }
            properties.put("zone0_zone1_lang_country", Utils.getInstance(mContext).getZoneLangCountry());
        }
        // Null or empty strings are reported as "", so the properties never hold null for these
        // keys.
        properties.put("image_id", !TextUtils.isEmpty(mImgId) ? mImgId : "");
        properties.put("title", !TextUtils.isEmpty(mTitle) ? mTitle : "");
        properties.put("type_id", String.valueOf(mTypeId));
        properties.put("daily_id", String.valueOf(mDailyId));
        properties.put("well_chosen", mWellChosen != null ? mWellChosen : "");
        ReportUtils.getInstance(this).onEvent(eventName, properties, true);
    }

    /**
     * Returns null both for an empty string and for text Integer.valueOf cannot parse, such as
     * "12a"; callers treat null as "no image id".
     */
    private Integer convertStringToInteger(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Integer ret = null;
        try {
            ret = Integer.valueOf(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores a WEBVIEW_LOADED user action in the database and occasionally triggers its upload. It
     * runs on the single-thread executor, so records are written one after another.
     */
    private void recordUserActionLog(final int imgId, final int sid, final int imgType) {
        ThreadPoolUtil.executeBySingle(new Runnable() {
            @Override
            public void run() {
                UserAction userAction;
                try {
                    userAction = new UserAction.Builder()
                            .action(Constants.ACTION_WEBVIEW_LOADED)
                            .imgId(imgId)
                            .sid(sid)
                            .imgType(imgType)
                            .tm(System.currentTimeMillis())
                            .nt(CommonUtil.getNetType(mContext))
                            .la("")
                            .lo("")
                            .versionCode(
                                    String.valueOf(CommonUtil.getPackageVersionCode(mContext.getPackageManager(), mContext.getPackageName())))
                            .build();
                    // insert into db
                    ContentResolver cr = mContext.getContentResolver();
                    // The row goes into the user-action table through the content resolver; any
                    // failure in building or inserting is only printed.
                    ContentValues values = userAction.toContentValues();
                    cr.insert(Values.TABLE_USER_ACTION_URI, values);
                    Log.d(TAG, "recordUserActionLog values:" + values);
                    // check upload
                    DPreference p = new DPreference(mContext, "com.dalrira.magazine_preferences");
                    long lastUploadTime = p.getPrefLong("last_upload_user_action_time", 0L);
                    // On the first run the timestamp is initialised to now, so the first upload
                    // waits a full interval rather than happening immediately.
                    if (lastUploadTime <= 0) {//首次情况设置lastUploadTime，为至当前
                        lastUploadTime = System.currentTimeMillis();
                        p.setPrefLong("last_upload_user_action_time", lastUploadTime);
                    }
                    Log.d(TAG, "recordUserActionLog lastTime:" + lastUploadTime + " minDuration:1200000");
                    // Uploads at most once per 1200000 ms, that is 20 minutes: a record written 25
                    // minutes after the last upload triggers one and resets the timestamp, one
                    // written after 10 minutes does not.
                    if (CommonUtil.isNetworkConnected(mContext) && ((System.currentTimeMillis() - lastUploadTime) > 1200000L)) {
                        DownloadServiceUtil.startUploadUserAction(mContext);
                        p.setPrefLong("last_upload_user_action_time", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the page's console request prefixed "$getInfoForMediv:". It extracts a callback
     * name, builds a JSON object in the background with the original user agent, and calls that
     * function in the page with the JSON as its argument. Returns true when the message was
     * handled.
     */
    private boolean doConsole(String msg) {
        if (TextUtils.isEmpty(msg)) return false;
        if (msg.startsWith("$getInfoForMediv:")) {
            final String method = KZXJsonHelper.getMethodName(msg);
            // Only a plain function name (letters, digits, _, $ and dots) is called back.
            if (!TextUtils.isEmpty(method) && method.matches("[\\w$.]+")){
	    			// Fetching happens on the background pool; onSuccess then calls loadUrl on the
	    			// WebView.
	    			ThreadPoolUtil.execute(new ThreadPoolUtil.SimpleTask<JSONObject>() {
					@Override
					public JSONObject doInBackground() throws Throwable {
						return KZXJsonHelper.getKZXJson(mContext, mOriginUA);
					}

					@Override
					public void onSuccess(JSONObject body) {
						try {
							if (body==null) {
								Log.d(TAG, "doConsole result is null");
								return;
							}
							Log.d(TAG, "doConsole method :" + method + " result:" + body);
					        // Example: method "app.cb" and body {"a":1} load
					        // "javascript:app.cb({"a":1})".
					        mWebView.loadUrl("javascript:"+method+"("+ body.toString() +")");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
                // True is returned as soon as the task is queued, so the console message is
                // consumed even if the JSON later turns out null.
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the parent's finish variant from the from_activity extra read in loadIntent.
     */
    @Override
    protected void finishWhenLocked() {
        if (isFromActivity) {
            super.finishWhenLocked(false);
        } else {
            super.finishWhenLocked();
        }
    }

    /**
     * Decides whether to request the bottom banner. With interval N and a counter starting at 0:
     * the first open requests it and a successful load stores 1; the next N opens only increment
     * it; the open after that finds the count above N and requests again. A failed request leaves
     * the counter as it was, so the next open retries.
     */
    private void bannerLogic() {
        mShowInterval = AdConfigHelper.getDetailBannerAdInterval(mContext);
        mNotShowCount = Prefs.getInt(mContext, "banner_not_show_count", 0);
        mBannerPos = AdConfigHelper.getDetailBannerAdId(mContext);
        Log.d(TAG, "banner pos=" + mBannerPos + ", interval=" + mShowInterval + ", count=" + mNotShowCount);
        // With no banner position configured, nothing is requested or reported.
        if (!TextUtils.isEmpty(mBannerPos)) {
            if (mShowInterval == 0) {
                reqBannerAd(); //请求到广告后再+1
                Log.d(TAG, "interval=0 reqBannerAd");
            } else if (mNotShowCount == 0) {
                reqBannerAd(); //请求到广告后再+1
                Log.d(TAG, "count=0 reqBannerAd");
            } else {
                // Example with interval 3: counts 1, 2 and 3 skip and become 2, 3 and 4; count 4
                // requests.
                if (mNotShowCount <= mShowInterval) {
                    Log.d(TAG, "count <= interval, count=" + mNotShowCount);
                    Prefs.putInt(mContext, "banner_not_show_count", mNotShowCount + 1);
                } else {
                    reqBannerAd(); //请求到广告后再重置为1
                    Log.d(TAG, "current count=" + mNotShowCount + ", reqBannerAd");
                }
            }
            //上报
            ReportUtils.getInstance(mContext).reportReaperPV(mBannerPos);
        }
    }

    /**
     * Requests a banner ad, attaches it to the bottom of the web container with a slide-up
     * animation, and tracks any app download it starts so the process stays alive until the
     * download or install completes.
     */
    private void reqBannerAd() {
        // Layout style comes from the hovering footer ad config; without config it is 1.
        int style = mNativeDetailAdEntry != null ? mNativeDetailAdEntry.getHoveringFootAd().getLayStyle() : 1;
        // New-style banners get a fixed height from resources; others wrap their content.
        if (AdConfig.isNewStyle(style)) {
            int height = (int) getResources().getDimension(R.dimen.native_detail_hovering_ad_height_new);
            mAdLay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            mAdLay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // Bottom gravity keeps the banner floating over the bottom edge of the page.
        mAdLay.gravity = Gravity.BOTTOM;

        // Replaces any earlier loader; onDestroy releases the collected UUIDs through the latest
        // one.
        mAdvertLoader = new DirectAdvertLoader(this, 0);
        AgencyRequest.Builder builder = new AgencyRequest.Builder();
        // Position -1, the configured banner id as SDK position, and the "h5_bottom_suspend_ad"
        // tag identify this placement.
        builder.setPos(-1).setSdk(mBannerPos).setExtra("h5_bottom_suspend_ad").setLayStyle(style);
        mAdvertLoader.load(builder.build(), new AdvertListener() {
            @Override
            public void onResponse(AdvertResponse response) {
                // Only a successful response with a view changes anything; failures leave the
                // counter untouched.
                if (response.isSuccessful() && response.getView() != null) {
                    Log.d(TAG, "reqBannerAd = " + response.getView());
                    // Shown ads are remembered so onDestroy can release them.
                    if (response.getAdvertInfo() != null) {
                        listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                    }

                    final View adRootView = response.getView();
                    // View changes are posted to the UI thread, while the counter below is updated
                    // directly in the callback.
                    ShowWebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Slides the view up from one full height below its final position
                            // over 400 ms.
                            TranslateAnimation animation = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f);
                            animation.setDuration(400);
                            adRootView.startAnimation(animation);

                            // The view is added to the web container itself, so removing it needs
                            // only mWebView.removeView.
                            mWebView.addView(adRootView, mAdLay);
                            final AdvertInfo advertInfo = response.getAdvertInfo();
                            if (advertInfo != null) {
                                setAdClickListner(adRootView, advertInfo, mAdvertLoader);
                                reportBanner(adRootView, advertInfo, mAdvertLoader);
                            }
                        }
                    });
                    //成功后再+1或重置1
                    Prefs.putInt(mContext, "banner_not_show_count", mNotShowCount + 1);
                    // When this request came from exceeding the interval, the counter just written
                    // is overwritten with 1, restarting the cycle.
                    if (mNotShowCount > mShowInterval) { //重置为1
                        Prefs.putInt(mContext, "banner_not_show_count", 1);
                    }
                }
            }
        }, new DownloadInstallListener() {
            @Override
            public void onDownloading(String uuid) {
                // A duplicate UUID is ignored by the set, so one download counts only once.
                boolean isAdd = mDownloadUuidSet.add(uuid);
                Log.d(TAG, "onDownloading: uuid=" + uuid + ",result=" + isAdd + " size=" +mDownloadUuidSet.size());
            }

            @Override
            public void onDownloaded(String uuid, boolean result) {
                Log.d(TAG, "onDownloaded: result=" + result + " ,uuid=" + uuid);
                // A failed download releases its hold on the process; a successful one keeps it
                // until onInstalled.
                if (!result) {
                    mDownloadUuidSet.remove(uuid);
                    killCurrentProcess();
                }
            }

            // Installation ends tracking whatever the result, then tries the deferred process
            // kill.
            @Override
            public void onInstalled(String uuid, boolean result) {
                Log.d(TAG, "onInstalled: result=" + result + " ,uuid=" + uuid);
                mDownloadUuidSet.remove(uuid);
                killCurrentProcess();
            }
        });
    }

    /**
     * Connects banner interaction: touch coordinates are recorded for the click report, a click is
     * forwarded to the loader with the ad's UUID tag, and the delete button removes the banner.
     * The ad view must contain R.id.delete_ad.
     */
    private void setAdClickListner(final View adRootView, final AdvertInfo advertInfo, final DirectAdvertLoader mAdvertLoader) {
        adRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpX = (int) event.getX();
                    mUpY = (int) event.getY();
                }
                // Returning false lets the same gesture continue to the click listener.
                return false;
            }
        });

        adRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the down and up coordinates from the last touch along with the click.
                mAdvertLoader.onClick(adRootView, -1, false, mDownX, mDownY, mUpX, mUpY, mBannerPos, "h5_bottom_suspend_ad_ad_sep_" + advertInfo.getAdInfoUuId());
            }
        });
        final ImageView deleteSourceImg = (ImageView) adRootView.findViewById(R.id.delete_ad);
        deleteSourceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.removeView(adRootView);
            }
        });
    }

    /**
     * Reports a fill, marks the view shown through the loader, then reports a show with type "3",
     * all tagged with the same placement and the ad's name and id. A null info reports nothing.
     */
    private void reportBanner(View view, AdvertInfo advertInfo, DirectAdvertLoader mAdvertLoader) {
        if (advertInfo == null) {
            return;
        }
        EventReporter.report(mContext, new Event.Builder("AdFill2")
                .addAttrs("Mid", "h5_bottom_suspend_ad")
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", advertInfo.adName)
                .addAttrs("AdPosition", "h5_bottom_suspend_ad")
                .addAttrs("ADID", advertInfo.adId)
                .setActivityMode(false)
                .build());
        mAdvertLoader.onShow(view, -1, "h5_bottom_suspend_ad_ad_sep_" + advertInfo.getAdInfoUuId(), mBannerPos);
        EventReporter.report(mContext, new Event.Builder("AdShow")
                .addAttrs("Mid", "h5_bottom_suspend_ad")
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", advertInfo.adName)
                .addAttrs("AdPosition", "h5_bottom_suspend_ad")
                .addAttrs("ADID", advertInfo.adId)
                .addAttrs("AdShowType", "3")
                .setActivityMode(false)
                .build());
    }

    /**
     * Page downloads bypass the WebView and go to DownloadService. Without a network only a toast
     * is shown; on mobile data the user must confirm in a dialog; on Wi-Fi the download starts at
     * once. The boolean passed differs between those two starting paths.
     */
    protected DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (TextUtils.isEmpty(url)) return;
            final Context context = ShowWebViewActivity.this;
            if (!Utilities.isNetworkAvailable(context)){
                WindowUtilities.showToast(context, R.string.magazine_datanet_disconnect_toast);
            }else if (!Utilities.isWifiAvailable(context)){
                // The download starts only from the dialog's positive handler, passing false.
                WindowUtilities.showDataNetNetworkDialog(context, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadService.startDownloadService(context, url, false);
                    }});

            }else{
                DownloadService.startDownloadService(context, url, true);
            }
        }
    };
}
