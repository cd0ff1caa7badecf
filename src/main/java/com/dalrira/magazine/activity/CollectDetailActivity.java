/*
 * Full-screen pager for browsing, sharing and deleting collected images. onCreate sets up the
 * window, records the screen size and runs init: initView wires the bars and buttons, then
 * initData attaches the adapter and loads the collected images on a worker pool before jumping to
 * the page passed in the intent. Tapping a page toggles the action and bottom bars through
 * switchMode. Delete asks for confirmation, un-collects the image, may remove its file and record,
 * and then refreshes the pager and broadcasts. Share copies the image into the media store and
 * opens a chooser; its result removes the temporary copies. A screen-off broadcast closes the
 * screen.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.utils.StyleUtil;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.image.ImageLoaderHelper;
import com.dalrira.magazine.widget.MagazineLoadingDialog;
import com.dalrira.magazine.widget.WallpaperMagazineView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectDetailActivity extends Activity implements View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "CollectActivity";
    private static final String IMAGE_CACHE_DIR = "images";
    public static final String KEY_ENTER_POSITION = "key_enter_position";
    public static final int INIT_lOAD_VIEW_NUMB = 3;

    private View mBottomBar;
    private View mActionBar;
    private TextView mTitleView;
    private View mShareButton;
    private View mDeleteButton;
    private View mBackView;
    private View mNoneCollectView;

    private Context mContext;
    private ViewPager mViewPager;

    private int mWidth, mHeight;

    /**
     * True while the action and bottom bars are showing. initView sets it true and then calls
     * switchMode, which hides the bars and flips it to false.
     */
    private boolean mScanMode;
    /**
     * Immersive flags last applied by makeFullScreen, restored when the navigation bar reappears.
     */
    private int mLastSystemUiVis;

    /**
     * Screen pixel size, used as the target size when the adapter loads each image.
     */
    private int mShowImageViewWidth;
    private int mShowImageViewHeight;
    /**
     * Starts empty so the adapter has a list before the database query returns, then is replaced
     * by the query result.
     */
    private List<ScreenImg> mScreenImgs = new ArrayList<ScreenImg>();
    /**
     * Page to show once data arrives; 0 unless the intent carries KEY_ENTER_POSITION.
     */
    private int mCurPosition;
    private CollectPagerAdapter mAdapter;
    /**
     * URIs of media-store copies made for sharing. Worker and UI threads both touch the list, so
     * each access locks on it.
     */
    private ArrayList<Uri> mUris = new ArrayList<Uri>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_collect_scan_magazine);
        StyleUtil.setNavigationBarStyle(this);
        mContext = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        mShowImageViewWidth = dm.widthPixels;
        mShowImageViewHeight = h;
        init();
        // The receiver is registered here and unregistered in onDestroy, so each created instance
        // balances the pair.
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(mShutdownReceiver, screenOffFilter);
    }

    private void init() {
        initView();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            makeFullScreen();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The XOR marks which flags changed. If the navigation bar was hidden and the new
        // visibility no longer hides it, the saved flags are reapplied, hiding it again; other
        // changes are ignored.
        final int diff = mLastSystemUiVis ^ visibility;
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            getWindow().getDecorView().setSystemUiVisibility(mLastSystemUiVis);
        }
    }

    /**
     * On Pie and later, reflection reads the short-edges cutout mode and stores it in the window
     * attributes so content can extend into a display cutout. A reflection failure is only
     * printed, and the attributes are still applied. The method then sets translucent navigation,
     * system-bar background drawing, sticky immersive flags and a fully transparent status bar.
     */
    private void makeFullScreen() {
        // Compute main window flags...
        Window w = getWindow();
        if (DeviceUtil.hasPieApi()) {
            final WindowManager.LayoutParams attrs = w.getAttributes();
            try {
                int mode = (Integer) ReflectUtils.reflect(WindowManager.LayoutParams.class).
                        field("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").get();
                ReflectUtils.reflect(attrs).field("layoutInDisplayCutoutMode", mode);
            } catch (Exception ne) {
                ne.printStackTrace();
            }
            w.setAttributes(attrs);
        }
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        mLastSystemUiVis = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // On API 23 and later one extra bit is masked out of the flags before they are applied.
        if (Build.VERSION.SDK_INT >= 23) {
            mLastSystemUiVis = mLastSystemUiVis & (~0x00002000);
        }
        w.setStatusBarColor(0x00000000);
        getWindow().getDecorView().setSystemUiVisibility(mLastSystemUiVis);
    }

    /**
     * Missing extras, or extras without the key, both leave the start position at 0.
     */
    private void getIntentDataAndRefresh() {
        int pos = 0;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            pos = bundle.getInt(KEY_ENTER_POSITION);
            Log.d(TAG, "getIntentDataAndRefresh position:"+pos);
        } else {
            Log.d(TAG, "getIntentDataAndRefresh extras is null");
        }

        mCurPosition = pos;
        getCollectImages();
    }

    /**
     * The query runs in the background. onSuccess swaps in the result, refreshes the adapter and
     * moves to mCurPosition without animation.
     */
    private void getCollectImages() {
        ThreadPoolUtil.execute(new ThreadPoolUtil.SimpleTask<List<ScreenImg>>() {
            @Override
            public List<ScreenImg> doInBackground() throws Throwable {
                return MagazineManager.getInstance(mContext).getCollectImgs();
            }

            @Override
            public void onSuccess(List<ScreenImg> result) {
                mScreenImgs = result;
                mAdapter.setMagazineList(mScreenImgs);
                mViewPager.setCurrentItem(mCurPosition, false);
            }
        });
    }

    /**
     * The adapter is attached before any data exists, so the pager first shows zero pages.
     * ViewPager raises limits below 1 to 1, so Android Go devices keep one neighbouring page on
     * each side and others keep two.
     */
    private void initData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mHeight = dm.heightPixels;
        mWidth = dm.widthPixels;
        Log.d(TAG," initDate mWidth="+mWidth+",mHeight="+mHeight);
        if (mAdapter == null) {
            mAdapter = new CollectPagerAdapter(this, mScreenImgs);
        }
        mViewPager.setAdapter(mAdapter);
        if (QKCommRunMode.getDefault().isAndroidGo()){
            mViewPager.setOffscreenPageLimit(0);
        }else{
            mViewPager.setOffscreenPageLimit(2);
        }
        getIntentDataAndRefresh();
    }

    /**
     * Each button disables itself on click to block repeated taps. The dialog, the share result,
     * or an empty share path turns it back on. The closing switchMode call starts the screen with
     * both bars hidden.
     */
    private void initView() {
        mNoneCollectView = findViewById(R.id.none_collect_view);
        mViewPager = (ViewPager) findViewById(R.id.view_scan);
        mActionBar = findViewById(R.id.actionbar);
        mTitleView = (TextView)mActionBar.findViewById(R.id.headline_backtitle);
        mTitleView.setText(R.string.collect_detail_title);
        mBackView = mActionBar.findViewById(R.id.backicon);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBottomBar = findViewById(R.id.bottom_bar);
        mShareButton = mBottomBar.findViewById(R.id.bottom_bar_share);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareButton.setClickable(false);
                shareSelected();
            }
        });

        mDeleteButton = mBottomBar.findViewById(R.id.bottom_bar_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteButton.setClickable(false);
                showDeleteDialog();
            }
        });

        mScanMode = true;
        switchMode();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver added in onCreate and re-enables both buttons.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mShutdownReceiver);
        mShareButton.setClickable(true);
        mDeleteButton.setClickable(true);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Toggles between the bare image, with bars hidden, fullscreen and light status icons, and the
     * chrome view, with bars visible and dark icons. It then flips mScanMode.
     */
    public void switchMode() {
        if (mScanMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // light status bar icons
            setDarkStatusIcon(false);
            mActionBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            mScanMode = false;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // dark status bar icons
            setDarkStatusIcon(true);
            mActionBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            mScanMode = true;
        }
    }

    /**
     * Reads the current flags and changes only the light-status-bar bit, so the other system UI
     * bits stay as they are; that bit being set gives dark icons.
     */
    private void setDarkStatusIcon(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * Every exit path, whether cancel, no or yes, re-enables the delete button. Only yes deletes
     * the current image and broadcasts so other screens can refresh their collected lists.
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.messageview, null);
        TextView textView = (TextView) view.findViewById(R.id.message_text);
        textView.setText(getString(R.string.collect_scan_delete));
        QKAlertDialog.Builder builder = new QKAlertDialog.Builder(this, 5);
        QKAlertDialog delete_dialog = builder.setView(view)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog){
                    mDeleteButton.setClickable(true);
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDeleteButton.setClickable(true);
                }
            })
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDeleteButton.setClickable(true);
                    deleteSelected();
                    Intent intent=new Intent("FRESH_COLLECTED_FROM_DELETE");
                    sendBroadcast(intent);
                }
            }).create();
        delete_dialog.show();
    }

    /**
     * Un-collects the image in the database and marks the object uncollected. The image record and
     * its local file are removed only when its type id is not 1 and no subscription matches that
     * type id. For example, type 3 with no matching subscription is removed, while type 1 is
     * always kept.
     */
    private void deleteFromCollect(ScreenImg img){
        MagazineManager.getInstance(mContext).collectImg(img.getImg_id(),"" + img.getMagazine_id(),"" + img.getDaily_id(), img.getUrl_local(), false);
        img.setIs_collection(0);
        if(img.getType_id() != 1
                && !MagazineManager.getInstance(mContext).checkSubscribedByMagazineName(img.getType_id())){
            MagazineManager.getInstance(mContext).deleteImage(img.getImg_id(),img.getTitle());
            new File(img.getUrl_local()).delete();
        }
    }
    /**
     * Uses the pager's current page as the index into mScreenImgs. After removal, the adapter
     * refresh rebuilds every page because getItemPosition returns POSITION_NONE. An empty list
     * swaps the pager for the placeholder view. Either way, the lock view is asked to refresh.
     */
    private void deleteSelected() {
        int position = mViewPager.getCurrentItem();
        // 更新数据库
        deleteFromCollect(mScreenImgs.get(position));

        mScreenImgs.remove(position);
        mAdapter.setMagazineList(mScreenImgs);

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
        ContextHelper.sendBroadcastAsUser(mContext, new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW"));
    }

    /**
     * Shows a loading dialog, then does the work on a worker thread. It clears the old URIs and
     * reads the current page's local path. An empty path just closes the dialog and re-enables the
     * share button. Otherwise it copies the image into the media store, remembers the URI for
     * later cleanup, and launches a chooser with request code 8. The read-permission flag lets the
     * receiving app open the URI.
     */
    private void shareSelected() {
        final MagazineLoadingDialog dialog = new MagazineLoadingDialog();
        dialog.show(getFragmentManager(), "ShareLoadingDialog");
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mUris) {
                    mUris.clear();
                }
                Uri uri = null;
                int position = mViewPager.getCurrentItem();
                String url = mScreenImgs.get(position).getUrl_local();

                Log.v(TAG,"shareSelected url_local = "+url);
                if(!TextUtils.isEmpty(url)){
                    uri = FileUtil.saveBitmapToMediaStore(mContext,url);
                    Log.d(TAG,"shareSelected uri="+uri);
                    synchronized (mUris) {
                        mUris.add(uri);
                    }
                    dismissLoading(dialog);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    String title = mContext.getResources().getString(R.string.share);
                    Intent chooser = Intent.createChooser(intent,title);
                    startActivityForResult(chooser, 8);
                } else {
                    dismissLoading(dialog);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mShareButton.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts to the UI thread and closes the dialog only while the fragment is still attached.
     */
    private void dismissLoading(final DialogFragment dialog) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isAdded()) {
                    Utils.closeDialog(dialog);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            Log.d(TAG,"onActivityResult resultCode="+resultCode);
            deleteTempShareFiles();
        }
        mShareButton.setClickable(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除所有临时分享文件
     */
    private void deleteTempShareFiles() {
        final List<Uri> uris;
        synchronized (mUris) {
            uris = new ArrayList<Uri>(mUris);
            mUris.clear();
        }
        ThreadPoolUtil.execute(new Runnable() {
            public void run() {
                // The list is copied and cleared before deleting the shared files, so a later
                // share starts empty.
                for (Uri uri : uris) {
                    if (uri != null) {
                        FileUtil.deleteShareUriAndFilePath(mContext, uri);
                    }
                }
            }
        });
    }

    /**
     * Any screen-off broadcast closes this screen.
     */
    private final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Holds a reference to the list it was given. setMagazineList swaps that reference and
     * notifies, and because getItemPosition returns POSITION_NONE every notify recreates all
     * pages.
     */
    public class CollectPagerAdapter extends PagerAdapter {
        private List<ScreenImg> mImgs;
        private CollectDetailActivity mContext;

        public CollectPagerAdapter(CollectDetailActivity context, List<ScreenImg> list) {
            this.mContext = context;
            this.mImgs = list;
        }

        public void setMagazineList(List<ScreenImg> list) {
            this.mImgs = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Because getCount equals the list size, the modulo leaves the position unchanged. The
         * view is inserted at index 0 of the container. An image is loaded from the prefixed local
         * path, sized to the screen, only when the raw local path is non-empty. Tapping the page
         * toggles the bars.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WallpaperMagazineView imageView = new WallpaperMagazineView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int pos = position % mImgs.size();
            container.addView(imageView, 0);

            String url = null;
            String local_url = null;
            if(mImgs.size() != 0) {
                url = mImgs.get(pos).getUrl_local();
                local_url = mImgs.get(pos).getPrefixedUrl_local();
            }

            if(!TextUtils.isEmpty(url)){
                ImageLoaderHelper.getInstance().loadImage(CollectDetailActivity.this, imageView, local_url, mShowImageViewWidth, mShowImageViewHeight, null);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.switchMode();
                }
            });

            return imageView;
        }

        /**
         * Removes the page view that instantiateItem returned as its key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }
    }
}
