/*
 * Shows a lock-screen article as a RecyclerView of MagazineNativeBean rows: a title row is added
 * at once, then a worker task parses the "native_data" JSON extra into content rows and appends a
 * footer row of type 4099. That same task loads the ad configuration for the intent's sid, which
 * drives up to four ad slots: a hovering bottom bar, the title row, list item slots and the footer
 * row. Each slot keeps a per-sid skip counter in Prefs to decide whether this page open requests
 * an ad. Page analytics are queued in mReportQueue and flushed in onDestroy with the close
 * statistics, while ad fill and show events are sent as ads arrive or rows scroll into view.
 * Touches at the list bottom move an image in the footer up as a pull-up hint and swap its text.
 */
package com.dalrira.magazine.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.StyleUtil;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.detail.NativeDetailAdHelper;
import com.dalrira.magazine.activity.detail.NativeDetailAdapter;
import com.dalrira.magazine.been.MagazineNativeBean;
import com.dalrira.magazine.been.NativeBean;
import com.dalrira.magazine.keyguard.advert.loader.AdvertListener;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.loader.DirectAdvertLoader;
import com.dalrira.magazine.keyguard.advert.process.AgencyRequest;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.keyguard.share.ShareUI;
import com.dalrira.magazine.keyguard.tools.game.GameHelper;
import com.dalrira.magazine.network.config.ad.AdConfigNativeDetailHelper;
import com.dalrira.magazine.network.config.ad.NativeDetailAdEntry;
import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.AdConfig;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.StorageUtils;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 杂志锁屏详情页
 */
public class MagazineNativeActivity extends OnLockscreenQKActivity
        implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private static final String TAG = "MagazineNativeActivity";
    /**
     * Container for the hovering ad; reqHoveringBannerAd sets its height from a dimension that
     * depends on the ad's lay style.
     */
    private LinearLayout mHoveringLayout;
    private View mBackBtn;
    private FrameLayout.LayoutParams mAdLay;
    /**
     * Replaced on every initData after the old loader releases the ads in listUUid; set to null in
     * onDestroy, which makes getDetailAdSuccess skip all ad requests.
     */
    private DirectAdvertLoader mAdvertLoader;
    private NativeDetailAdapter mListAdapter;
    /**
     * Row 0 is always the title row built in initData; GetImageTask appends content rows and a
     * footer row last, and getDetailAdSuccess reassigns it to the list returned by
     * NativeDetailAdHelper.updateItemAdPos.
     */
    List<MagazineNativeBean> mNativeBeanList;
    /**
     * Application context, used by the queued report lambdas, which run only when onDestroy drains
     * the queue.
     */
    Context mContext;
    /**
     * Main-looper handler, created at the end of init; used only to post and cancel
     * mScrollEndRunnable.
     */
    Handler mHandler;

    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;
    private View mShareBtn;
    private View mNews;
    private View mGame;
    private ShareUI mShareUI;
    protected String mTitle;

    /**
     * Prefs keys for the four per-slot skip counters, built in initData as "<name>_<sid>" and only
     * when the intent carries a sid; for sid 25 the hovering key is
     * "native_hovering_banner_not_show_count_25".
     */
    private StringBuilder HOVERING_AD_NOT_SHOW_COUNT;
    private StringBuilder HEAD_AD_NOT_SHOW_COUNT;
    private StringBuilder FOOT_AD_NOT_SHOW_COUNT;
    private StringBuilder ITEM_AD_NOT_SHOW_COUNT;

    /**
     * Pattern for the "content_time" extra shown in the title row.
     */
    private static final String DATA_FORMAT = "MM-dd";
    /**
     * Hovering-ad interval from the config, the counter read from Prefs when the config arrived,
     * and the ad position id; HoveringADListener reads the first two again when a response comes
     * back.
     */
    private int mShowInterval;
    private int mNotShowCount;
    private String mBannerAdPos;

    /**
     * Same three values for the ad placed in the title row.
     */
    private int mHeadAdShowInterval;
    private int mHeadAdNotShowCount;
    private String mHeadAdBannerAdPos;

    /**
     * Interval, counter and position id for the in-list ads; onScrolled also uses mItemAdId for
     * the per-row exposure report.
     */
    private int mItemInterval;
    private int mItemNotShowCount;
    String mItemAdId;

    /**
     * Interval and counter for the ad placed in the footer row.
     */
    private int mFootShowInterval;
    private int mFootNotShowCount;

    /**
     * Touch coordinates on the hovering ad, captured by setAdClickListner and passed to the loader
     * on click.
     */
    private int mDownX;
    private int mDownY;
    private int mUpX;
    private int mUpY;

    /**
     * Intent URI string from GameHelper, parsed by openGame.
     */
    private String mGameIntent;

    /**
     * mStartTime is reset by every init, so stay_time measures from the latest intent.
     */
    private long mStayTime;
    private long mStartTime;
    /**
     * Intent extras copied by initData; the create and close events read them when they are sent.
     */
    private String imgId;
    private int typeId;
    private int dailyId;
    //历史推荐
    private String wellChosen;
    /**
     * Footer ad position id; onScrolled reports an exposure for it once the list reaches the
     * bottom.
     */
    String mFootAdPos;

    /**
     * Holds report tasks until onDestroy hands each one to the thread pool; it is created only
     * once, and init uses that to tell the first call from an onNewIntent call.
     */
    private LinkedBlockingQueue<Runnable> mReportQueue;

    /**
     * Visible row range, refreshed by every onScrolled; reportAdFill and ItemADListener use it to
     * decide whether a freshly filled ad is already on screen.
     */
    int mFirstVisiblePosition = 0;
    int mLastVisiblePosition = 0;
    /**
     * Uuids of every ad that loaded, passed to DirectAdvertLoader.release before the loader is
     * dropped.
     */
    private ArrayList<String> listUUid = new ArrayList<>();
    /**
     * Largest last-visible row index seen; destroyReport clamps it before sending it as
     * paragraph_show_num.
     */
    int mShowNum = 0;
    boolean slide = false;//滑动开关，只要滑过就认为是true
    boolean slide_bottom = false;//是否滑倒底部，只要有一次到底部就是true
    boolean isBottom = false;//手指滑动是否到底了
    boolean isScroll = false;//滑动事件是否结束
    private boolean isPageLoaded = false;//页面是否加载完成
    /**
     * Original top and bottom of mUpImageview; the pull-up gesture offsets from them and each
     * release restores them.
     */
    private int startTop;
    private int startButtom;
    /**
     * Image in the footer row that moves with the pull-up gesture, fetched from the adapter the
     * first time it is needed.
     */
    private ImageView mUpImageview = null;
    private TextView mBottomTv = null;
    private boolean isShowNext = false;//是否显示下一页的标识，true 为显示  false 为不显示
    private boolean isUpdateText = true;//是否更新到下一页的状态，true 为提示上拉到下一页状态  false 为 提示 释放到下一页的状态
    private boolean isChangeActivity = false;//是否跳转到新的页面
    private boolean mYueke = false;//sid 是否为 25

    /**
     * Requests the no-title window feature before super.onCreate and setContentView, because
     * window features must be set before the content is installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.app_name);
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initData reads everything through getIntent, so the new intent must be stored before
        // init runs.
        setIntent(intent);
        init();
    }

    private void init() {
        // On a reused instance the queue already exists, so the scroll listener isn't added a
        // second time to the RecyclerView that initView finds again; a second listener would
        // duplicate the exposure reports.
        boolean firstInit = mReportQueue == null;
        if (firstInit) {
            mReportQueue = new LinkedBlockingQueue<>();
        }
        mGestureDetector = new GestureDetector(this, this);
        mContext = getApplicationContext();
        initView();
        if (firstInit) {
            initEvent();
        }
        initData();
        initActionBar();
        mHandler = new Handler(getMainLooper());
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Wires the toolbar buttons and queues the "native_page_function" event, whose attributes
     * record which icons were shown.
     */
    private void initActionBar() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrent();
            }
        });
        // The share button keeps its click listener but stays hidden, so shareCurrent is
        // unreachable unless a subclass makes getShareView visible.
        mShareBtn.setVisibility(View.GONE);
        mNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNews();
            }
        });

        // The game icon and its "game_icon_show" attribute appear only when GameHelper.state
        // reports true; otherwise the event carries only "news_icon_show".
        if (isShowGameIcon()) {
            mGameIntent = GameHelper.getIntent(this);
            mGame.setVisibility(View.VISIBLE);
            try {
                // put never waits on this unbounded queue; the InterruptedException catch exists
                // only because the signature declares it.
                mReportQueue.put(() -> {
                    //显示
                    EventReporter.report(mContext, new Event.Builder("native_page_function")
                            .addAttrs("news_icon_show", "")
                            .addAttrs("game_icon_show", "")
                            .setActivityMode(false).build());
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mReportQueue.put(() -> {
                    //显示
                    EventReporter.report(mContext, new Event.Builder("native_page_function")
                            .addAttrs("news_icon_show", "")
                            .setActivityMode(false).build());
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The listener is set even when the icon stays hidden; openGame does nothing if no game
        // intent was stored.
        mGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame();
            }
        });
    }

    /**
     * Finds the views again on every init; the activity is the RecyclerView's touch listener so
     * that onTouch can drive the pull-up gesture.
     */
    protected void initView() {
        mNews = findViewById(R.id.action_news);
        // The news entry starts hidden; nothing here makes it visible, so subclasses use
        // getNewsView for that.
        mNews.setVisibility(View.GONE);
        mGame = findViewById(R.id.action_game);
        mBackBtn = findViewById(R.id.action_back);
        mShareBtn = findViewById(R.id.action_share);
        mRecyclerView = (RecyclerView) findViewById(R.id.native_detail_rv);
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.setLongClickable(true);
        mHoveringLayout = (LinearLayout) findViewById(R.id.native_detail_hovering_ll);
        /* disable recyclerview ItemAnimator*/
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        itemAnimator.setAddDuration(0);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setRemoveDuration(0);
    }

    /**
     * Registered once per activity; it tracks visible rows for the exposure reports, records slide
     * and bottom flags for the close event, and decides when the pull-up gesture is armed.
     */
    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When the list settles and can't scroll further down, the gesture stays disabled
                // (isScroll true) until mScrollEndRunnable runs 600 ms later and arms it if the
                // list is still at the bottom.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScroll = true;
                    mHandler.removeCallbacks(mScrollEndRunnable);
                    mHandler.postDelayed(mScrollEndRunnable, 600);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0 || dy != 0) {
                    slide = true;
                }
                // slide_bottom is set further down in this method, so the footer exposure goes out
                // on the first scroll callback after the bottom is reached, and mReachBottom
                // limits it to once per activity.
                if (slide_bottom && !CollectionUtils.isEmpty(mNativeBeanList) && !mReachBottom) {
                    mReachBottom = true;
                    ReportUtils.getInstance(mContext).reportReaperPV(mFootAdPos);
                }
                RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                if (mLayoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) mLayoutManager;
                    mFirstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    mLastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
                    // Keeps the maximum, so scrolling back up doesn't lower the paragraph count
                    // reported on close.
                    if (mShowNum < mLastVisiblePosition) {
                        mShowNum = mLastVisiblePosition;
                    }
                    // 检查 当前条目是广告，则进行上报
                    MagazineNativeBean bean = mNativeBeanList.get(mLastVisiblePosition);

                    if (bean != null && !bean.hasReaperPvReported()) {
                        // 广告条目
                        if (bean.isAdPos()) {
                            bean.setReaperReported(true);
                            ReportUtils.getInstance(mContext).reportReaperPV(mItemAdId);
                        }
                    }
                    // 获取 所有的 展示到界面的 条目, 检查 进行 v/vv 上报

                    ThreadPoolUtil.execute(() -> {
                        for (int i = mFirstVisiblePosition; i <= mLastVisiblePosition; i++) {
                            itemVisible(mNativeBeanList.get(i));
                        }
                    });

                    // The list is at the bottom when the last visible index reaches the final
                    // adapter item: with 10 items, a last visible index of 9 counts as bottom.
                    if (mLinearLayoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                        slide_bottom = true;
                        isBottom = true;
                    } else {
                        isBottom = false;
                    }
                }
                // isScroll stays false only when the gesture is already armed and the list is
                // still at the bottom; leaving the bottom disables the gesture again.
                if (!isBottom || isScroll) {
                    isScroll = true;
                }
            }
        });
    }

    /**
     * Set on the first bottom exposure and never reset, not even by onNewIntent.
     */
    boolean mReachBottom = false;

    /**
     * 条目进入可见区域
     *
     * @param item 条目信息
     */
    final void itemVisible(MagazineNativeBean item) {
        reportShow(item);
    }

    /**
     * Resets the list, adapter and loader from the current intent and starts the background load
     * of content and ad configuration.
     */
    protected void initData() {
        // On an onNewIntent re-init the previous loader releases its ads and stops before the new
        // one takes its place.
        if (mAdvertLoader != null) {
            mAdvertLoader.release(listUUid);
            mAdvertLoader.stop();
            listUUid.clear();
        }
        mAdvertLoader = new DirectAdvertLoader(this, 0);
        Intent intent = getIntent();
        int sid = intent.getIntExtra("sid", -1);
        Log.d(TAG, "initData, sid = " + sid);
        mYueke = (sid == 25);
        String data = intent.getStringExtra("native_data");
        String source = intent.getStringExtra("source");
        // The extra is in seconds and is multiplied by 1000 for the formatter; without it the
        // value -1 formats as -1000 ms.
        long date = intent.getLongExtra("content_time", -1);
        imgId = getIntent().getStringExtra("img_id");
        typeId = getIntent().getIntExtra("type_id", -1);
        dailyId = getIntent().getIntExtra("daily_id", -1);
        wellChosen = getIntent().getStringExtra("well_chosen");
        mTitle = getIntent().getStringExtra("title");

        try {
            // The lambda reads imgId and the other fields when it runs in onDestroy, not now, so
            // every queued create event carries the values of the latest intent.
            mReportQueue.put(() -> {
                EventReporter.report(this, new Event.Builder("native_page_create")
                        .addAttrs("image_id", imgId)
                        .addAttrs("well_chosen", wellChosen)
                        .addAttrs("type_id", String.valueOf(typeId))
                        .addAttrs("daily_id", String.valueOf(dailyId))
                        .addAttrs("style", style())
                        .build());
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Without a sid the Prefs keys keep whatever they held before.
        if (sid != -1) {
            HOVERING_AD_NOT_SHOW_COUNT = new StringBuilder();
            HEAD_AD_NOT_SHOW_COUNT = new StringBuilder();
            FOOT_AD_NOT_SHOW_COUNT = new StringBuilder();
            ITEM_AD_NOT_SHOW_COUNT = new StringBuilder();
            HOVERING_AD_NOT_SHOW_COUNT.append("native_hovering_banner_not_show_count").append("_").append(sid);
            HEAD_AD_NOT_SHOW_COUNT.append("native_head_banner_not_show_count").append("_").append(sid);
            FOOT_AD_NOT_SHOW_COUNT.append("native_foot_ad_not_show_count").append("_").append(sid);
            ITEM_AD_NOT_SHOW_COUNT.append("native_item_ad_not_show_count").append("_").append(sid);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT, Locale.getDefault());
        String time = sdf.format(date * 1000);
        // Only the two slide flags are reset here; mShowNum, mReachBottom and the item-ad flag
        // carry over when onNewIntent re-initialises the page.
        slide = false;
        slide_bottom = false;
        mNativeBeanList = new ArrayList<>();
        // The title row is blank when a subclass sets its own title.
        mNativeBeanList.add(new MagazineNativeBean(isCustomTitle() ? "" : mTitle, time, source));
        // Starts before the adapter is attached; the rows it parses are appended later on the UI
        // thread.
        ThreadPoolUtil.execute(new GetImageTask(this, data, sid));
        mListAdapter = new NativeDetailAdapter(mNativeBeanList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mListAdapter);

        // Forwards a click on an ad row with its touch points; the extra is
        // "<source>_ad_sep_<uuid>", because the listeners store the ad uuid in setAdId, e.g.
        // "nativepage_title_ad_ad_sep_<uuid>" for the title row.
        mListAdapter.setOnClickListener(new NativeDetailAdapter.OnClickListener() {
            @Override
            public void onClick(@NonNull MagazineNativeBean bean, int downX, int downY, int
                    upX, int upY) {
                mAdvertLoader.onClick(bean.mAdView, -1, false, downX, downY, upX, upY,
                        bean.getAdSdkId(), getSource(bean.getItemType()) + "_ad_sep_" + bean.getAdId());
            }
        });

        mListAdapter.setOnLoadListener(new NativeDetailAdapter.OnLoadListener() {
            @Override
            public void onLoad(boolean finish) {
                NLog.d(TAG, "onLoad finish: %b", finish);
                // Reported as "native_page_LoadComplete" in destroyReport only when true.
                isPageLoaded = finish;
            }

            @Override
            public void onAdLoad(boolean finish) {
                NLog.d(TAG, "AdLoaded finish");
                // The image and its resting bounds are refreshed only if an image was already
                // captured; otherwise onScroll captures it on first use.
                if (finish) {
                    if (mListAdapter != null && mUpImageview != null) {
                        mUpImageview = mListAdapter.getScrollImage();
                        startTop = mUpImageview.getTop();
                        startButtom = mUpImageview.getBottom();
                    }
                }
                // Any ad load disarms the pull-up gesture and cancels a pending re-arm, so it
                // stays off until the list settles at the bottom again.
                isScroll = true;
                mHandler.removeCallbacks(mScrollEndRunnable);
            }
        });
    }

    /**
     * 分享View
     *
     * @return {@link #mShareBtn}
     */
    protected View getShareView() {
        return mShareBtn;
    }

    /**
     * news view
     *
     * @return {@link #mNews}
     */
    protected View getNewsView() {
        return mNews;
    }

    /**
     * 游戏 view
     *
     * @return {@link #mGame}
     */
    protected View getGameView() {
        return mGame;
    }

    /**
     * Looks for a cached copy named md5(url) + ".bin" in the cache directory and returns its path,
     * or "" when there is none, so the caller keeps the remote URL; it runs on the worker thread.
     */
    private String getLocalImgUrl(String url) {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        if (cacheDir.exists()) {
            String cacheImgFile = cacheDir.getAbsolutePath() + File.separator +
                    MD5Util.md5(url) + ".bin";
            Log.d(TAG, "image local path = " + cacheImgFile);
            File file = new File(cacheImgFile);
            if (file.exists()) {
                return cacheImgFile;
            }
        }
        return "";
    }

    /**
     * 获取图片
     */
    private static class GetImageTask extends ThreadPoolUtil.SimpleTask<NativeDetailAdEntry> {
        private WeakReference<MagazineNativeActivity> activityRef;
        private int sid;
        private String nativeData;

        GetImageTask(MagazineNativeActivity activity, String data, int sid) {
            this.activityRef = new WeakReference<>(activity);
            this.nativeData = data;
            this.sid = sid;
        }

        @Override
        public NativeDetailAdEntry doInBackground() {
            MagazineNativeActivity activity = activityRef.get();
            // If the activity is gone, nothing is added and onSuccess gets null, but by then the
            // reference is empty too, so nothing runs.
            if (activity == null) {
                return null;
            }

            List<MagazineNativeBean> imageList = new ArrayList<>();
            // Empty or missing data still yields the footer row, so the page always ends with one.
            if (!TextUtils.isEmpty(nativeData)) {
                Gson gson = new Gson();
                try {
                    List<NativeBean> datas = gson.fromJson(nativeData, new TypeToken<List<NativeBean>>() {
                    }.getType());
                    if (datas != null && !datas.isEmpty()) {
                        for (NativeBean data : datas) {
                            MagazineNativeBean magazineNativeBean = new MagazineNativeBean();
                            magazineNativeBean.native_id = data.native_id;
                            magazineNativeBean.native_url = data.native_url;
                            magazineNativeBean.native_content = data.native_content;
                            String localUrl = activity.getLocalImgUrl(data.native_url);
                            if (!TextUtils.isEmpty(localUrl)) {
                                magazineNativeBean.native_url = localUrl;
                            }
                            imageList.add(magazineNativeBean);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "string to jsonObject error " + e.getMessage());
                    return null;
                }
            }
            // 底部条目
            imageList.add(new MagazineNativeBean(4099));
            // The list and adapter are changed only on the UI thread, where the adapter reads
            // them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.mNativeBeanList.addAll(imageList);
                    activity.mListAdapter.notifyDataSetChanged();
                }
            });

            // The config is fetched here on the worker thread, after the UI post has been queued.
            NativeDetailAdEntry nativeDetailAdEntry = activity.getNativeDetailAd(activity, sid);
            return nativeDetailAdEntry;
        }

        @Override
        public void onSuccess(NativeDetailAdEntry entry) {
            if (entry != null) {
                Log.d(TAG, "native ad config ==> sid=" + entry.getSid() + "," + entry.getHoveringFootAd() + ","
                        + entry.getHeadAd() + "," + entry.getItemAd() + "," + entry.getFootAd());
            }
            MagazineNativeActivity activity = activityRef.get();
            if (activity != null) {
                activity.getDetailAdSuccess(entry);
            }
        }
    }

    /**
     * 获取详情页广告配置
     *
     * @return 广告配置
     */
    protected NativeDetailAdEntry getNativeDetailAd(Context context, int sid) {
        return AdConfigNativeDetailHelper.getNativeDetailAd(context, sid);
    }

    /**
     * Picks the report extra from a row type: 4098 gives the header extra, 4099 the footer extra,
     * and every other type the item extra.
     */
    private String getSource(int itemType) {
        String extra = null;
        switch (itemType) {
            case 4098:
                extra = adExtraHeader();
                break;
            case 4099:
                extra = adExtraFooter();
                break;
            default:
                extra = adExtraItem();
                break;
        }
        return extra;
    }

    /**
     * Stores the config, lets NativeDetailAdHelper mark the ad-position rows, then requests ads
     * for each slot, but only while the loader exists, since onDestroy nulls it.
     */
    private void getDetailAdSuccess(NativeDetailAdEntry nativeDetailAdEntry) {
        NLog.d(TAG, "#getDetailAdSuccess: %s", nativeDetailAdEntry);
        mNativeDetailAdEntry = nativeDetailAdEntry;
        mNativeBeanList = NativeDetailAdHelper.updateItemAdPos(mNativeBeanList, mNativeDetailAdEntry);
        if (mAdvertLoader != null) {
            hoveringBannerLogic(); //悬浮广告
            headBannerLogic(); //大图下面banner广告
            itemAdLogic(); //列表item广告
            footAdLogic(); //底部广告
        }
    }

    private NativeDetailAdEntry mNativeDetailAdEntry;

    /**
     * The skip counter starts at 0 and is set to 1 after the first successful load; opens with a
     * count from 1 to the interval only add 1, and the open after that requests and resets it to
     * 1. With interval 2 the opens go request, skip, skip, request, so an ad appears every
     * interval+1 opens. A failed load leaves the count alone, so the next open tries again, and
     * interval 0 requests on every open.
     */
    private void hoveringBannerLogic() {
        if (mNativeDetailAdEntry == null) {
            return;
        }

        NativeDetailAdEntry.HoveringFootAdEntry hoveringFootAd = mNativeDetailAdEntry.getHoveringFootAd();
        if (hoveringFootAd == null) {
            return;
        }

        mShowInterval = hoveringFootAd.getInterval();
        mNotShowCount = Prefs.getInt(this, HOVERING_AD_NOT_SHOW_COUNT.toString(), 0);
        Log.d(TAG, "hovering ad interval=" + mShowInterval + ", count=" + mNotShowCount);
        mBannerAdPos = hoveringFootAd.getId();
        if (!TextUtils.isEmpty(mBannerAdPos)) {
            if (mShowInterval == 0) {
                reqHoveringBannerAd();
                Log.d(TAG, "hovering ad interval=0 req hovering banner Ad");
            } else {
                if (mNotShowCount == 0) {
                    //不需要显示banner的个数
                    reqHoveringBannerAd();
                    Log.d(TAG, "hovering ad count=0 req hovering banner Ad");
                } else if (mNotShowCount <= mShowInterval) {
                    Log.d(TAG, "hovering ad count <= interval, count=" + mNotShowCount);
                    Prefs.putInt(this, HOVERING_AD_NOT_SHOW_COUNT.toString(), mNotShowCount + 1);
                } else {
                    //请求banner广告
                    reqHoveringBannerAd();
                    Log.d(TAG, "hovering ad current count=" + mNotShowCount + ", req hovering banner Ad");
                }
            }
        }
    }

    /**
     * 悬浮广告 请求
     */
    private void reqHoveringBannerAd() {
        try {
            mReportQueue.put(() -> {
                //曝光
                ReportUtils.getInstance(mContext).reportReaperPV(mBannerAdPos);
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int layStyle = mNativeDetailAdEntry.getHoveringFootAd().getLayStyle();
        ViewGroup.LayoutParams l = mHoveringLayout.getLayoutParams();
        if (AdConfig.isNewStyle(layStyle)) {
            l.height = (int) getResources().getDimension(R.dimen.native_detail_hovering_ad_height_new);
        } else {
            l.height = (int) getResources().getDimension(R.dimen.native_detail_hovering_ad_height);
        }
        // mBannerAdPos is read from the config again here, the same value hoveringBannerLogic just
        // stored.
        mAdLay = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBannerAdPos = mNativeDetailAdEntry.getHoveringFootAd().getId();
        mAdLay.gravity = Gravity.BOTTOM;
        AgencyRequest request = new AgencyRequest.Builder()
                .setPos(-1)
                .setSdk(mBannerAdPos)
                .setExtra(adExtraHavering())
                .setLayStyle(layStyle)
                .build();
        mAdvertLoader.load(request, new HoveringADListener(this, layStyle));
    }

    /**
     * 悬浮广告,广告加载回调
     */
    static class HoveringADListener implements AdvertListener {
        private int mLayStyle;
        private WeakReference<MagazineNativeActivity> mReference;

        public HoveringADListener(MagazineNativeActivity mag, int layStyle) {
            this.mReference = new WeakReference<>(mag);
            this.mLayStyle = layStyle;
        }

        @Override
        public void onResponse(AdvertResponse response) {
            // The reference field is set only in the constructor, so this check never returns
            // early.
            if (mReference == null) {
                return;
            }

            MagazineNativeActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            if (response.isSuccessful() && response.getView() != null) {
                final View adView = response.getView();

                if (response.getAdvertInfo() != null) {
                    // The uuid is recorded so that release can free this ad later.
                    activity.listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                }
                Log.d(TAG, "reqHoveringBannerAd = " + adView);
                StyleUtil.setNavigationBarIconDark(adView, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.mHoveringLayout.removeAllViews();
                        activity.mHoveringLayout.addView(adView);
                        activity.mHoveringLayout.setVisibility(View.VISIBLE);
                        // Y goes from 1 to 0 of the view's own height: the ad starts one full
                        // height lower and slides into place over 400 ms.
                        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                        translateAnimation.setDuration(400);
                        adView.clearAnimation();
                        adView.setAnimation(translateAnimation);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The margin equals the container height chosen in
                                // reqHoveringBannerAd for the same lay style, so the list ends
                                // right above the ad.
                                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) activity.mRecyclerView.getLayoutParams();
                                if (AdConfig.isNewStyle(mLayStyle)) {
                                    p.bottomMargin = (int) activity.getResources().getDimension(R.dimen.native_detail_hovering_ad_height_new);
                                } else {
                                    p.bottomMargin = (int) activity.getResources().getDimension(R.dimen.native_detail_hovering_ad_height);
                                }
                                activity.mRecyclerView.setLayoutParams(p);
                                AdvertInfo advertInfo = response.getAdvertInfo();
                                // Click handling, fill report (position -2) and show report happen
                                // only after the animation ends, and only when the response
                                // carries AdvertInfo.
                                if (advertInfo != null) {
                                    //悬浮广告点击事件
                                    activity.setAdClickListner(adView, advertInfo, activity.mAdvertLoader);
                                    //上报广告加载
                                    activity.reportAdFill(activity.adExtraHavering(), advertInfo.adName, advertInfo.adId, -2);
                                    //展示
                                    activity.reportShow(activity.adExtraHavering(), activity.mHoveringLayout, advertInfo.adName, advertInfo.adId, advertInfo.getAdInfoUuId(), activity.mAdvertLoader);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        adView.startAnimation(translateAnimation);
                        // The close control is looked up inside the ad view; closing hides the bar
                        // and removes the list's bottom margin.
                        ImageView delete = adView.findViewById(R.id.delete_ad);
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.mHoveringLayout.setVisibility(View.GONE);
                                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) activity.mRecyclerView.getLayoutParams();
                                p.bottomMargin = 0;
                                activity.mRecyclerView.setLayoutParams(p);
                            }
                        });
                    }
                });
                // Runs on the callback thread right after the UI work is posted, using the count
                // read when the config arrived: count 0 becomes 1, and a count above the interval
                // is written as count+1 and then overwritten with 1.
                Prefs.putInt(activity, activity.HOVERING_AD_NOT_SHOW_COUNT.toString(), activity.mNotShowCount + 1);
                if (activity.mNotShowCount > activity.mShowInterval) {
                    Prefs.putInt(activity, activity.HOVERING_AD_NOT_SHOW_COUNT.toString(), 1);
                }
            }
        }
    }

    /**
     * The touch listener only records down and up points and returns false, so the click still
     * fires and can pass those points to the loader.
     */
    private void setAdClickListner(final View adView, final AdvertInfo advertInfo, final DirectAdvertLoader mAdvertLoader) {
        adView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpX = (int) event.getX();
                    mUpY = (int) event.getY();
                }
                return false;
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra names the hovering source and this ad's uuid, the same form reportShow
                // uses for its show call.
                mAdvertLoader.onClick(adView, -1, false, mDownX, mDownY, mUpX, mUpY,
                        mBannerAdPos, adExtraHavering() + "_ad_sep_" + advertInfo.getAdInfoUuId());
            }
        });
    }

    /**
     * 广告展示上报
     */
    private void reportShow(MagazineNativeBean item) {
        // Reports an ad row's show at most once: the check and the set of mHasReport happen under
        // the bean's lock because pool threads and reportAdFill can reach the same row together.
        if (item == null) {
            return;
        }

        boolean report;
        synchronized (item) {
            report = !item.mHasReport && idIsNotEmpty(item.getAdId());
            if (report) {
                item.mHasReport = true;
            }
        }
        if (report) {
            String source = getSource(item.getItemType());
            // The row's SDK id goes in as the adId argument and its stored uuid as adUuid.
            reportShow(source, item.mAdView, item.adName, item.getAdSdkId(), item.getAdId(), mAdvertLoader);
        }
    }

    /**
     * Tells the loader the view was shown, with the extra "<source>_ad_sep_<uuid>", and sends an
     * "AdShow" event right away rather than through the queue.
     */
    private void reportShow(@NonNull String source, View view, String adName, String
            adId, String adUuid, DirectAdvertLoader mAdvertLoader) {
        NLog.d(TAG, "#reportShow: extra: %s, uuid:%s", source, adUuid);
        if (mAdvertLoader != null) {
            //展示
            mAdvertLoader.onShow(view, -1, source + "_ad_sep_" + adUuid, adId);
        }
        EventReporter.report(this, new Event.Builder("AdShow")
                .addAttrs("Mid", source)
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", adName)
                .addAttrs("AdPosition", source)
                .addAttrs("ADID", adId)
                .addAttrs("AdShowType", "3")
                .setActivityMode(false).build());
    }

    /**
     * Sends the fill event for a row holding a loaded ad; if that row is already inside the last
     * seen visible range, no later scroll may cover it, so the show report goes out now.
     */
    private void reportAdFill(MagazineNativeBean adBean, int pos) {
        NLog.d(TAG, "#reportAdFill : %d", pos);
        if (adBean == null || !idIsNotEmpty(adBean.getAdId())) {
            NLog.d(TAG, "#reportAdFill ad is empty");
            return;
        }
        String source = getSource(adBean.getItemType());
        reportAdFill(source, adBean.adName, adBean.getAdSdkId(), pos);
        if (mFirstVisiblePosition <= pos && mLastVisiblePosition >= pos) {
            NLog.d(TAG, "#reportAdFill current ad item is visible");
            reportShow(adBean);
        }

    }

    /**
     * Sends the "AdFill2" event at once; pos is only logged.
     */
    private void reportAdFill(@NonNull String source, String adName, String adId, int pos) {
        NLog.d(TAG, "#reportAdFill extra: %s, adName: %s, adId: %s, pos: %d", source, adName, adId, pos);
        EventReporter.report(this, new Event.Builder("AdFill2")
                .addAttrs("Mid", source)
                .addAttrs("AdSource", "chaomeng")
                .addAttrs("AdSubSource", adName)
                .addAttrs("AdPosition", source)
                .addAttrs("ADID", adId)
                .setActivityMode(false).build());
    }

    /**
     * Rejects the literal text "null" as well as null and "", which is what String.valueOf gives
     * for a null reference.
     */
    private boolean idIsNotEmpty(String contentId) {
        return !TextUtils.isEmpty(contentId) && !"null".equals(contentId);
    }

    /**
     * Same skip-counter rule as hoveringBannerLogic, with its own Prefs key and config entry, for
     * the ad shown in the title row.
     */
    private void headBannerLogic() {
        if (mNativeDetailAdEntry == null) {
            return;
        }

        NativeDetailAdEntry.HeadAdEntry headAd = mNativeDetailAdEntry.getHeadAd();
        if (headAd == null) {
            return;
        }

        mHeadAdShowInterval = headAd.getInterval();
        mHeadAdNotShowCount = Prefs.getInt(this, HEAD_AD_NOT_SHOW_COUNT.toString(), 0);
        Log.d(TAG, "head ad interval=" + mHeadAdShowInterval + ", count=" + mHeadAdNotShowCount);
        mHeadAdBannerAdPos = headAd.getId();
        if (!TextUtils.isEmpty(mHeadAdBannerAdPos)) {
            if (mHeadAdShowInterval == 0) {
                reqHeadBannerAd();
                Log.d(TAG, "head ad interval=0 req head banner Ad");
            } else {
                if (mHeadAdNotShowCount == 0) {
                    //不需要显示banner的个数
                    reqHeadBannerAd();
                    Log.d(TAG, "head ad count=0 req head banner Ad");
                } else if (mHeadAdNotShowCount <= mHeadAdShowInterval) {
                    Log.d(TAG, "head ad count <= interval, count=" + mHeadAdNotShowCount);
                    Prefs.putInt(this, HEAD_AD_NOT_SHOW_COUNT.toString(), mHeadAdNotShowCount + 1);
                } else {
                    reqHeadBannerAd();
                    Log.d(TAG, "head ad current count=" + mHeadAdNotShowCount + ", req head banner Ad");
                }
            }
        }
    }

    /**
     * 大图下面广告，请求
     */
    private void reqHeadBannerAd() {
        try {
            mReportQueue.put(() -> {
                ReportUtils.getInstance(mContext).reportReaperPV(mHeadAdBannerAdPos);
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AgencyRequest request = new AgencyRequest.Builder()
                .setPos(-1)
                .setSdk(mHeadAdBannerAdPos)
                .setExtra(adExtraHeader())
                .build();
        mAdvertLoader.load(request, new HeadADListener(this));
    }

    /**
     * 大图下面广告，广告加载回调
     */
    static class HeadADListener implements AdvertListener {
        private WeakReference<MagazineNativeActivity> mReference;

        public HeadADListener(MagazineNativeActivity mag) {
            this.mReference = new WeakReference<>(mag);
        }

        @Override
        public void onResponse(AdvertResponse response) {
            if (mReference == null) {
                return;
            }
            MagazineNativeActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            if (response.isSuccessful() && response.getView() != null) {
                Log.d(TAG, "reqHeadBannerAd = " + response.getView());
                if (response.getAdvertInfo() != null) {
                    activity.listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MagazineNativeBean bean = activity.mNativeBeanList.get(0);
                        bean.mAdView = response.getView();
                        // Without AdvertInfo the SDK id stays "" and no uuid is stored, so
                        // reportAdFill skips the row unless it already held an ad id.
                        String adId = "";
                        AdvertInfo advertInfo = response.getAdvertInfo();
                        if (advertInfo != null) {
                            adId = advertInfo.adId;
                            bean.setAdId(advertInfo.getAdInfoUuId());
                        }
                        bean.setAdSdkId(adId);
                        activity.mListAdapter.notifyItemChanged(0);
                        activity.reportAdFill(bean, 0);
                    }
                });
                Prefs.putInt(activity, activity.HEAD_AD_NOT_SHOW_COUNT.toString(), activity.mHeadAdNotShowCount + 1);
                if (activity.mHeadAdNotShowCount > activity.mHeadAdShowInterval) {
                    Prefs.putInt(activity, activity.HEAD_AD_NOT_SHOW_COUNT.toString(), 1);
                }
            }
        }
    }

    /**
     * Same skip-counter rule for the footer slot; this slot queues no exposure when it loads,
     * because onScrolled reports it when the bottom is reached.
     */
    private void footAdLogic() {
        if (mNativeDetailAdEntry == null) {
            return;
        }

        NativeDetailAdEntry.FootAdEntry footAd = mNativeDetailAdEntry.getFootAd();
        if (footAd == null) {
            return;
        }

        mFootShowInterval = footAd.getInterval();
        mFootNotShowCount = Prefs.getInt(this, FOOT_AD_NOT_SHOW_COUNT.toString(), 0);
        Log.d(TAG, "foot ad interval=" + mFootShowInterval + ", count=" + mFootNotShowCount);
        mFootAdPos = footAd.getId();
        if (!TextUtils.isEmpty(mFootAdPos)) {
            if (mFootShowInterval == 0) {
                reqFootAd();
                Log.d(TAG, "foot ad interval=0 req foot Ad");
            } else {
                if (mFootNotShowCount == 0) {
                    //不需要显示banner的个数
                    reqFootAd();
                    Log.d(TAG, "foot ad count=0 req foot Ad");
                } else if (mFootNotShowCount <= mFootShowInterval) {
                    Log.d(TAG, "foot ad count <= interval, count=" + mFootNotShowCount);
                    Prefs.putInt(this, FOOT_AD_NOT_SHOW_COUNT.toString(), mFootNotShowCount + 1);
                } else {
                    reqFootAd();
                    Log.d(TAG, "foot ad current count=" + mFootNotShowCount + ", req foot Ad");
                }
            }
        }
    }

    /**
     * Loads the footer ad with the footer extra at position -1.
     */
    private void reqFootAd() {
        AgencyRequest request = new AgencyRequest.Builder()
                .setPos(-1)
                .setSdk(mFootAdPos)
                .setExtra(adExtraFooter())
                .build();
        mAdvertLoader.load(request, new FootADListener(this));
    }

    /**
     * 底部广告对象，广告加载回调
     */
    static class FootADListener implements AdvertListener {

        private WeakReference<MagazineNativeActivity> mReference;

        public FootADListener(MagazineNativeActivity mag) {
            this.mReference = new WeakReference<>(mag);
        }

        @Override
        public void onResponse(AdvertResponse response) {
            if (mReference == null) {
                return;
            }
            final MagazineNativeActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            if (response.isSuccessful() && response.getView() != null) {
                if (response.getAdvertInfo() != null) {
                    activity.listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                }
                Log.d(TAG, "reqFootAd = " + response.getView());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View adView = response.getView();
                        // The position is taken when the runnable runs on the UI thread, so it
                        // points at the footer row the UI thread has appended.
                        int pos = activity.mNativeBeanList.size() - 1;
                        MagazineNativeBean bean = activity.mNativeBeanList.get(pos);
                        bean.mAdView = adView;
                        String sdkId = "";
                        AdvertInfo advertInfo = response.getAdvertInfo();
                        if (advertInfo != null) {
                            sdkId = advertInfo.adId;
                            bean.setAdId(advertInfo.getAdInfoUuId());
                        }
                        bean.setAdSdkId(sdkId);
                        activity.mListAdapter.notifyItemChanged(pos);
                        activity.reportAdFill(bean, pos);
                    }
                });
                Prefs.putInt(activity, activity.FOOT_AD_NOT_SHOW_COUNT.toString(), activity.mFootNotShowCount + 1);
                if (activity.mFootNotShowCount > activity.mFootShowInterval) {
                    Prefs.putInt(activity, activity.FOOT_AD_NOT_SHOW_COUNT.toString(), 1);
                }
            }
        }
    }

    /**
     * Requests one ad per row marked as an ad position when the counter is 0 or above the
     * interval; otherwise it only adds 1 to the counter. With interval 0 any stored count
     * requests, so ads load on every open.
     */
    private void itemAdLogic() {
        if (mNativeDetailAdEntry == null) {
            return;
        }

        ItemAdEntry itemAd = mNativeDetailAdEntry.getItemAd();
        if (itemAd == null) {
            return;
        }

        mItemInterval = itemAd.getInterval();
        mItemAdId = itemAd.getId();
        mItemNotShowCount = Prefs.getInt(this, ITEM_AD_NOT_SHOW_COUNT.toString(), 0);
        if (mItemNotShowCount == 0 || mItemNotShowCount > itemAd.getInterval()) {
            for (MagazineNativeBean bean : mNativeBeanList) {
                if (bean.isAdPos()) {
                    reqItemAd(itemAd.getId());
                }
            }
            Log.d(TAG, "item ad current count=" + mItemNotShowCount + ", req item Ad");
        } else {
            Log.d(TAG, "item ad count <= interval, count=" + mItemNotShowCount);
            Prefs.putInt(this, ITEM_AD_NOT_SHOW_COUNT.toString(), mItemNotShowCount + 1);
        }

    }

    /**
     * Each call starts a separate load whose response fills the next free ad slot.
     */
    private void reqItemAd(String id) {
        AgencyRequest request = new AgencyRequest.Builder()
                .setPos(-1)
                .setSdk(id)
                .setExtra(adExtraItem())
                .build();
        mAdvertLoader.load(request, new ItemADListener(this));
    }

    /**
     * 列表中广告对象，广告加载回调
     */
    static class ItemADListener implements AdvertListener {

        private WeakReference<MagazineNativeActivity> mReference;

        public ItemADListener(MagazineNativeActivity mag) {
            this.mReference = new WeakReference<>(mag);
        }

        @Override
        public void onResponse(AdvertResponse response) {
            if (mReference == null) {
                return;
            }
            MagazineNativeActivity activity = mReference.get();
            if (activity == null) {
                return;
            }

            if (response.isSuccessful() && response.getView() != null) {
                Log.d(TAG, "reqItemAd = " + response.getView());
                if (response.getAdvertInfo() != null) {
                    activity.listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                }

                // 找到当前窗口 的 第一个 广告位
                final int pos = NativeDetailAdHelper.fillAdData(
                        activity.mNativeBeanList,
                        activity.mFirstVisiblePosition,
                        response
                );
                // A negative index means the response wasn't placed, so neither a refresh nor a
                // report is made.
                if (pos < 0) {
                    NLog.d(TAG, "ad fill the failure");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.mListAdapter.notifyItemChanged(pos);
                    }
                });

                // The fill and show reports run on the callback thread; reportShow's lock on the
                // bean prevents a double show report with the scroll path.
                activity.reportAdFill(activity.mNativeBeanList.get(pos), pos);
                // Only the first successful item ad of this page moves the counter, however many
                // slots get filled.
                if (!activity.isLoadItemAd) {
                    activity.isLoadItemAd = true;
                    Prefs.putInt(
                            activity,
                            activity.ITEM_AD_NOT_SHOW_COUNT.toString(),
                            activity.mItemNotShowCount + 1
                    );
                    if (activity.mItemNotShowCount > activity.mItemInterval) {
                        Prefs.putInt(activity, activity.ITEM_AD_NOT_SHOW_COUNT.toString(), 1);
                    }
                }
            }
        }
    }

    /**
     * Volatile because item-ad responses may arrive on different threads.
     */
    private volatile boolean isLoadItemAd = false;//是否已经加载ItemAd

    /**
     * Shares the "url" extra as plain text through ShareUI; any failure is only logged.
     */
    private void shareCurrent() {
        try {
            String url = getIntent().getStringExtra("url");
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
     * Reports the click, then opens the news screen by explicit component with the scene
     * "nativepage_bottom"; any failure is only logged.
     */
    private void openNews() {
        try {
            EventReporter.report(mContext, new Event.Builder("native_page_function")
                    .addAttrs("news_icon_click", "").setActivityMode(false).build());
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.dalrira.magazine",
                    "com.dalrira.magazine.activity.NewsActivity");
            intent.putExtra("scene", "nativepage_bottom");
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * The click event goes out only when a game intent exists; a URI that doesn't parse or can't
     * start is only logged.
     */
    private void openGame() {
        try {
            if (!TextUtils.isEmpty(mGameIntent)) {
                EventReporter.report(mContext, new Event.Builder("native_page_function")
                        .addAttrs("game_icon_click", "").setActivityMode(false).build());
                Intent intent = Intent.parseUri(mGameIntent, 0);
                startActivity(intent);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Built on first use with the media store folder and file-name template, and reused after
     * that.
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

    ShareUI.Callback mShareUICallback = new ShareUI.Callback() {
        @Override
        public void onItemClick() {
            // Choosing a share target calls finishWhenLocked.
            finishWhenLocked();
        }

        @Override
        public void onDismiss() {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isChangeActivity = false;
    }

    /**
     * Releases loaded ads, stops the loader and flushes reports before super.onDestroy; then the
     * loader is dropped so a late ad config skips its ad logic.
     */
    @Override
    protected void onDestroy() {
        if (mAdvertLoader != null) {
            mAdvertLoader.release(listUUid);
            mAdvertLoader.stop();
            listUUid.clear();
        }

        destroyReport();

        super.onDestroy();
        mAdvertLoader = null;
        Glide.get(this).clearMemory();
    }

    /**
     * 销毁时 统一进行 上报
     */
    private void destroyReport() {
        // 上报 队列中的事件
        while (mReportQueue.size() > 0) {
            ThreadPoolUtil.execute(mReportQueue.poll());
        }
        Log.d(TAG, "destroyReport.");
        // Caps the count at the last content row: with 8 rows (title, six content, footer) a value
        // of 7 becomes 6, so the footer row isn't counted as a paragraph.
        if (mNativeBeanList != null && mShowNum >= mNativeBeanList.size() - 1) {
            mShowNum = mNativeBeanList.size() - 2;
        }
        //页面创建
        HashMap<String, String> nativeCreate = new HashMap<>(9);
        nativeCreate.put("image_id", imgId);
        nativeCreate.put("well_chosen", wellChosen);
        nativeCreate.put("type_id", String.valueOf(typeId));
        nativeCreate.put("daily_id", String.valueOf(dailyId));
        nativeCreate.put("style", style());

        //页面加载完成
        if (isPageLoaded) {
            ReportUtils.getInstance(this).onEvent("native_page_LoadComplete", nativeCreate, true);
        }
        //页面滑动关闭
        mStayTime = System.currentTimeMillis() - mStartTime;

        nativeCreate.put("slide", String.valueOf(slide));
        nativeCreate.put("slide_bottom", String.valueOf(slide_bottom));
        nativeCreate.put("paragraph_show_num", String.valueOf(mShowNum));
        nativeCreate.put("stay_time", String.valueOf(mStayTime));
        ReportUtils.getInstance(this).onEvent("native_page_close", nativeCreate, true);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Layout that must provide every view id initView looks up.
     */
    protected int getLayoutId() {
        return R.layout.activity_native;
    }

    /**
     * 是否自定义title，默认空
     *
     * @return false
     */
    protected boolean isCustomTitle() {
        return false;
    }

    /**
     * These extras name each ad slot in the fill, show and click reports; subclasses override them
     * to report under other names.
     */
    protected String adExtraHavering() {
        return "nativepage_bottom_suspend_ad";
    }

    protected String adExtraHeader() {
        return "nativepage_title_ad";
    }

    protected String adExtraItem() {
        return "nativepage_content_ad";
    }

    protected String adExtraFooter() {
        return "nativepage_bottom_ad";
    }

    /**
     * Value of the "style" attribute in the create and close events.
     */
    protected String style() {
        return "normal";
    }

    /**
     * 是否需要展示游戏的图标
     */
    public boolean isShowGameIcon() {
        return GameHelper.state(this);
    }

    /**
     * While the pull-up gesture is armed, moves the footer image up with the finger: a rise of 80
     * px shifts it 80 px, and a rise of 150 px while still moving up clamps it at 120 px and sets
     * isShowNext. It returns false so the RecyclerView still handles the scroll.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isBottom && !isScroll) {
            // The image and its resting bounds are captured once, on the first armed scroll.
            if (mUpImageview == null && mListAdapter != null) {
                mUpImageview = mListAdapter.getScrollImage();
                if (mUpImageview != null) {
                    startTop = mUpImageview.getTop();
                    startButtom = mUpImageview.getBottom();
                }
            }
            if (e1 != null && e2 != null) {
                // Positive when the finger is now above where the gesture began.
                int subtrationY = (int) e1.getRawY() - (int) e2.getRawY();
                if (mUpImageview != null) {
                    int left = mUpImageview.getLeft();
                    int right = mUpImageview.getRight();
                    mUpImageview.getTop();
                    mUpImageview.getBottom();
                    if (subtrationY > 0 && subtrationY <= 120) {
                        mUpImageview.layout(left, startTop - subtrationY, right, startButtom - subtrationY);
                        // The release hint text is set once per pull; isUpdateText false marks it
                        // as changed until onTouch restores it.
                        if (isUpdateText) {
                            if (mListAdapter != null) {
                                mBottomTv = mListAdapter.getBottomTv();
                                if (mBottomTv != null) {
                                    mBottomTv.setText(getResources().getString(R.string.detail_bottom_up_release_text));
                                    mBottomTv.setTextColor(getResources().getColor(R.color.detail_bottom_text_gray));
                                    isUpdateText = false;//已经更新了显示文字
                                }
                            }
                        }
                        // Moves within 120 px never count as a release past the threshold.
                        isShowNext = false;
                        mUpImageview.postInvalidate();
                    } else if (subtrationY > 120 && distanceY > 0) {
                        mUpImageview.layout(left, startTop - 120, right, startButtom - 120);
                        if (isUpdateText) {
                            if (mListAdapter != null) {
                                mBottomTv = mListAdapter.getBottomTv();
                                if (mBottomTv != null) {
                                    mBottomTv.setText(getResources().getString(R.string.detail_bottom_up_release_text));
                                    mBottomTv.setTextColor(getResources().getColor(R.color.detail_bottom_text_gray));
                                    isUpdateText = false;//已经更新了显示文字
                                }
                                isUpdateText = false;
                            }
                        }
                        isShowNext = true;
                        mUpImageview.postInvalidate();
                    } else {
                        isShowNext = false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * On finger up, the image goes back to its resting bounds and the hint text is restored and
     * hidden; every event is then passed to the gesture detector so onScroll sees the move.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both branches here restore the text the same way; isShowNext is only cleared.
            if (isBottom && !isScroll) {
                //还原
                if (mUpImageview != null) {
                    int left = mUpImageview.getLeft();
                    int right = mUpImageview.getRight();
                    mUpImageview.layout(left, startTop, right, startButtom);
                    mUpImageview.postInvalidate();
                }
                if (isShowNext) {
                    if (mBottomTv != null) {
                        mBottomTv.setText(getResources().getString(R.string.detail_bottom_up_text));
                        mBottomTv.setTextColor(getResources().getColor(R.color.detail_bottom_text_blue));
                        isUpdateText = true;//已经更新了显示文字
                        mBottomTv.setVisibility(View.GONE);
                    }
                    isShowNext = false;
                } else {
                    if (mBottomTv != null) {
                        mBottomTv.setText(getResources().getString(R.string.detail_bottom_up_text));
                        mBottomTv.setTextColor(getResources().getColor(R.color.detail_bottom_text_blue));
                        isUpdateText = true;//已经更新了显示文字
                        mBottomTv.setVisibility(View.GONE);
                    }
                    isUpdateText = true;
                }
            } else {
                // If the gesture was disarmed mid-pull, the image and text are still put back when
                // the hint had been changed.
                if (!isUpdateText) {
                    //还原
                    if (mUpImageview != null) {
                        int left = mUpImageview.getLeft();
                        int right = mUpImageview.getRight();
                        mUpImageview.layout(left, startTop, right, startButtom);
                        mUpImageview.postInvalidate();
                    }
                    if (mBottomTv != null) {
                        mBottomTv.setText(getResources().getString(R.string.detail_bottom_up_text));
                        mBottomTv.setTextColor(getResources().getColor(R.color.detail_bottom_text_blue));
                        isUpdateText = true;//已经更新了显示文字
                    }
                }
            }
        }
        // Returns the detector's result; the callbacks in this class return false.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Runs 600 ms after the list settles at the bottom or the pull is cancelled: it arms the
     * gesture only if the list is still at the bottom, and disables it otherwise.
     */
    Runnable mScrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isBottom) {
                isScroll = false;
            } else {
                isScroll = true;
            }
        }
    };
}
