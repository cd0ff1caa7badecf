/*
 * Shows a paged, two-column staggered list of items for the category passed in the launching
 * intent, with ad views mixed in at fixed slot positions. Each page comes from CategoryLoader
 * through an OnCompleteCallback; scrolling to the end raises the page index and loads again. After
 * every batch, getItemAdPos marks new slot positions in two sparse maps, one for "ad requested"
 * and one for "ad inserted". ReqInsertAdTask requests ads for visible, unrequested slots.
 * CategoryADListener queues each returned view in mAdCacheList, and queued views are moved into
 * the shared item list at unfilled slots.
 */
package com.dalrira.magazine.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalrira.common.utils.ACache;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.OnLockscreenQKActivity;
import com.dalrira.magazine.keyguard.advert.AsyncHandler;
import com.dalrira.magazine.keyguard.advert.loader.AdvertListener;
import com.dalrira.magazine.keyguard.advert.loader.AdvertResponse;
import com.dalrira.magazine.keyguard.advert.loader.DirectAdvertLoader;
import com.dalrira.magazine.keyguard.advert.process.AgencyRequest;
import com.dalrira.magazine.network.config.ad.AdConfigCategoryHelper;
import com.dalrira.magazine.network.config.ad.entry.ItemAdEntry;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ICache by storing whole pages of Category lists in an ACache keyed by page, pretty
 * flag and type id.
 */
public class CategoryActivity extends OnLockscreenQKActivity implements ICache {

    private static final String TAG = "CategoryActivity";

    private RecyclerView mRecyclerView;

    private CategoryAdapter mAdapter;

    /**
     * Pretty flag from the intent; forced to 1 in handleIntent when it is 0 and the type id is 1.
     */
    private int mPretty;

    private int mTypeId;

    /**
     * One-based page that doLoad requests; reset to 1 by clearData and raised once per end-of-list
     * scroll.
     */
    private int mPageIndex = 1;

    private CategoryInfo mInfo;

    private CategoryLoader mLoader;

    private LinearLayout mLoadingLay;

    private TextView mLoadFreshView;

    private FrameLayout mNetWorkLay;

    /**
     * Disk cache named "Category", recreated by every initVariables call.
     */
    private ACache mACache;

    /**
     * Posted by loadCache and removed from mHandler in onDestroy.
     */
    private PostRunnable mRunnable;

    private AHandler mHandler = new AHandler(this);

    /**
     * The same list object is handed to CategoryAdapter, so insertAd can add ad beans to it
     * directly and then notify the adapter.
     */
    private List<CategoryBean> mCategoryList;

    /**
     * Ad beans that have arrived but have no slot yet, used first-in first-out: index 0 is always
     * taken and removed first.
     */
    private List<CategoryBean> mAdCacheList = new ArrayList<>();

    /**
     * UUIDs of delivered ads, handed to the advert loader for release in onDestroy.
     */
    private ArrayList<String> listUUid = new ArrayList<>();

    private DirectAdvertLoader mAdvertLoader;

    /**
     * Slot position to whether an ad was already requested for it, so each slot triggers at most
     * one request.
     */
    private SparseBooleanArray mAdPosReqMap = new SparseBooleanArray();

    /**
     * Slot position to whether an ad was already inserted there, so each slot is filled at most
     * once.
     */
    private SparseBooleanArray mAdPosInsertMap = new SparseBooleanArray();

    /**
     * Next position to mark as a slot; getItemAdPos moves it past the last slot it marked, and
     * initAdPos resets it from the config.
     */
    private int mAdBeginIndex = 1;

    /**
     * Number of items between two slots, so slots are step + 1 apart; stays 5 when no config
     * exists.
     */
    private int mAdStep = 5;

    private ItemAdEntry mItemAdEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_category);
        initVariables();
        findViewsById();
        initData();
        doLoad();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        NLog.d(TAG, "onNewIntent");
        // Rebuilds the loader and cache for the new intent's type before clearData resets the page
        // to 1, so the next doLoad asks the new category for its first page.
        initVariables();
        mAdapter.setCategoryInfo(mInfo);
        clearData();
        // Needed because getItemAdPos has advanced mAdBeginIndex past the old list's slots; this
        // re-reads the first slot and step from the config.
        initAdPos();
        doLoad();
    }

    private void clearData() {
        mPageIndex = 1;
        mAdPosInsertMap.clear();
        mAdPosReqMap.clear();
        mAdapter.clear();
        // Hides the emptied list behind the network layer until addData shows it again. Queued ads
        // in mAdCacheList are kept.
        mRecyclerView.setVisibility(View.GONE);
        mNetWorkLay.setVisibility(View.VISIBLE);
    }

    private void initVariables() {
        // Must run first: the loader below is built from mTypeId and mPretty, which handleIntent
        // sets.
        handleIntent();
        mACache = ACache.get(getApplicationContext(),"Category");

        mLoader = new CategoryLoader(getApplicationContext(), mTypeId,
                mPretty);

        mRunnable = new PostRunnable(this);
    }

    private void doLoad() {
        final OnCompleteCallback callback = new OnCompleteCallback(this);

        // Loads whatever page mPageIndex currently names, so callers set the index before calling.
        mLoader.requestPage(mPageIndex, callback);
    }

    Handler getHandler() {
        return mHandler;
    }

    private void loadCache() {
        // mHandler is assigned at construction and never cleared here, so this check only guards
        // against a null that this class never sets.
        if (mHandler == null) return;
        AsyncHandler.post(mRunnable);
    }

    private void handleIntent() {
        try {
            Intent i = getIntent();
            // 获取intent中的对象信息.
            mInfo = i.getParcelableExtra("category_info");
            // Without info the method returns early, so mPretty and mTypeId keep their earlier
            // values (0 on a fresh activity).
            if (mInfo == null) {
                NLog.w(TAG, "CategoryInfo is null!");
                return;
            }

            mPretty = mInfo.getPretty();
            mTypeId = mInfo.getTypeId();

            // Example: pretty 0 with typeId 1 becomes pretty 1, and the report below then sends
            // type_id "-1".
            if (mPretty == 0) {
                if (mTypeId == 1) {
                    mPretty = 1;
                }
            }

            Log.d(TAG, "pretty = " + mPretty + ",typeId = " + mTypeId);

            if (!TextUtils.isEmpty(mInfo.getTitle())) {
                setActionBarTitle(mInfo.getTitle());
            }

            if (getBackIcon() != null) {
                getBackIcon().setImageResource(R.drawable.msgtext_icon_back);
            }
            EventReporter.report(this,
                    new Event.Builder("show_typepage").addAttrs("type_id",
                            mPretty == 1 ? "-1" : String.valueOf(mTypeId)).build());
        } catch (Exception e) {
            // Any failure while reading the intent or setting the title is only printed; onCreate
            // carries on with whatever fields were already set.
            e.printStackTrace();
        }
    }

    private void findViewsById() {
        mNetWorkLay = (FrameLayout) findViewById(R.id.network_lay);
        mLoadingLay = (LinearLayout) findViewById(R.id.loading_lay);
        mLoadFreshView = (TextView) findViewById(R.id.tv_refreshing);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        SGLayoutManager mLayoutManager = new SGLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.category_item_margin_half)));
        mRecyclerView.setHasFixedSize(true);
        // No item animator, so ad insertions through notifyItemInserted appear without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    private void initData() {
        mCategoryList = new ArrayList<>();
        mAdvertLoader = new DirectAdvertLoader(this, 0);
        mAdapter = new CategoryAdapter(this, mInfo, mCategoryList);
        // The adapter must be attached before initAdPos and doLoad, because addData and insertAd
        // notify it.
        mRecyclerView.setAdapter(mAdapter);
        initAdPos();
    }

    private void initAdPos() {
        mItemAdEntry = getAds(this);
        // Without config, the defaults stay in place (first slot 1, step 5) and reqCategoryAd
        // requests nothing.
        if (mItemAdEntry != null) {
            mAdBeginIndex = mItemAdEntry.getBeginIndex();
            mAdStep = mItemAdEntry.getStep();
        } else {
            NLog.d(TAG, "ad config is null");
        }
    }

    /**
     * Marks every slot from beginIndex up to end - 1 as not requested and not inserted. Example:
     * begin 1, step 5, end 12 marks 1 and 7, then stops at 13 and stores 13 as the next begin
     * index, so the next batch continues the same spacing.
     */
    private void getItemAdPos(final int beginIndex, final int step, int end) {
        int index = beginIndex;
        int count = end - 1;
        while (index <= count) {
            mAdPosReqMap.put(index, false);
            mAdPosInsertMap.put(index, false);
            index += step + 1;
            mAdBeginIndex = index;
        }
        Log.d(TAG ,"mAdPosMap = " + mAdPosReqMap);
    }

    ItemAdEntry getAds(Context context) {
        // May return null; initAdPos handles that case.
        return AdConfigCategoryHelper.getItemAd(context);
    }

    void setAdConfigEntry(ItemAdEntry itemAdEntry) {
        mItemAdEntry = itemAdEntry;
        // itemAdEntry must not be null, since its getters are called directly.
        mAdBeginIndex = itemAdEntry.getBeginIndex();
        mAdStep = itemAdEntry.getStep();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs on every scroll state change, idle or not, so slots that scroll into view get
            // their ads requested and filled.
            getAdRequestTime();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                GlideApp.with(getApplicationContext()).resumeRequests(); // 继续加载图片
                // When CategoryHelper.isFlingLast reports true, the footer row at position
                // mCategoryList.size() (just past the last item) is shown and the next page is
                // loaded.
                if (CategoryHelper.isFlingLast(recyclerView)) {
                    mAdapter.setShowFoot(true);
                    mAdapter.notifyItemChanged(mCategoryList.size());
                    mPageIndex++;
                    doLoad();
                }
            } else {
                GlideApp.with(getApplicationContext()).pauseRequests(); // 停止加载图片
            }
        }
    };

    public static boolean startCategory(Context context, int pretty, int typeId, String title,
                                        int from) {
        // Returns false without starting anything on low-RAM devices or when context is null, and
        // true once startActivity has been called.
        if (QKCommRunMode.getDefault().isLowRamDevice()) {
            NLog.d(TAG, "startCategory is lowRamDevice return");
            return false;
        }

        if (context == null) return false;
        Intent intent = new Intent();
        intent.setAction("com.dalrira.magazine.category");

        CategoryInfo info = new CategoryInfo();

        info.setPretty(pretty);
        info.setTypeId(typeId);
        info.setFrom(from);
        info.setTitle(title);
        // handleIntent reads this back under the same "category_info" key.
        intent.putExtra("category_info", info);

        // 如果不是Activity的Context，需要添加FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    void showToEnd() {
        // needn't show foot
    }

    void updateFootView() {

    }

    void addCacheItems(List<Category> data) {
        if (CollectionUtils.isEmpty(data)) {
            // A cache miss for the current page falls through to a loader request for that same
            // page.
            doLoad();
            return;
        }
        addData(data);
    }

    void addItems(List<Category> data) {
        addData(data);
    }

    private void addData(List<Category> data) {
        mNetWorkLay.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // An empty page means no more data: a toast is shown and the footer row is hidden again.
        if(CollectionUtils.isEmpty(data)){
            ToastUtil.show(getApplicationContext(), R.string.no_more_data);
            mAdapter.setShowFoot(false);
            mAdapter.notifyItemChanged(mCategoryList.size());
            return;
        }

        boolean isFirstRequest = false;
        if (CollectionUtils.isEmpty(mCategoryList)) {
            //第一次
            isFirstRequest = true;
            // An empty list before this batch marks the first load, which also drives the ad pass
            // below.
            mRecyclerView.scrollToPosition(0);
        }

        mAdapter.addAll(data);
        // Uses the list size after the batch is added, so slots cover exactly the items now
        // present.
        getItemAdPos(mAdBeginIndex, mAdStep, mCategoryList.size());
        if (isFirstRequest) {
            // On the first batch, every slot in the whole list is treated as visible, so each one
            // gets an ad request at once.
            getAdRequestTime(true);
        }
    }

    void showErrorView() {
        // runOnUiThread runs the update at once on the UI thread or posts it there from any other
        // thread.
        runOnUiThread(new UpdateViewRunnable(this));
    }

    void putToCache(List<Category> data) {
        putToCache(key(mPageIndex, mPretty, mTypeId), data);
    }

    @Override
    public void putToCache(String key, List<Category> data) {

        if (TextUtils.isEmpty(key) || CollectionUtils.isEmpty(data)
                || mACache == null){
            NLog.w(TAG, "putToCache:params error@");
            return;
        }

        // The cast requires data to be an ArrayList; any other List type throws ClassCastException
        // here.
        mACache.put(key, (ArrayList<Category>)data);
    }

    @Override
    public List<Category> getFromCache(String key) {

        // Returns null for an empty key or a missing cache; otherwise returns whatever ACache
        // holds under the key, cast without a check.
        if(TextUtils.isEmpty(key) || mACache == null){
            return null;
        }

        List<Category> data = (List<Category>) mACache.getAsObject(key);

        return data;
    }

    String key() {
        // Key for the current page, so it changes after each end-of-list scroll.
        return key(mPageIndex, mPretty, mTypeId);
    }

    /**
     * 使用 page pre typid 拼接为key
     *
     * @param page
     * @param pre
     * @param typeId
     * @return
     */
    private String key(int page, int pre, int typeId) {
        // The three values joined, so page 2, pretty 1 and typeId 4 give the key "2_1_4".
        return page + "_" + pre + "_" + typeId;
    }

    private void getAdRequestTime() {
        getAdRequestTime(false);
    }

    private void getAdRequestTime(boolean isFirstRequest) {
        // Posted to the RecyclerView's queue, so the task runs on the UI thread after the current
        // call returns and reads the visible range then.
        mRecyclerView.post(new ReqInsertAdTask(isFirstRequest));
    }

    private void insertAd(int adPos) {
        // Fills the slot only when an ad is queued and the slot is still empty. Inserting at adPos
        // shifts every later item down by one.
        if (!mAdCacheList.isEmpty()
                && mAdPosInsertMap.get(adPos) != true) {
            Log.d(TAG, "insertAd fill ad to list, adPos=" + adPos);
            Log.d(TAG, "insertAd ad pos insert map = " + mAdPosInsertMap);
            mAdPosInsertMap.put(adPos, true);
            mCategoryList.add(adPos, mAdCacheList.get(0));
            mAdCacheList.remove(0);
            mAdapter.notifyItemInserted(adPos);
            // An ad placed at the very top would otherwise sit above the visible area, so the list
            // is scrolled back to show it.
            if (adPos == 0) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    private void reqCategoryAd() {
        // Does nothing without ad config or after onDestroy has cleared the advert loader.
        if (mItemAdEntry == null || mAdvertLoader == null) {
            return;
        }
        final AgencyRequest request = new AgencyRequest.Builder().setPos(-1).
                setSdk(mItemAdEntry.getId()).
                setExtra("typepage_flow_ad").build();
        // Each request yields at most one queued ad through the listener, which holds this
        // activity only weakly.
        mAdvertLoader.load(request, new CategoryADListener(CategoryActivity.this));
    }

    /**
     * Runs on the UI thread. It only decides which slots need an ad. Every list change goes
     * through insertAd.
     */
    private class ReqInsertAdTask implements Runnable {
        private boolean first;

        ReqInsertAdTask(boolean first) {
            this.first = first;
        }

        @Override
        public void run() {
            // Nothing to do until getItemAdPos has marked at least one slot.
            if (mAdPosReqMap.size() <= 0) {
                return;
            }
            int firstVisiblePosition = CategoryHelper.getFirstVisiblePosition(mRecyclerView);
            int lastVisiblePosition = CategoryHelper.getLastVisiblePosition(mRecyclerView);
            if (first) {
                // on the first load the whole list counts as visible
                firstVisiblePosition = 0;
                lastVisiblePosition = mCategoryList.size() - 1;
            }
            // Example: slots 1 and 7 with positions 0 to 4 visible give one request for slot 1 and
            // one insert attempt there; slot 7 waits until it scrolls into view.
            for (int i = 0; i < mAdPosReqMap.size(); i++) {
                int adPos = mAdPosReqMap.keyAt(i);
                if (adPos >= firstVisiblePosition && adPos <= lastVisiblePosition) {
                    if (!mAdPosReqMap.get(adPos)) {
                        Log.d(TAG, "request ad adPos=" + adPos);
                        reqCategoryAd();
                        mAdPosReqMap.put(adPos, true);
                    }
                    // An insert is tried even when the request was made earlier, so an ad that
                    // arrived before its slot became visible is placed now.
                    final int finalPos = adPos;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertAd(finalPos);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdvertLoader != null) {
            // Releases every delivered ad by UUID before stopping the loader; the loader is then
            // nulled so later reqCategoryAd calls do nothing.
            mAdvertLoader.release(listUUid);
            mAdvertLoader.stop();
            listUUid.clear();
        }
        mAdvertLoader = null;

        // Cancels the page loader so its callback does no more loading for this screen.
        if (mLoader != null) mLoader.cancel();

        if (mHandler != null) mHandler.removeCallbacks(mRunnable);

        // Clears Glide's in-memory image cache when the screen goes away, as onLowMemory does
        // under memory pressure.
        GlideApp.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideApp.get(getApplicationContext()).clearMemory();
    }

    static class UpdateViewRunnable implements Runnable {
        /**
         * Holds the activity weakly, so the posted task does not keep a destroyed screen alive.
         */
        private WeakReference<CategoryActivity> mReference;

        UpdateViewRunnable(CategoryActivity activity) {
            this.mReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mReference.get() == null) {
                return;
            }
            CategoryActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            // Error state: the network layer and refresh text are shown, while the loading row and
            // the list are hidden.
            activity.mNetWorkLay.setVisibility(View.VISIBLE);
            activity.mLoadFreshView.setVisibility(View.VISIBLE);
            activity.mLoadingLay.setVisibility(View.GONE);
            activity.mRecyclerView.setVisibility(View.GONE);
        }
    }

    static class CategoryADListener implements AdvertListener {
        private WeakReference<CategoryActivity> mReference;
        CategoryADListener(CategoryActivity activity) {
            mReference = new WeakReference<>(activity);
        }
        @Override
        public void onResponse(AdvertResponse response) {
            if(mReference == null) {
                return;
            }
            final CategoryActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            // Only a successful response with a view produces an ad; anything else is dropped
            // without a retry.
            if (response.isSuccessful() && response.getView() != null) {
                if (response.getAdvertInfo() != null) {
                    // The UUID is kept so onDestroy can release this ad.
                    activity.listUUid.add(response.getAdvertInfo().getAdInfoUuId());
                }
                Log.d(TAG, "req category ad = " + response.getView());
                final View adView = response.getView();
                final CategoryBean categoryBean = new CategoryBean();
                // Type 1002 marks the bean as an ad row holding a ready view instead of category
                // content.
                categoryBean.mType = 1002;
                categoryBean.mAdView = adView;
                activity.mAdCacheList.add(categoryBean);
                // The visible range is read when the response arrives, and the posted task below
                // uses that snapshot.
                final int firstVisiblePosition = CategoryHelper.getFirstVisiblePosition(activity.mRecyclerView);
                final int lastVisiblePosition = CategoryHelper.getLastVisiblePosition(activity.mRecyclerView);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int keyAdPos;
                        // Places at most one ad per response: the first unfilled slot in the
                        // snapshot range takes the oldest queued ad, then the loop stops, even if
                        // the queue turned out to be empty.
                        for (int i = 0; i < activity.mAdPosInsertMap.size(); i++) {
                            keyAdPos = activity.mAdPosInsertMap.keyAt(i);
                            if (keyAdPos >= firstVisiblePosition && keyAdPos <= lastVisiblePosition
                                    && activity.mAdPosInsertMap.get(keyAdPos) != true) {
                                Log.d(TAG, "fill ad to list, adPos= " + keyAdPos);
                                Log.d(TAG, "ad pos insert map = " + activity.mAdPosInsertMap);
                                if (!activity.mAdCacheList.isEmpty()) {
                                    activity.mAdPosInsertMap.put(keyAdPos, true);
                                    activity.mCategoryList.add(keyAdPos, activity.mAdCacheList.get(0));
                                    activity.mAdCacheList.remove(0);
                                    activity.mAdapter.notifyItemInserted(keyAdPos);
                                    if (keyAdPos == 0) {
                                        activity.mRecyclerView.scrollToPosition(0);
                                    }
                                }
                                break;
                            }

                        }
                    }
                });
            }
        }
    }

}
