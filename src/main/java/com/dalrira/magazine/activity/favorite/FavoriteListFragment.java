/*
 * Shows the user's collected images in a three-column grid and switches between a normal title bar
 * and a selection mode that has a count title and a share/delete bottom bar. onCreateView builds
 * the presenter, which registers itself through setPresenter, before the views are wired and the
 * refresh receiver is registered. onStart and the receiver both ask the presenter to reload, and
 * it answers through showListView or showEmptyView. The adapter reports selection changes through
 * its listener, which drives both bars. A delete is confirmed in a dialog, then the presenter
 * deletes and a refresh broadcast is sent. A share disables the share button and opens a chooser,
 * and when the chooser returns the temporary share files are cleared and the button is enabled
 * again.
 */
package com.dalrira.magazine.activity.favorite;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.CollectDetailActivity;
import com.dalrira.magazine.activity.base.BaseFragment;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.widget.MagazineLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends BaseFragment implements
        View.OnClickListener, IFavoriteListContract.View {
    private final String TAG = FavoriteListFragment.class.getSimpleName();
    /**
     * Upper limit on images shared at once; with 7 selected, onClickShare shows a toast instead of
     * sharing.
     */
    private static final int MAX_SHARE_NUM = 6;

    /**
     * Matched in onActivityResult to recognise the return from the share chooser.
     */
    private static final short REQUEST_CODE_SHARE = 8;
    private View mBottomBar;
    private View mShareButton;
    private View mDeleteButton;
    private TextView mActionModeMiddleText;
    private TextView mActionModeEndText;
    private View mTitleLayout;
    private View mActionModeLayout;
    /**
     * Set only when the host is a FavoriteListActivity, so it stays null under any other host and
     * every use is guarded.
     */
    @Nullable
    private FavoriteListActivity mActivity;
    private IFavoriteListContract.Presenter mPresenter;
    private FavoriteListAdapter mAdapter;
    private LinearLayout mNoneCollectView;
    private RecyclerView mRecyclerView;
    private QKAlertDialog mQKAlertDialog;

    /**
     * Recomputed in updateActionBar: true while fewer than all items are selected. It picks the
     * end text's label and is the flag that onClickSelectAll passes to the adapter.
     */
    private boolean isCanSelectedAll;
    /**
     * The loading dialog shown while share URIs are built; kept so that dismissShareDialog can
     * close it.
     */
    private DialogFragment mShareDialog;

    public static FavoriteListFragment newInstance() {
        return new FavoriteListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FavoriteListActivity) {
            mActivity = (FavoriteListActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_list_layout,
                container, false);
        // the presenter registers itself with this view
        new FavoriteListPresenter(this);
        initView(rootView);
        // Depends on mActivity, which onAttach sets before onCreateView runs; with no host
        // activity nothing is registered.
        registerReceiver();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reloads the list when a "FRESH_COLLECTED_FROM_DELETE" broadcast arrives. It is registered on
     * the host activity in registerReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver mFavoriteDeleteDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "FRESH_COLLECTED_FROM_DELETE"
                    .equals(intent.getAction())) {
                Log.d(TAG, "freshFromDeletReceiver action=" + intent
                        .getAction());
                mPresenter.requestData();
            }

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, so changes made in CollectDetailActivity appear
        // on return.
        mPresenter.requestData();
    }

    @Override
    public void setPresenter(IFavoriteListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public Context getViewContext() {
        // Returns the application context, or null before attach or under a host that is not a
        // FavoriteListActivity; deleteFromCollect in the presenter checks for that null.
        return mActivity == null ? null : mActivity.getApplicationContext();
    }

    @Override
    public void showListView(List<ScreenImg> imgList) {
        // The grid is made visible before the adapter receives the data.
        updateListView(true);
        mAdapter.setData(imgList);
    }

    @Override
    public void showEmptyView() {
        updateListView(false);
    }

    @Override
    public void showDeleteDialog(int numSelected) {
        // Without a host activity there is nothing to inflate the dialog against, so no dialog is
        // shown.
        if (mActivity == null) {
            return;
        }
        View alertView = LayoutInflater.from(mActivity).inflate(R.layout
                .messageview, null);
        TextView messageView = (TextView) alertView.findViewById(R.id
                .message_text);
        messageView.setText(getString(R.string
                .activity_magazine_collect_delete_seleted, numSelected));
        // Closes an earlier confirmation so that only one is ever open.
        if (mQKAlertDialog != null) {
            Utils.closeDialog(mQKAlertDialog);
        }
        mQKAlertDialog = new QKAlertDialog.Builder(mActivity,
                5).setView(alertView)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                onDeleteImage();
                            }
                        }).create();
        mQKAlertDialog.show();
    }

    @Override
    public void showShareDialog() {
        // A new dialog is created on each share, and the field keeps the latest one for dismissal.
        mShareDialog = new MagazineLoadingDialog();
        mShareDialog.show(getChildFragmentManager(), "ShareLoadingDialog");
    }

    @Override
    public void dismissShareDialog() {
        // The presenter reaches this from its worker thread (share calls view.share), so the close
        // is posted to the UI thread. The isAdded check skips a dialog that was never shown or is
        // already removed.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mShareDialog != null && mShareDialog.isAdded()) {
                        Utils.closeDialog(mShareDialog);
                    }
                }
            });
        }
    }

    @Override
    public void share(ArrayList<Uri> uriList) {
        // Runs on the presenter's worker thread once the URIs are built; the loading dialog is
        // closed first.
        dismissShareDialog();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        shareIntent.setType("image/*");
        // Lets the app that receives the share read the content URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.share)), REQUEST_CODE_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The temporary share files are deleted whatever resultCode the chooser returns.
        if (requestCode == REQUEST_CODE_SHARE) {
            Log.d(TAG, "onActivityResult resultCode=" + resultCode);
            mPresenter.clearShareFiles();
        }
        // Re-enables the share button that onClickShare disabled; this runs for every request
        // code.
        mShareButton.setClickable(true);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the delete confirmation from outliving the visible fragment.
        if (mQKAlertDialog != null) {
            Utils.closeDialog(mQKAlertDialog);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity that registerReceiver used.
        if (mActivity != null) {
            mActivity.unregisterReceiver(mFavoriteDeleteDataReceiver);
        }
        dismissShareDialog();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode and consumes the event; only outside selection mode
        // does it fall through.
        if (mAdapter.isSelectedMode()) {
            mAdapter.setSelectedMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void finish() {
        // The close arrow hands off to the activity's own back handling.
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    /**
     * Looks up the title bar, the selection-mode bar, the bottom bar and the grid, and routes
     * every clickable part to onClick.
     */
    private void initView(View rootView) {
        //title bar
        mTitleLayout = rootView.findViewById(R.id.headline_back);
        TextView titleTextView = (TextView) mTitleLayout.findViewById(R.id
                .headline_backtitle);
        titleTextView.setText(R.string.activity_magazine_collect_title);
        titleTextView.setTextColor(getResources().getColor(R.color
                .category_toolbar_title_color));

        ImageView backImageView = (ImageView) mTitleLayout.findViewById(R.id
                .backicon);
        backImageView.setImageResource(R.drawable.ic_toolbar_back);
        backImageView.setOnClickListener(this);

        //action mode bar
        mActionModeLayout = rootView.findViewById(R.id.headline_actionmode);
        TextView startText = (TextView) mActionModeLayout.findViewById(R
                .id.headline_actionmode_start);
        startText.setText(android.R.string.cancel);
        startText.setOnClickListener(this);

        mActionModeMiddleText = (TextView) mActionModeLayout
                .findViewById(R.id.headline_actionmode_middle);
        mActionModeEndText = (TextView) mActionModeLayout.findViewById(R.id
                .headline_actionmode_end);

        // The end text toggles between selecting all and unselecting all; see onClickSelectAll.
        mActionModeEndText.setOnClickListener(this);

        //bottom bar
        mBottomBar = rootView.findViewById(R.id.bottom_bar);
        mShareButton = mBottomBar.findViewById(R.id.bottom_bar_share);
        mShareButton.setOnClickListener(this);
        mDeleteButton = mBottomBar.findViewById(R.id.bottom_bar_delete);
        mDeleteButton.setOnClickListener(this);

        mNoneCollectView = (LinearLayout) rootView.findViewById(R.id
                .none_favorite_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id
                .favorite_list_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(rootView
                .getContext(),
                3));

        mAdapter = new FavoriteListAdapter(rootView.getContext());

        mRecyclerView.setAdapter(mAdapter);
        // A tap on an item opens the detail screen. updateViews refreshes both bars, while
        // updateBottomBar refreshes only the bottom bar.
        mAdapter.setListener(new FavoriteListAdapter.FavoriteListAdapterListener() {
            @Override
            public void startDetailActivity(int position) {
                showDetail(position);
            }

            @Override
            public void updateViews(boolean isSelectedMode, int
                    selectedCount) {
                updateViewState(isSelectedMode, selectedCount);
            }

            @Override
            public void updateBottomBar(boolean isSelectedMode, int
                    selectedCount) {
                updateeBottomViewState(isSelectedMode, selectedCount);
            }
        });

    }

    /**
     * Exactly one of the empty view and the grid is visible at any time.
     */
    private void updateListView(boolean isNotEmpty) {
        if (isNotEmpty) {
            mNoneCollectView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNoneCollectView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves selection mode, lets the presenter delete the checked images and reload, then tells
     * the lock view to refresh.
     */
    private void onDeleteImage() {
        mAdapter.setSelectedMode(false);
        mPresenter.deleteImages();
        sendRefreshLockViewBroadcast();
    }

    @SuppressLint("MissingPermission")
    private void sendRefreshLockViewBroadcast() {
        if (mActivity != null) {
            Intent intent = new Intent(
                    "com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW");
            // The intent action asks the lock view to refresh, because the deleted images may
            // still appear there.
            ContextHelper.sendBroadcastAsUser(mActivity, intent);
        }
    }

    private void registerReceiver() {
        if (mActivity != null) {
            IntentFilter intentFilter = new IntentFilter("FRESH_COLLECTED_FROM_DELETE");
            mActivity.registerReceiver(mFavoriteDeleteDataReceiver, intentFilter);
        }
    }

    private void showDetail(int position) {
        // The adapter position is passed as "key_enter_position" so the detail screen opens at the
        // tapped image.
        Intent intent = new Intent(getViewContext(), CollectDetailActivity
                .class);
        intent.putExtra("key_enter_position", position);
        startActivity(intent);
    }

    private void updateViewState(boolean isSelectedMode, int selectCount) {
        // The total comes from the adapter so the action bar can decide between "select all" and
        // "unselect all".
        updateActionBar(isSelectedMode, selectCount, mAdapter.getItemCount());
        updateBottomBar(isSelectedMode, selectCount);
    }

    private void updateeBottomViewState(boolean isSelectedMode, int
            selectCount) {
        updateBottomBar(isSelectedMode, selectCount);
    }

    private void updateActionBar(boolean isSelectedMode, int selectCount, int totalCount) {
        Log.d(TAG, "updateActionBar selectMode:" + isSelectedMode + " selectedCount:" + selectCount
                + " totalCount:" + totalCount);
        if (!isSelectedMode) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mActionModeLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mActionModeLayout.setVisibility(View.VISIBLE);

            String title = getString(R.string
                    .activity_magazine_collect_select_count, selectCount);
            mActionModeMiddleText.setText(title);
            // With 2 of 5 selected the flag is true and the text reads select all; with 5 of 5 it
            // is false and the text offers unselect all.
            isCanSelectedAll = selectCount < totalCount;
            mActionModeEndText.setText(isCanSelectedAll ? android.R.string
                    .selectAll
                    : R.string.activity_magazine_collect_unselect_all);
            if (mActivity == null) {
                return;
            }
            int screenWidth = DensityUtil.screenWidth(mActivity);
            // Measures the title with no constraints to get its natural width before layout has
            // happened.
            mActionModeMiddleText.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            // For example, on a 1080 px screen with a 300 px title, and if 16 dp is 48 px: 540 -
            // 150 + 48 = 438 px, which becomes the cap on the end text's width.
            int middleLeft = screenWidth / 2 - mActionModeMiddleText
                    .getMeasuredWidth() / 2 +
                    DensityUtil.dip2px(mActivity, 16.0F);
            // A result of zero or less is ignored, and the end text keeps its previous cap.
            if (middleLeft > 0) {
                mActionModeEndText.setMaxWidth(middleLeft);
            }
        }
    }

    private void updateBottomBar(boolean isSelectedMode, int selectCount) {
        Log.d(TAG, "updateBottomBar selectMode:" + isSelectedMode);
        // The bottom bar shows only in selection mode, and delete is disabled while nothing is
        // selected.
        mBottomBar.setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
        mDeleteButton.setEnabled(selectCount > 0);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.backicon:
                finish();
                break;
            case R.id.headline_actionmode_start:
                onClickCancel();
                break;
            case R.id.headline_actionmode_end:
                onClickSelectAll();
                break;
            case R.id.bottom_bar_share:
                onClickShare();
                break;
            case R.id.bottom_bar_delete:
                onClickDelete();
                break;
        }
    }


    private void onClickSelectAll() {
        // Passes the flag from the last action bar update: true while not everything is selected,
        // false once everything is.
        mAdapter.selectAll(isCanSelectedAll);
    }

    private void onClickDelete() {
        int selectedCount = mAdapter.getSelectedCount();
        // The confirmation opens only when at least one image is selected.
        if (selectedCount > 0) {
            showDeleteDialog(selectedCount);
        }
    }

    private void onClickCancel() {
        mAdapter.setSelectedMode(false);
    }

    private void onClickShare() {
        int selectedCount = mAdapter.getSelectedCount();
        // With 1 to 6 images selected, the button is disabled until onActivityResult runs, which
        // blocks repeated shares while the URIs are built. Above 6 a toast is shown, and with 0
        // nothing happens.
        if (selectedCount > 0 && selectedCount <= MAX_SHARE_NUM) {
            mShareButton.setClickable(false);
            mPresenter.share();
        } else if (selectedCount > MAX_SHARE_NUM) {
            Toast.makeText(getViewContext(),
                    getResources().getQuantityString(R.plurals
                                    .max_share_limitation, MAX_SHARE_NUM,
                            MAX_SHARE_NUM), Toast.LENGTH_LONG).show();
        }
    }
}
