/*
 * Shows a full-screen, swipeable pager of collected images passed in through the launching intent,
 * and lets the user remove the current image from the collection or share it. onCreate builds an
 * image fetcher sized to the screen, then init finds the views and binds CollectPagerAdapter to
 * the same mScreenImgs list that deleteSelected later shrinks and rebinds. Tapping any page calls
 * switchMode, which toggles between full screen with the bars hidden and a window showing the
 * action bar and bottom bar. Sharing prepares the file on a pool thread and starts a chooser with
 * request code 8; onActivityResult then deletes the temporary share files and re-enables the share
 * button. A screen-off broadcast finishes the activity.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.MagazineScanBean;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.imagefetcher.ImageCache;
import com.dalrira.magazine.imagefetcher.QikuImageFetcher;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.widget.WallpaperMagazineView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own fetcher and list state; the inner adapter reads mImageFetcher directly, so the
 * fetcher must exist before init binds the adapter.
 */
public class MagzCollectScanActivity extends Activity {
    private static final String TAG = "CollectActivity";

    public static final String KEY_ENTER_SCAN_INFO = "key_enter_scan_info";

    /**
     * Replaced by the list from the intent bean when extras are present; otherwise it stays an
     * empty list. The adapter keeps a reference to this same list.
     */
    private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
    /**
     * Filled by shareSelected and emptied by deleteTempShareFiles; shareSelected clears it first,
     * so it holds at most the one URI of the latest share.
     */
    private ArrayList<Uri> mUris = new ArrayList<Uri>();
    private ViewPager mViewPager;
    private View mActionBar;
    private View mBackView;
    private TextView mTitleView;
    private View mBottomBar;
    private View mDeleteButton;
    private View mShareButton;
    private View mNoneCollectView;

    private int mCurPosition;
    private int mHeight, mWidth;
    /**
     * True while the action bar and bottom bar are visible, false in full-screen mode; switchMode
     * flips it after applying the matching layout.
     */
    private boolean mScanMode;

    private Context mContext;

    private CollectPagerAdapter mAdapter;

    private static final String IMAGE_CACHE_DIR = "images";
    public static final int INIT_lOAD_VIEW_NUMB = 3;
    private QikuImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collect_scan_magazine);
        mContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // The memory cache is given a quarter as its size fraction; the disk cache folder is
        // IMAGE_CACHE_DIR.
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new QikuImageFetcher(this, mScreenWidth, mScreenHeight);
        mImageFetcher.addImageCache(new ImageCache(cacheParams));
        mImageFetcher.setImageFadeIn(false);
        // Runs after the fetcher is created because binding the adapter can call instantiateItem,
        // which uses mImageFetcher.
        init();
        IntentFilter filter_screen_off = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, so the two calls stay paired over the
        // activity's lifetime.
        registerReceiver(mShutdownReceiver, filter_screen_off);
    }

    private void init() {
        initView();
        initData();
    }

    private void getIntentDataAndRefresh() {
        Intent intent = getIntent();
        // Without extras the list stays empty and mCurPosition stays 0. With extras, the bean
        // under KEY_ENTER_SCAN_INFO supplies both the list and the starting page.
        if (intent != null && intent.getExtras() != null) {
            MagazineScanBean mImages = (MagazineScanBean) intent.getExtras().getSerializable(KEY_ENTER_SCAN_INFO);
            mScreenImgs = mImages.getmScreenImgs();
            mCurPosition = mImages.getmCurPosition();
        }
    }

    private void initData() {
        getIntentDataAndRefresh();
        mHeight = getResources().getDisplayMetrics().heightPixels;
        mWidth = getResources().getDisplayMetrics().widthPixels;
        Log.d(TAG, " initDate mWidth=" + mWidth + ",mHeight=" + mHeight);
        // Created once; later calls reuse the adapter and only rebind it to the pager.
        if (mAdapter == null) {
            mAdapter = new CollectPagerAdapter(this, mScreenImgs);
        }
        mViewPager.setAdapter(mAdapter);
        // Passing false jumps straight to the starting page without a scroll animation.
        mViewPager.setCurrentItem(mCurPosition, false);
        // ViewPager raises any limit below 1 to 1, so Android Go devices keep one page on each
        // side. Other devices keep two, so up to five pages are alive at once.
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            mViewPager.setOffscreenPageLimit(0);
        } else {
            mViewPager.setOffscreenPageLimit(2);
        }
    }

    private void initView() {
        mNoneCollectView = findViewById(R.id.none_collect_view);
        mViewPager = (ViewPager) findViewById(R.id.view_scan);

        mActionBar = findViewById(R.id.actionbar);
        mTitleView = (TextView) mActionBar.findViewById(R.id.headline_backtitle);
        mTitleView.setText(R.string.collect_detail_title);
        mBackView = mActionBar.findViewById(R.id.backicon);
        mBackView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBottomBar = findViewById(R.id.bottom_bar);
        mShareButton = mBottomBar.findViewById(R.id.bottom_bar_share);
        mShareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled to ignore repeated taps while a share is in flight; onActivityResult
                // makes it clickable again.
                mShareButton.setClickable(false);
                shareSelected();
            }
        });
        mDeleteButton = mBottomBar.findViewById(R.id.bottom_bar_delete);
        mDeleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each way out of the dialog (cancel, no, yes) makes the button clickable again.
                mDeleteButton.setClickable(false);
                showDeleteDialog();
            }
        });

        // switchMode toggles, so starting from true it enters full screen, hides both bars and
        // leaves mScanMode false.
        mScanMode = true;
        switchMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which sets the flag back to false; the cache is flushed each time
        // the activity leaves the foreground.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mShutdownReceiver);
        mShareButton.setClickable(true);
        mDeleteButton.setClickable(true);
        super.onDestroy();
        // The cache is closed only after super.onDestroy, as the last step of teardown.
        mImageFetcher.closeCache();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each call flips the mode. In full screen the light-status-bar bit is cleared; with the bars
     * shown it is set.
     */
    public void switchMode() {
        if (mScanMode) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setDarkStatusIcon(false);
            mActionBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mScanMode = false;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setDarkStatusIcon(true);
            mActionBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mScanMode = true;
        }
    }

    /**
     * Only that single bit of the decor view's system UI flags is changed; all other visibility
     * flags are read back and kept.
     */
    private void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= 21) {
            View deCorview = getWindow().getDecorView();
            int flag = deCorview.getSystemUiVisibility();
            if (bDark) {
                flag |= 0x2000;//SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flag &= ~0x2000;//SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            deCorview.setSystemUiVisibility(flag);
        }
    }

    private void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.messageview, null);
        TextView messageText = (TextView) view.findViewById(R.id.message_text);
        String message = getString(R.string.collect_scan_delete);
        messageText.setText(message);

        // The message comes from a separately inflated view. Only the positive button deletes
        // anything.
        QKAlertDialog dialog = new QKAlertDialog.Builder(this, 5)
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        mDeleteButton.setClickable(true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mDeleteButton.setClickable(true);
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlaog, int which) {
                        mDeleteButton.setClickable(true);
                        deleteSelected();
                        // Sent after the list has already shrunk, so receivers see the deletion as
                        // done.
                        sendBroadcast(new Intent("FRESH_COLLECTED_FROM_DELETE"));
                    }
                }).create();
        dialog.show();

    }

    /**
     * Any screen-off event closes the viewer, whatever mode it is in.
     */
    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Calls collectImg with false and sets is_collection to 0 on the object. When type_id is not 1
     * and checkSubscribedByMagazineName returns false, the image record and its local file are
     * also deleted. For example, type_id 1 always keeps its file, while another type keeps it only
     * while that magazine is subscribed.
     */
    private void deleteFromCollect(ScreenImg img) {
        MagazineManager.getInstance(mContext).collectImg(img.getImg_id(), img.getMagazine_id()+""
                , img.getDaily_id()+"", img.getUrl_local(), false);
        img.setIs_collection(0);
        if(img.getType_id() != 1) {
           boolean is_choosed = MagazineManager.getInstance(mContext).checkSubscribedByMagazineName(img.getType_id());
            if (!is_choosed) {
                MagazineManager.getInstance(mContext).deleteImage(img.getImg_id(), img.getTitle());
                File file = new File(img.getUrl_local());
                file.delete();
            }
        }
    }

    private void deleteSelected() {
        // The pager index equals the list index, because getCount is the list size and
        // instantiateItem's pos % size leaves pos unchanged.
        int curPosition = mViewPager.getCurrentItem();
        ScreenImg img = mScreenImgs.get(curPosition);
        deleteFromCollect(img);
        // Uses the int overload, so the item is removed by index, not by equality.
        mScreenImgs.remove(curPosition);
        // Passes the same list object back. Its notifyDataSetChanged, together with POSITION_NONE,
        // rebuilds every page so the remaining items shift into place.
        mAdapter.setMagazineList(mScreenImgs);
        // Once the last image is removed, the empty-collection view replaces the pager and the
        // bottom bar.
        if (mScreenImgs.size() == 0) {
            mNoneCollectView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            if (!mScanMode) {
                mBottomBar.setVisibility(View.VISIBLE);
            }
            mNoneCollectView.setVisibility(View.GONE);
        }
        mContext.sendBroadcastAsUser(new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW"), UserHandle.OWNER);
    }

    private void shareSelected() {
        // The work runs on a pool thread, so preparing the file does not block the click handler.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                mUris.clear();
                int curPosition = mViewPager.getCurrentItem();
                ScreenImg img = mScreenImgs.get(curPosition);
                String url_local = img.getUrl_local();
                Log.v(TAG, "shareSelected url_local = " + url_local);
                if (!TextUtils.isEmpty(url_local)) {
                    // The local path goes to FileUtil.saveBitmapToFile, and the returned File
                    // becomes a file URI that is both shared and recorded for later deletion.
                    Uri uri = Uri.fromFile(FileUtil.saveBitmapToFile(url_local));
                    Log.d(TAG, "shareSelected uri=" + uri);
                    mUris.add(uri);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    // Lets the receiving app read the URI passed in EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String shareString = mContext.getResources().getString(R.string.share);
                    Intent chooserIntent = Intent.createChooser(intent, shareString);
                    // Request code 8 is the one onActivityResult checks before cleaning up.
                    MagzCollectScanActivity.this.startActivityForResult(chooserIntent, 8);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Temporary files are removed only for the share request, but the share button is
        // re-enabled for any result.
        if (requestCode == 8) {
            Log.d(TAG, "onActivityResult resultCode=" + resultCode);
            deleteTempShareFiles();
        }
        mShareButton.setClickable(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void deleteTempShareFiles() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Each recorded URI is handed to FileUtil for removal; the list is cleared
                // afterwards so a later share starts empty.
                for (Uri uri : mUris) {
                    if (uri != null) {
                        FileUtil.deleteShareUriAndFilePath(mContext, uri);
                    }
                }
                mUris.clear();
            }
        });
    }

    /**
     * An inner class so it can reach the outer fetcher. Each page is one WallpaperMagazineView,
     * used both as the page view and as its key object.
     */
    public class CollectPagerAdapter extends PagerAdapter {

        private List<ScreenImg> mImgs = new ArrayList<ScreenImg>();
        private MagzCollectScanActivity mContext;
        /**
         * Only the first page built is loaded synchronously, so the opening image shows without
         * waiting on a background load; every later page loads asynchronously.
         */
        private boolean mFirstLayout = true;

        public CollectPagerAdapter(MagzCollectScanActivity mContext, List<ScreenImg> screenImgs) {
            this.mContext = mContext;
            this.mImgs = screenImgs;
        }

        public void setMagazineList(List<ScreenImg> list) {
            mImgs = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
           return mImgs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every object as gone makes the pager destroy and recreate all pages on a
            // data change; removal shifts indices, so old pages can no longer be matched by
            // position.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pos) {

            WallpaperMagazineView v = new WallpaperMagazineView(mContext);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With 5 images and pos 4 this gives 4. The pager asks only for positions below
            // getCount, so the result equals pos.
            int position = pos % mImgs.size();
            String url_local = null;
            String resource_type = null;
            String prefixedUrl = null;
            // The view is attached before its image is set, so an empty path still leaves a
            // clickable, blank page.
            container.addView(v, 0);

            if(mImgs.size() != 0) {
                url_local = mImgs.get(position).getUrl_local();
                resource_type = mImgs.get(position).getResource_type();
                prefixedUrl = mImgs.get(position).getPrefixedUrl_local();
            }
            // The emptiness check uses url_local, but the load itself uses the prefixed form of
            // the path.
            if (!TextUtils.isEmpty(url_local)) {
                if (!mFirstLayout) {
                    mImageFetcher.loadImage(prefixedUrl, v.getWallpaperView());
                } else {
                    Bitmap mPreviewBitmap = mImageFetcher.loadImageSync(prefixedUrl);
                    if (mPreviewBitmap != null) {
                        v.getWallpaperView().setImageBitmap(mPreviewBitmap);
                    }
                    mFirstLayout = false;
                }
            }
            // Tapping any page toggles between full screen and the visible bars.
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.switchMode();
                }
            });
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the view itself as the page object.
            container.removeView((View)object);
        }
    }
}
