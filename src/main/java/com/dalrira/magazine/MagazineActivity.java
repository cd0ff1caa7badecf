/*
 * Shows a full-screen pager of magazine images over the lock screen, and closes itself when the
 * screen turns off, the user unlocks, or a settings-click broadcast arrives. onCreate reads the
 * starting image from the launch intent, may show a static preview bitmap at once, starts a
 * background load of the image list and then builds the pager. The load and the pager setup meet
 * through mLoadOver and mInitOver, so whichever finishes second fills the adapter, jumps to the
 * starting image and swaps the preview for the pager. PagerListener starts a page's live image
 * only once scrolling is idle, and clears it on the page left behind.
 */
package com.dalrira.magazine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalrira.magazine.activity.MagzScanPagerAdapter;
import com.dalrira.magazine.activity.OnLockscreenActivity;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.widget.MagazinePreView;
import com.dalrira.magazine.widget.MagazineViewItem;
import com.dalrira.magazine.widget.MagazineViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the item dismissal callback so a page view can close the activity through the same
 * path the broadcasts use.
 */
public class MagazineActivity extends OnLockscreenActivity implements MagazineViewItem.AcitivtyDismissedListener {

    private static final String TAG = "Mgz_PagerActivity";
    private static final boolean DEBUG = true;
    private static final int MSG_UPDATE_MAGAZINE_ELEMENTS = 1;

    private Context mContext = this;
    private MagazineViewPager mMagazineListViewPager;
    private MagzScanPagerAdapter mMagzScanPagerAdapter;
    /**
     * Guards the one-time positioning in handleUpdateMagazineElemnts; later refresh broadcasts
     * only hand a new list to the adapter and keep the current page.
     */
    private boolean mIsfirstStart = true;
    private List<ScreenImg> mScreenImgs;
    private List<View> mMagazineViews;
    private MagazinePreView mPreview;
    //其实的显示的图片信息
    private int mImgId, mFirstImgId = -1, mIsCollect;
    private String mImgTitle, mFirstImgTitle = "", mUrlLocal, mImgContent, mMagazineName;

    /**
     * Set on the worker thread once a non-empty list is ready; paired with mInitOver so the first
     * update runs only when both data and pager exist.
     */
    private boolean mLoadOver = false;
    private boolean mInitOver = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsfirstStart = true;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Only this action carries start-image extras; any other launch opens at index 0.
                // A preview bundle, when present, overrides the plain img_id and img_title extras,
                // so the pager opens on the image the preview showed.
                if ("qiku.intent.action.MAGAZINE".equals(intent.getAction())) {
                    mFirstImgId = intent.getIntExtra("img_id", -1);
                    mFirstImgTitle = intent.getStringExtra("img_title");
                    Bundle bundle = intent.getBundleExtra("preview");
                    if (bundle != null) {
                        mImgId = bundle.getInt("img_id");
                        mImgTitle = bundle.getString("img_title");
                        mUrlLocal = bundle.getString("url_local");
                        mImgContent = bundle.getString("img_content");
                        mMagazineName = bundle.getString("magazine_name");
                        mIsCollect = bundle.getInt("is_collect");
                        mFirstImgId = mImgId;
                        mFirstImgTitle = mImgTitle;
                        if (DEBUG) Log.v(TAG, "onCreate bundle = " + bundle.toString());
                    }
                }
            } catch (Exception e) {
                if (DEBUG) Log.d(TAG, "onCreate: ", e);
                // Leaving here means no layout, adapter or receiver has been created, which is why
                // onDestroy checks the adapter before unregistering.
                finish();
                return;
            }
        }
        // Started before the layout exists, so the worker may finish first; its message is then
        // dropped and initMagzScanKeyguardViewPager performs the update itself.
        loadMagazineData();
        setContentView(R.layout.magazine_main_activity);
        mMagazineListViewPager = (MagazineViewPager) findViewById(R.id.keyguard_magazine_list);
        mMagazineListViewPager.setTouchable(false);
        mPreview = (MagazinePreView) findViewById(R.id.magzine_preview);

        // Runs before the pager setup so a decoded preview bitmap can cover the screen while the
        // list is still loading.
        loadPreView();

        // init ViewPager
        initMagzScanKeyguardViewPager(mMagazineListViewPager);

        registerBroadCastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The adapter is non-null only when onCreate reached the pager setup, and the receiver is
        // registered right after that, so the check keeps both in step.
        if (mMagzScanPagerAdapter != null) {
            unregisterBroadCastReceiver();
            mMagzScanPagerAdapter.freeResource();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Dismisses through the same lock-aware finish as the broadcasts, before the default back
        // handling.
        onDismissed();
        super.onBackPressed();
        if (DEBUG) Log.v(TAG, "onBackPressed");
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.v(TAG, "onReceive: " + intent);
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)
                    || "action.scan.magazine.click.setting".equals(action)
                    || Intent.ACTION_USER_PRESENT.equals(action)) {
                onDismissed();
            } else if("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW".equals(action)){
                loadMagazineData();
            }
        }
    };

    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("action.scan.magazine.click.setting");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadCastReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDismissed() {
        Log.d(TAG, "onDismissed");
        finishWhenLocked();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving before the pager is set up are ignored; the setup method picks up
            // the already loaded list.
            if (msg.what == MSG_UPDATE_MAGAZINE_ELEMENTS && mInitOver) {
                handleUpdateMagazineElemnts();
            }
        }
    };

    private void handleUpdateMagazineElemnts() {
        mMagzScanPagerAdapter.setMagazineList(mScreenImgs);
        if (mIsfirstStart) {
            mIsfirstStart = false;
            int firstIndex = 0;
            // With images whose ids are 5, 7 and 9, a start id of 7 whose title also matches
            // yields firstIndex 1; no match, an id of -1 or an empty title leaves index 0.
            if ((mFirstImgId != -1) && !TextUtils.isEmpty(mFirstImgTitle)) {
                for (int i = 0; i < mScreenImgs.size(); i++) {
                    if (mFirstImgId == mScreenImgs.get(i).getImg_id() && mFirstImgTitle.equals(mScreenImgs.get(i).getTitle())) {
                        firstIndex = i;
                        break;
                    }
                }
            }
            if (DEBUG)
                Log.d(TAG, "handleUpdateMagazineElemnts mFirstImgId = " + mFirstImgId + " mFirstImgTitle = " + mFirstImgTitle + " firstIndex = " + firstIndex);
            mMagazineListViewPager.setCurrentItem(firstIndex);

            // The pager takes over from any preview shown by loadPreView.
            mMagazineListViewPager.setVisibility(View.VISIBLE);
            mPreview.setVisibility(View.GONE);

            setViewPagerTipAnimation();
            // The tip animation starts 100 ms after the pager becomes visible; whether it may run
            // depends on the flag set just above.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMagazineListViewPager.startMGZTipsAnimation();
                }
            },100);
        }
    }

    private void initMagzScanKeyguardViewPager(MagazineViewPager viewPager) {
        mMagzScanPagerAdapter = new MagzScanPagerAdapter(mContext);
        // On Android Go the limit is 0, which ViewPager raises to its minimum of 1, keeping fewer
        // neighbouring pages alive than the 2 used elsewhere.
        if(QKCommRunMode.getDefault().isAndroidGo()){
            viewPager.setOffscreenPageLimit(0);
        }else{
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(mMagzScanPagerAdapter);
        viewPager.setOnPageChangeListener(new PagerListener());

        viewPager.setOnTipsAnimatorListener(new MagazineViewPager.TipsAnimatorListener() {

            @Override
            public void onAnimationEnd() {
                // When the tip animation finishes, the live image of the current page is started
                // 200 ms later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startVlifeDynamicView(mMagazineListViewPager.getCurrentItem());
                    }
                },200);
            }
        });

        mInitOver = true;
        // Second half of the handshake: if the worker already finished, its message was dropped by
        // the handler, so the update runs here.
        if(mLoadOver) {
            if (DEBUG)
                Log.d(TAG, "initMagzScanKeyguardViewPager over");
            handleUpdateMagazineElemnts();
        }
    }

    private void loadPreView() {
        // Nothing happens without a local path; a missing file hides the preview, while a file
        // that fails to decode leaves both views as they are.
        if (!TextUtils.isEmpty(mUrlLocal)) {
            File file = new File(mUrlLocal);
            if (file.exists()) {
                Bitmap bitmapCache = BitmapFactory.decodeFile(mUrlLocal);
                if (bitmapCache != null) {
                    mPreview.setMgzBitmap(bitmapCache);
                    mPreview.setTitle(mImgTitle);
                    mPreview.setContent(mImgContent);
                    mPreview.setMagazineName(mMagazineName);
                    mPreview.setIsCollect(mIsCollect);
                    mPreview.setVisibility(View.VISIBLE);
                    mMagazineListViewPager.setVisibility(View.INVISIBLE);
                }
            } else {
                mPreview.setVisibility(View.GONE);
            }
        }
    }

    private void setViewPagerTipAnimation() {
        // The tip animation is allowed only with two or more images; zero or one image, or no list
        // yet, disables it.
        if(mScreenImgs == null || mScreenImgs.size() <= 1){
            mMagazineListViewPager.setCanStartTipAnimation(false);
        }else{
            mMagazineListViewPager.setCanStartTipAnimation(true);
        }
    }

    /**
     * Runs on a pool thread and reports back to the main thread through mHandler.
     */
    private void loadMagazineData() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Empties the previous list before the reference is replaced by the manager's new
                // list.
                if (null != mScreenImgs) {
                    mScreenImgs.clear();
                }
                mScreenImgs = MagazineManager.getInstance(mContext).getScreenImgList();
                // On a null or empty result the manager is made to add its default images, and the
                // result of getDailyImg(-1) is appended to the list.
                if (mScreenImgs == null || mScreenImgs.size() == 0) {
                    if (DEBUG)
                        Log.v(TAG, "loadMagazineData have error");
                    MagazineManager.getInstance(mContext).addMagazineDefaultImagesForce();
                    if (mScreenImgs == null) {
                        mScreenImgs = new ArrayList<>();
                    }
                    mScreenImgs.addAll(MagazineManager.getInstance(mContext).getDailyImg(-1));
                }

                if (null != mScreenImgs && mScreenImgs.size() > 0) {
                    if (DEBUG)
                        Log.v(TAG, "loadMagazineData mScreenImgs size = " + mScreenImgs.size());
                    try {
                        // Orders images by magazine id, ascending; a failure is only logged and
                        // the unsorted list is still used.
                        Collections.sort(mScreenImgs, new Comparator() {
                            public int compare(Object _object1, Object _object2) {
                                Integer person1 =
                                        new Integer(((ScreenImg) _object1).getMagazine_id());
                                Integer person2 =
                                        new Integer(((ScreenImg) _object2).getMagazine_id());
                                return person1.compareTo(person2);
                            }
                        });
                    } catch (Exception e) {
                        if (DEBUG)
                            Log.d(TAG, "initMagazineData this is catched exception :" + e);
                    }
                    mLoadOver = true;
                    if(DEBUG)Log.d(TAG, "loadMagazineData over");
                    // Hands the update to the main thread, where the handler acts only if the
                    // pager is already initialised.
                    mHandler.sendEmptyMessage(MSG_UPDATE_MAGAZINE_ELEMENTS);
                } else {
                    if (DEBUG)
                        Log.v(TAG, "loadMagazineData mScreenImgs mScreenImgs is null or size <= 0, return");
                }
            }
        });
    }

    /**
     * Looks up the view for the position in the adapter; pages not currently held by the adapter
     * are skipped.
     */
    private void startVlifeDynamicView(int position){
        MagazineViewItem magazineView = mMagzScanPagerAdapter.getMagazineItemView(position);
        if(magazineView != null) {
            String loclUrl = magazineView.getUrl();
            String resourceType = magazineView.getResourceType();
            if (DEBUG)
                Log.d(TAG, "startDynamicView position:" + position + " resourceType:" + resourceType + " loclUrl:" + loclUrl);
            // Only pages of type "liveimg" receive their local url; other types stay static.
            if ("liveimg".equals(resourceType)) {
                magazineView.getmMgzView().setVlifeData(loclUrl);
            }
        }
    }

    /**
     * Tracks scroll state so a selected page's live image starts only once the pager stops moving.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
            private final static String TAG = "Mag_vlife_pager";
            private int mScrollState;
            private int mCurrentPosition;
            private boolean mShouldPlay;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if(DEBUG)
                Log.d(TAG, "onPageSelected position:" + position + " mCurrentPosition:" + mCurrentPosition + " mScrollState:" + mScrollState);
            // When the selection changes, the live image of the page just left is cleared by
            // passing null.
            int tmpPosition = mCurrentPosition;
            mCurrentPosition = position;
            if(tmpPosition != position){
                MagazineViewItem magazineTestView = mMagzScanPagerAdapter.getMagazineItemView(tmpPosition);
                if(magazineTestView != null) {
                    String loclUrl = magazineTestView.getUrl();
                    String resourceType = magazineTestView.getResourceType();
                    if (DEBUG)
                        Log.d(TAG, "onPageSelected " + "resourceType:" + " loclUrl:" + loclUrl);
                    if ("liveimg".equals(resourceType)) {
                        magazineTestView.getmMgzView().setVlifeData(null);
                    }
                }
            }
            // A swipe from page 0 to 1 selects page 1 while still settling, so playback is
            // deferred through mShouldPlay; a selection made while idle, such as setCurrentItem,
            // starts at once.
            if(mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mShouldPlay = false;
                startVlifeDynamicView(position);
            }else{
                mShouldPlay = true;
            }

            // Each selection reports a show for the newly selected page, whether or not it was
            // already current.
            MagazineViewItem magazineItemView = mMagzScanPagerAdapter.getMagazineItemView(position);
            if(magazineItemView != null){
                magazineItemView.logShow();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(DEBUG)Log.d(TAG, "onPageScrollStateChanged " + "state:" + state);
            mScrollState = state;
            // Completes a deferred start, using the pager's current item rather than the last
            // selected position.
            if(state == ViewPager.SCROLL_STATE_IDLE && mShouldPlay){
                mShouldPlay = false;
                startVlifeDynamicView(mMagazineListViewPager.getCurrentItem());
            }
        }
    }
}
