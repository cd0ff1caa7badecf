/*
 * Displays the user's collected magazine images in a grid, loaded from MagazineManager on a
 * background thread, and lets the user pick several of them to share or delete. Both onStart and
 * the delete-refresh broadcast call initData. Its worker thread posts a message to mHandler on the
 * main looper, which either shows the empty view or builds a new MagzCollectAdapter. The adapter
 * owns select mode and reads the checked flag stored on each ScreenImg. Every change of mode or
 * selection ends in onSelectedUpdate, which redraws the action-mode header and the bottom bar.
 * Sharing copies the checked files off the UI thread and keeps their Uris in mUris until the
 * chooser result deletes the copies.
 */
package com.dalrira.magazine.activity;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.view.QKActivity;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.image.ImageLoaderHelper;
import com.dalrira.magazine.widget.MagazineLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CollectGridActivity extends QKActivity {
    private static final String TAG = "CollectNewActivity";
    private static final int MSG_OBTAIN_SCREEN_IMAGA_WHAT = 1;
    private static final int MSG_OBTAIN_SCREEN_NONE_WHAT = 2;
    private static final int MSG_UPDATE_IMAGE_VIEW = 3;
    /**
     * Upper bound on checked images the share button accepts. Above it only a toast is shown and
     * nothing is copied or shared.
     */
    private static final int MAX_SHARE_NUM = 6;
    /**
     * Request code of the share chooser. onActivityResult matches it to know when the temporary
     * share copies can be deleted.
     */
    private static final short REQUEST_SHARE = 8;
    private Context mContext;
    private GridView mCollectGrid;
    private MagzCollectAdapter mMagzCollectAdapter;

    private LinearLayout mNoneCollectView;
    /**
     * Replaced by the list from MagazineManager on each non-empty load, and handed to the new
     * adapter as the same list object.
     */
    private List<ScreenImg> mScreenImgs = new ArrayList<>();

    private int mWidth;
    private int mHeight;
    /**
     * Grid cell size, computed once in onCreate from the screen metrics and applied to every cell
     * in getView.
     */
    private int mImageViewWidth;
    private int mImageViewHeight;
    /**
     * Decode size passed to the image loader. It is a third of the screen on Android Go and half
     * otherwise, independent of the cell size.
     */
    private int mShowImageViewWidth;
    private int mShowImageViewHeight;

    private View mTitleLayout;
    private TextView mTitleView;
    private View mBackView;
    private View mActionModeLayout;
    private TextView mActionModeStartText;
    private TextView mActionModeMiddleText;
    private TextView mActionModeEndText;

    private View mBottomBar;
    private View mShareButton;
    private View mDeleteButton;

    /**
     * Uris of the temporary share copies. The worker in shareSelected fills it, and
     * deleteTempShareFiles empties it after the chooser returns.
     */
    private ArrayList<Uri> mUris = new ArrayList<>();
    private static final String IMAGE_CACHE_DIR = "thumbs";

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features can no
        // longer be requested once content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE); // HIDE TITLE
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_collect_magazine);
        mContext = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // One third of the width left after two outer margins and two inner gaps. For example, a
        // 1080 px screen with a 16 px margin and an 8 px gap gives (1080 - 32 - 16) / 3 = 344 px
        // per cell.
        mImageViewWidth = (mWidth - (int) getResources().getDimension(
                R.dimen.magz_collect_margin) * 2
                - (int) getResources().getDimension(R.dimen.magz_collect_gap) * 2) / 3;
        // The ratio is taken as a double so the division is not truncated. For example, 1920 /
        // 1080 ≈ 1.78 makes a 344 px wide cell 611 px tall, matching the screen's proportions.
        double r = mHeight * 1.0 / mWidth;
        mImageViewHeight = (int) (r * mImageViewWidth);
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            mShowImageViewWidth = mWidth / 3;
            mShowImageViewHeight = mHeight / 3;
        } else {
            mShowImageViewWidth = mWidth / 2;
            mShowImageViewHeight = mHeight / 2;
        }

        init();
        // Registered for the whole life of the activity and unregistered in onDestroy, so a delete
        // made elsewhere reloads this grid.
        registerReceiver(freshFromDeletReceiver,
                new IntentFilter("FRESH_COLLECTED_FROM_DELETE"));
    }

    private void init() {
        initView();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.headline_back);
        mTitleView = mTitleLayout.findViewById(R.id.headline_backtitle);
        mBackView = mTitleLayout.findViewById(R.id.backicon);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleView.setText(R.string.activity_magazine_collect_title);

        mActionModeLayout = findViewById(R.id.headline_actionmode);
        mActionModeStartText = mActionModeLayout.findViewById(R.id.headline_actionmode_start);
        mActionModeStartText.setText(android.R.string.cancel);
        // Cancel only leaves select mode. The checked flags on the images stay set until the next
        // long-click clears them.
        mActionModeStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMagzCollectAdapter != null) {
                    mMagzCollectAdapter.setSelectMode(false);
                }
            }
        });
        mActionModeMiddleText = mActionModeLayout.findViewById(R.id.headline_actionmode_middle);
        mActionModeEndText = mActionModeLayout.findViewById(R.id.headline_actionmode_end);

        mBottomBar = findViewById(R.id.bottom_bar);
        mShareButton = mBottomBar.findViewById(R.id.bottom_bar_share);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedCount = mMagzCollectAdapter != null
                        ? mMagzCollectAdapter.getSeletedCount()
                        : 0;
                // Between one and MAX_SHARE_NUM checked images, the button is made unclickable
                // before sharing starts. It is made clickable again by a failed copy,
                // onActivityResult or onDestroy.
                if (selectedCount > 0 && selectedCount <= MAX_SHARE_NUM) {
                    mShareButton.setClickable(false);
                    shareSelected();
                } else if (selectedCount > MAX_SHARE_NUM) {
                    Toast.makeText(mContext, String.format(mContext.getResources().
                            getQuantityString(R.plurals.max_share_limitation,
                                    MAX_SHARE_NUM, Integer.valueOf(MAX_SHARE_NUM))),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        mDeleteButton = mBottomBar.findViewById(R.id.bottom_bar_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedCount = mMagzCollectAdapter != null
                        ? mMagzCollectAdapter.getSeletedCount()
                        : 0;
                // Deletion always goes through the confirmation dialog, and only when at least one
                // image is checked.
                if (selectedCount > 0) {
                    showDeleteDialog(selectedCount);
                }
            }
        });

        mNoneCollectView = findViewById(R.id.none_collect_view);
        mCollectGrid = findViewById(R.id.collect_grid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here, rather than in onCreate, reloads the list each time the activity becomes
        // visible again, for example after returning from CollectDetailActivity.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(freshFromDeletReceiver);
        // Resets the share button in case the activity is destroyed while a share is still
        // pending.
        mShareButton.setClickable(true);
        Log.v(TAG, "onDestroy ");
        super.onDestroy();
    }

    private void initData() {
        // Each call starts a new thread. The result reaches the UI only through mHandler, so no
        // view is touched from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MagazineManager manager = MagazineManager.getInstance(mContext);
                List<ScreenImg> mList = manager.getCollectImgs();
                Message message = mHandler.obtainMessage();
                // A null and an empty list are treated alike and lead to the empty view instead of
                // an adapter.
                if ((mList == null) || (mList.size() == 0)) {
                    message.what = MSG_OBTAIN_SCREEN_NONE_WHAT;
                } else {
                    message.obj = mList;
                    message.what = MSG_OBTAIN_SCREEN_IMAGA_WHAT;
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Bound to the main looper, so the view updates in handleMessage run on the UI thread
     * whichever thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_OBTAIN_SCREEN_NONE_WHAT:
                updateCollectView(true);
                break;
            case MSG_OBTAIN_SCREEN_IMAGA_WHAT:
                updateCollectView(false);
                mScreenImgs = (List<ScreenImg>) msg.obj;
                // A fresh adapter per load starts with select mode off. onSelectedUpdate then
                // brings the header and bottom bar in line with that state.
                mMagzCollectAdapter = new MagzCollectAdapter(mContext, mScreenImgs);
                mCollectGrid.setAdapter(mMagzCollectAdapter);
                mMagzCollectAdapter.onSelectedUpdate();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Reacts only to the action it was registered for and reloads the list through initData.
     */
    private BroadcastReceiver freshFromDeletReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null)
                    && ("FRESH_COLLECTED_FROM_DELETE".equals(intent.getAction()))) {
                Log.d(TAG, "freshFromDeletReceiver action=" + intent.getAction());
                initData();
            }
        }
    };

    private void updateCollectView(boolean isNone) {
        mNoneCollectView.setVisibility(isNone ? View.VISIBLE : View.GONE);
        mCollectGrid.setVisibility(isNone ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds each ScreenImg to a cell and holds the select-mode flag. The selection itself lives in
     * each image's checked flag, so counts are recomputed from the list rather than stored.
     */
    public class MagzCollectAdapter extends BaseAdapter {
        private Context mContext;
        private List<ScreenImg> mScreenImgs = new ArrayList<>();
        private boolean mSelectMode;

        /**
         * View holder kept in the convertView's tag, so recycled cells skip the findViewById
         * lookups.
         */
        private class HoldView {
            ImageView imageView;
            ImageView selectorView;
            View containerView;
        }

        public MagzCollectAdapter(Context context, List<ScreenImg> dailyImages) {
            mContext = context;
            mScreenImgs = dailyImages;
        }

        /**
         * A call with the current mode returns at once. Otherwise every cell is rebound so
         * selectors appear or vanish, then the bars are refreshed.
         */
        public void setSelectMode(boolean selectMode){
            if(selectMode == mSelectMode){
                return;
            }
            Log.d(TAG, "setSelectMode selectMode:" + selectMode);
            mSelectMode = selectMode;
            notifyDataSetChanged();
            onSelectedUpdate();
        }

        public boolean isSelectMode(){
            return mSelectMode;
        }

        /**
         * Recounted by a full pass over the list on every call, so it is always in step with the
         * flags the click handlers change.
         */
        public int getSeletedCount(){
            int seletedCount = 0;
            for(ScreenImg img:mScreenImgs){
                if(img.isChecked()){
                    seletedCount++;
                }
            }
            return seletedCount;
        }

        /**
         * Sets every flag to the requested value, then rebinds all cells and refreshes the header
         * count and the bottom bar.
         */
        public void selectAll(boolean select){
            for(ScreenImg img:mScreenImgs){
                if(img.isChecked() != select){
                    img.setChecked(select);
                }
            }
            notifyDataSetChanged();
            onSelectedUpdate();
        }

        @Override
        public int getCount() {
            return mScreenImgs.size();
        }

        @Override
        public ScreenImg getItem(int position) {
            // Returns null only when the list is empty. Otherwise the position is passed straight
            // to the list.
            if (mScreenImgs.size() > 0) {
                return mScreenImgs.get(position);
            } else {
                return null;
            }
        }

        /**
         * The single point that pushes the mode, selected count and total to the activity's header
         * and bottom bar.
         */
        public void onSelectedUpdate(){
            int selectedCount = getSeletedCount();
            updateActionBar(mSelectMode, selectedCount, getCount());
            updateBottomBar(mSelectMode, selectedCount);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable id, and every position reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.magz_collect_item, null);
                holdView = new HoldView();
                holdView.imageView = (ImageView) convertView.findViewById(R.id.magz_cover_img);
                holdView.selectorView = (ImageView) convertView.findViewById(
                        R.id.magz_img_selected);
                holdView.containerView = convertView.findViewById(R.id.magz_cover_container);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            // Cell size is reapplied on every bind, so recycled views always get the size computed
            // in onCreate.
            if (holdView != null && holdView.imageView != null) {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                rl.width = mImageViewWidth;
                rl.height = mImageViewHeight;
                holdView.imageView.setLayoutParams(rl);
            }

            final ScreenImg img = getItem(position);

            String imgUrl = img.getUrl_local();
            // The image is loaded only when the image has a local url. The loader is given the
            // prefixed form of that url.
            if (!TextUtils.isEmpty(imgUrl)) {
                String imgPath = img.getPrefixedUrl_local();
                ImageLoaderHelper.getInstance().loadImage(
                        CollectGridActivity.this,
                        holdView.imageView,
                        imgPath,mShowImageViewWidth, mShowImageViewHeight, null);
            }

            // Selector icons show only in select mode, and each one reflects the image's checked
            // flag.
            holdView.selectorView.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
            if (!img.isChecked()) {
                holdView.selectorView.setBackground(
                        mContext.getDrawable(R.drawable.btn_unselected_holo_light));
            } else {
                holdView.selectorView.setBackground(
                        mContext.getDrawable(R.drawable.btn_selected_holo_light));
            }

            // Copied into a final variable so the click listener can change this cell's selector
            // without rebinding the grid.
            final HoldView finalHolder = holdView;
            holdView.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap toggles the image's flag and its icon in place.
                    // Otherwise it opens the detail screen at this position.
                    if (mSelectMode) {

                        Log.d(TAG, "containerView onCLick");
                        if (!img.isChecked()) {
                            img.setChecked(true);
                            finalHolder.selectorView.setBackground(
                                    mContext.getDrawable(R.drawable.btn_selected_holo_light));
                        } else {
                            img.setChecked(false);
                            finalHolder.selectorView.setBackground(
                                    mContext.getDrawable(R.drawable.btn_unselected_holo_light));
                        }
                        onSelectedUpdate();
                    } else {
                        changePositionToView(position);
                    }
                }
            });

            // Long-click enters select mode with just this image checked. In select mode it
            // returns false and leaves the event unconsumed.
            holdView.containerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "containerView onLongClick mSelectMode:" + mSelectMode);
                    if(!mSelectMode) {
                        // Clearing first matters because leaving select mode keeps old checks.
                        // Without it, images from an earlier selection would come back checked.
                        selectAll(false);
                        img.setChecked(true);
                        setSelectMode(true);
                        return true;
                    }
                    return false;
                }
            });

            return convertView;
        }
    }
    /**
     * Attached to the header's end text by updateActionBar when fewer than all images are checked.
     */
    private View.OnClickListener mSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMagzCollectAdapter.selectAll(true);
        }
    };
    private View.OnClickListener mUnselectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMagzCollectAdapter.selectAll(false);
        }
    };
    /**
     * Only the grid position is passed. The detail screen receives no image data in this intent.
     */
    private void changePositionToView(int position) {
        Intent i = new Intent(CollectGridActivity.this, CollectDetailActivity.class);
        i.putExtra("key_enter_position", position);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // While in select mode, Back only leaves that mode. A second Back then closes the
        // activity.
        if((mMagzCollectAdapter != null) && (mMagzCollectAdapter.isSelectMode())){
            mMagzCollectAdapter.setSelectMode(false);
            return;
        }
        super.onBackPressed();
    }

    private void updateActionBar(boolean selectMode, int selectedCount, int totalCount){
        Log.d(TAG, "updateActionBar selectMode:" + selectMode
                + " selectedCount:" + selectedCount
                + " totalCount:" + totalCount);
        // Outside select mode the normal title shows. In select mode the action-mode header shows
        // the selected count.
        if (!selectMode) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mActionModeLayout.setVisibility(View.GONE);
        }else{
            mTitleLayout.setVisibility(View.GONE);
            mActionModeLayout.setVisibility(View.VISIBLE);
            String titleStr = getString(R.string.activity_magazine_collect_select_count,
                    selectedCount);
            mActionModeMiddleText.setText(titleStr);
            // The end button toggles between select-all and unselect-all. For example, 3 of 5
            // checked shows select-all, and 5 of 5 shows unselect-all.
            if(selectedCount < totalCount) {
                mActionModeEndText.setText(android.R.string.selectAll);
                mActionModeEndText.setOnClickListener(mSelectAllClickListener);
            }else{
                mActionModeEndText.setText(R.string.activity_magazine_collect_unselect_all);
                mActionModeEndText.setOnClickListener(mUnselectAllClickListener);
            }

            // Measured with unspecified specs to get the middle text's natural width before layout
            // runs.
            mActionModeMiddleText.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            // Caps the end text at the space right of the centered title plus 16 dp. For example,
            // on a 1080 px screen with a 300 px title and 48 px for 16 dp: 540 - 150 + 48 = 438
            // px.
            int endTextMaxWidth = (mWidth / 2) - mActionModeMiddleText.getMeasuredWidth() / 2
                    + DensityUtil.dip2px(mContext,16f);
            // A cap that is zero or negative is not applied, and the previous max width stays.
            if(endTextMaxWidth > 0){
                mActionModeEndText.setMaxWidth(endTextMaxWidth);
            }
        }
    }

    private void updateBottomBar(boolean selectMode, int selectedCount){
        Log.d(TAG, "updateBottomBar selectMode:" + selectMode);
        // The bar shows only in select mode. Delete is enabled only when at least one image is
        // checked.
        mBottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        mDeleteButton.setEnabled(selectedCount > 0 ? true:false);
    }

    private void showDeleteDialog(int count){
        View messageView = LayoutInflater.from(this).inflate(R.layout.messageview,null);
        TextView message = (TextView)messageView.findViewById(R.id.message_text);
        message.setText(getString(R.string.activity_magazine_collect_delete_seleted, count));
        new QKAlertDialog.Builder(this, 5)
                .setView(messageView)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mMagzCollectAdapter != null) {
                                    // Leaving select mode first does not clear the checked flags,
                                    // so deleteSelected still finds the images the user chose.
                                    mMagzCollectAdapter.setSelectMode(false);
                                    deleteSelected();
                                }
                            }
                        })
                .create().show();
    }

    /**
     * Removes an image from the collection through MagazineManager and clears its collection flag.
     * For magazine ids other than 38 whose type is not subscribed, it also removes the image
     * record and deletes the local file.
     */
    private void deleteFromCollect(ScreenImg img){
        MagazineManager.getInstance(mContext).collectImg(img.getImg_id(),
                "" + img.getMagazine_id(), "" + img.getDaily_id(), img.getUrl_local(), false);
        boolean deleteFile = false;
        img.setIs_collection(0);
        if (38 != img.getMagazine_id() && !MagazineManager.getInstance(mContext)
                .checkSubscribedByMagazineName(img.getType_id())) {
            MagazineManager.getInstance(mContext)
                    .deleteImage(img.getImg_id(), img.getTitle());
            new File(img.getUrl_local()).delete();
            deleteFile = true;

        }
        Log.d(TAG, "deleteFromCollect img_id:" + img.getImg_id()
                + " magazine_id:" + img.getMagazine_id()
                + " daily_id:" + img.getDaily_id()
                + " url_Lock:" + img.getUrl_local()
                + " title:" + img.getTitle()
                + " deleteFile:" + deleteFile);
    }

    /**
     * Runs on the UI thread from the dialog and deletes each checked image in list order. It then
     * reloads the grid and sends a refresh broadcast through ContextHelper.
     */
    private void deleteSelected(){
        for(int i = 0; i < mMagzCollectAdapter.getCount(); i++){
            ScreenImg img = mMagzCollectAdapter.getItem(i);
            if(img.isChecked()){
                deleteFromCollect(img);
            }
        }
        initData();
        Intent refreshIntent = new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
        ContextHelper.sendBroadcastAsUser(mContext, refreshIntent);
    }

    /**
     * Shows a loading dialog, then copies each checked image through FileUtil.saveBitmapToFile on
     * a pool thread. If any copy fails, it stops with no chooser and re-enables the button.
     * Otherwise it offers all copies in one multi-image chooser.
     */
    private void shareSelected(){
        final MagazineLoadingDialog loading = new MagazineLoadingDialog();
        loading.show(getFragmentManager(), "ShareLoadingDialog");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so Uris from an earlier share never reach this chooser.
                mUris.clear();
                for(int i = 0; i < mMagzCollectAdapter.getCount(); i++){
                    ScreenImg img = mMagzCollectAdapter.getItem(i);
                    if(img.isChecked()){
                        String imagePath = img.getUrl_local();
                        Log.v(TAG, "shareSelected url_local = " + imagePath);

                        // Images without a local path are skipped and do not abort the share.
                        if (TextUtils.isEmpty(imagePath)) continue;
                        File pictureFile;
                        pictureFile = FileUtil.saveBitmapToFile(mContext, imagePath);
                        if (pictureFile != null && pictureFile.exists()) {
                            Uri uri = Uri.fromFile(pictureFile);
                            if (uri != null) {
                                mUris.add(uri);
                            }
                        } else {
                            dismissLoading(loading);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mShareButton.setClickable(true);
                                }
                            });
                            return;
                        }
                    }
                }
                dismissLoading(loading);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
                intent.setType("image/*");
                // Lets the receiving app read the file Uris it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                String title = mContext.getResources().getString(R.string.share);
                // Started for a result so onActivityResult can delete the copies and re-enable the
                // share button.
                startActivityForResult(Intent.createChooser(intent, title), REQUEST_SHARE);
            }
        });
    }

    /**
     * Posted to the UI thread because the share worker calls it. A dialog that is no longer added
     * is left alone.
     */
    private void dismissLoading(final DialogFragment dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isAdded()) {
                    Utils.closeDialog(dialog);
                }
            }
        });
    }

    /**
     * Empties the list, then deletes the temporary share copies off the main thread.
     */
    private void deleteTempShareFiles() {
        // A copy is taken before clearing, so the worker deletes a fixed list while mUris is free
        // for the next share.
        final ArrayList<Uri> uris = new ArrayList<>(mUris);
        mUris.clear();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (uris.size() > 0) {
                    for (Uri uri : uris) {
                        if (uri != null) {
                            FileUtil.deleteShareUriAndFilePath(mContext, uri);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only the share chooser triggers cleanup of copies, but the share button is re-enabled
        // for every result.
        if (requestCode == REQUEST_SHARE) {
            Log.d(TAG, "onActivityResult resultCode=" + resultCode);
            deleteTempShareFiles();
        }
        mShareButton.setClickable(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
