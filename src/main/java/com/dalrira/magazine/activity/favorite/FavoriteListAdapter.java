/*
 * Backs a three-column grid of favourite screen images that has a selection mode. The checked
 * state lives on each ScreenImg, so selection survives rebinding and every count is computed by
 * scanning the list. A long press leaves normal mode by clearing all checks, checking the pressed
 * item and entering selection mode. In selection mode a tap toggles that item, and in normal mode
 * a tap asks the listener to open the detail view. Each change of mode or checks is reported to
 * the listener with the current selected count. setData applies a DiffUtil update and then leaves
 * selection mode.
 */
package com.dalrira.magazine.activity.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.image.ImageLoaderHelper;

import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.ViewHolder> {
    /**
     * When true, bound items show a checked or unchecked marker; when false, the marker is hidden.
     */
    private boolean isSelectedMode;
    @Nullable
    private List<ScreenImg> mFavoriteList;
    private Context mContext;
    private int mImageViewHeight;
    private int mImageViewWidth;
    private final String TAG = "FavoriteListAdapter";
    @Nullable
    private FavoriteListAdapterListener mListener;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        ImageView selectorView;

        ViewHolder(View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.item_favorite_bg_iv);
            selectorView = itemView.findViewById(R.id.item_favorite_selected_iv);

            // Reads the size fields of the enclosing adapter, which the constructor computed
            // before any holder is created.
            ViewGroup.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = mImageViewWidth;
            layoutParams.height = mImageViewHeight;

            imgView.setLayoutParams(layoutParams);
        }
    }

    FavoriteListAdapter(@NonNull Context mContext) {
        this.mContext = mContext;
        int[] screenWH = DensityUtil.getScreenWidthHeight(mContext);
        int screenWidth = screenWH[0];
        int screenHeight = screenWH[1];

        // Three columns, with two outer margins and two gaps between columns; for example a 1080
        // px screen with margin 30 and gap 15 gives (1080-60-30)/3 = 330. The height keeps the
        // screen's ratio: 1920/1080*330 = 586.67, truncated to 586.
        mImageViewWidth = (screenWidth
                - (int) mContext.getResources().getDimension(R.dimen.magz_collect_margin) * 2
                - (int) mContext.getResources().getDimension(R.dimen.magz_collect_gap) * 2) / 3;
        mImageViewHeight = (int) ((screenHeight * 1.0 / screenWidth) * mImageViewWidth);
    }

    /**
     * Leaving selection mode does not clear the checked flags on the items.
     */
    public void setData(@Nullable List<ScreenImg> favoriteList) {
        updateData(favoriteList);
        setSelectedMode(false);
    }

    private void updateData(@Nullable List<ScreenImg> favoriteList) {
        // The diff is computed while mFavoriteList still holds the old list, because the callback
        // compares the old reference with the new one.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new FavoriteListDiff(mFavoriteList, favoriteList));
        mFavoriteList = favoriteList;
        diffResult.dispatchUpdatesTo(this);
    }

    boolean isSelectedMode() {
        return isSelectedMode;
    }

    /**
     * A change of mode rebinds every item so markers are shown or hidden, then reports the new
     * mode to the listener.
     */
    void setSelectedMode(boolean selected) {
        //status is the same, do nothing.
        if (isSelectedMode == selected) {
            return;
        }

        Log.d(TAG, "setSelectMode selectMode:" + isSelectedMode);
        isSelectedMode = selected;
        notifyDataSetChanged();
        updateViews(isSelectedMode);
    }

    /**
     * Sets every item to the given state, rebinds and reports the count; when nothing is checked
     * afterwards, as after clearing, the bottom bar is also told to reset.
     */
    void selectAll(boolean isSelectAll) {
        if (mFavoriteList == null) {
            return;
        }

        for (ScreenImg screenImg : mFavoriteList) {
            if (screenImg.isChecked() != isSelectAll) {
                screenImg.setChecked(isSelectAll);
            }
        }

        notifyDataSetChanged();
        updateViews(isSelectedMode);
        if (!getSelectAllStatus()) {
            updateBottomBar(false);
        }
    }

    /**
     * Returns true as soon as any item is checked, so this means "any selected", not "all
     * selected".
     */
    private boolean getSelectAllStatus() {
        if (mFavoriteList == null) {
            return false;
        }

        for (ScreenImg screenImg : mFavoriteList) {
            if (screenImg.isChecked()) {
                return true;
            }
        }

        return false;
    }


    public void setListener(FavoriteListAdapterListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_favorite_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mFavoriteList == null) {
            return;
        }
        // Binds the passed position. Click and long click read the adapter position at press
        // time.
        ScreenImg screenImg = mFavoriteList.get(position);

        // Items with an empty local URL get no load call.
        if (!TextUtils.isEmpty(screenImg.getUrl_local())) {
            String localUrl = screenImg.getPrefixedUrl_local();
            ImageLoaderHelper.getInstance()
                    .loadImage(mContext, holder.imgView, localUrl, mImageViewWidth, mImageViewHeight, null);
        }

        if (isSelectedMode) {
            holder.selectorView.setVisibility(View.VISIBLE);
            if (!screenImg.isChecked()) {
                holder.selectorView.setBackground(mContext.getDrawable(R.drawable.btn_unselected_holo_light));
            } else {
                holder.selectorView.setBackground(mContext.getDrawable(R.drawable.btn_selected_holo_light));
            }

        } else {
            holder.selectorView.setVisibility(View.GONE);
        }

        // The item is captured at bind time, while the position is read when the click happens and
        // can be NO_POSITION during a removal.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder, screenImg, holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(screenImg, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFavoriteList == null ? 0 : mFavoriteList.size();
    }

    private void updateViews(boolean isSelectedMode) {
        if (mListener != null) {
            mListener.updateViews(isSelectedMode, getSelectedCount());
        }
    }

    private void updateBottomBar(boolean isSelectAllStatus) {
        if (mListener != null) {
            mListener.updateBottomBar(isSelectAllStatus, getSelectedCount());
        }
    }


    int getSelectedCount() {
        if (mFavoriteList == null) {
            return 0;
        }

        int selectedCount = 0;
        for (ScreenImg img : mFavoriteList) {
            if (img.isChecked()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * In selection mode only the tapped holder's marker is changed, with no rebind; the count is
     * reported after each toggle, and the bottom bar is reset only once no item is checked.
     */
    private void onItemClick(ViewHolder holder, ScreenImg screenImg, int position) {
        Log.d(TAG, "containerView onClick");
        if (isSelectedMode) {
            boolean screenIsSelected = screenImg.isChecked();
            if (!screenIsSelected) {
                holder.selectorView.setBackground(mContext.getDrawable(R.drawable.btn_selected_holo_light));
            } else {
                holder.selectorView.setBackground(mContext.getDrawable(R.drawable.btn_unselected_holo_light));
            }

            screenImg.setChecked(!screenIsSelected);
            updateViews(isSelectedMode);
            if (!getSelectAllStatus()) {
                updateBottomBar(false);
            }

        } else if (mListener != null && position != RecyclerView.NO_POSITION) {
            mListener.startDetailActivity(position);
        }
    }

    /**
     * Works only in normal mode and for a position still in the list; selectAll(false) clears
     * earlier checks before the pressed item is checked, and setSelectedMode then rebinds.
     * Returning true consumes the long press.
     */
    private boolean onItemLongClick(ScreenImg screenImg, int position) {
        if (!isSelectedMode && mFavoriteList != null && position != RecyclerView.NO_POSITION
                && mFavoriteList.size() > position) {
            selectAll(false);
            screenImg.setChecked(true);
            mFavoriteList.set(position, screenImg);
            setSelectedMode(true);
            return true;
        }

        return false;
    }

    /**
     * Implemented by the host to refresh its toolbar and bottom bar and to open an item by
     * position.
     */
    interface FavoriteListAdapterListener {
        void updateViews(boolean isSelectedMode, int selectedCount);

        void updateBottomBar(boolean isAllSelected, int selectedCount);

        void startDetailActivity(int curPosition);
    }

}
