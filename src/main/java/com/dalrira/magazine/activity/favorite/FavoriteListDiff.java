/*
 * Tells DiffUtil how two ScreenImg lists differ, and treats a null list as empty. Two items are
 * the same item when both their img_id and their local URL match. Their content counts as equal
 * when their checked flags match, so a change in checked state leads to a rebind.
 */
package com.dalrira.magazine.activity.favorite;

import androidx.recyclerview.widget.DiffUtil;

import com.dalrira.magazine.been.ScreenImg;

import java.util.List;
import java.util.Objects;

public class FavoriteListDiff extends DiffUtil.Callback {
    private List<ScreenImg> mOldData;
    private List<ScreenImg> mNewData;

    FavoriteListDiff(List<ScreenImg> oldData, List<ScreenImg> newData) {
        mOldData = oldData;
        mNewData = newData;
    }

    @Override
    public int getOldListSize() {
        return mOldData == null ? 0 : mOldData.size();
    }

    @Override
    public int getNewListSize() {
        return mNewData == null ? 0 : mNewData.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ScreenImg oldBean = null;
        ScreenImg newBean = null;

        // Positions outside a list leave the bean null, and the method then returns false instead
        // of throwing.
        if (mOldData != null && oldItemPosition < mOldData.size()) {
            oldBean = mOldData.get(oldItemPosition);
        }

        if (mNewData != null && newItemPosition < mNewData.size()) {
            newBean = mNewData.get(newItemPosition);

        }
        return oldBean != null
                && newBean != null
                && oldBean.getImg_id() == newBean.getImg_id()
                && Objects.equals(oldBean.getUrl_local(), newBean.getUrl_local());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs that areItemsTheSame accepted, so both lists and both
        // positions are valid here.
        return mOldData.get(oldItemPosition).isChecked() == mNewData.get(newItemPosition).isChecked();
    }

}
