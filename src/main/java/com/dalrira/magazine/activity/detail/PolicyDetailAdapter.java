/*
 * Shows a list of PolicyBean entries, each as an icon, title and detail text in
 * policy_item_layout.
 */
package com.dalrira.magazine.activity.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.PolicyBean;

import java.util.List;

/**
 * 政策详情列表适配器
 */

public class PolicyDetailAdapter extends RecyclerView.Adapter<PolicyDetailAdapter.ViewHolder> {
    private List<PolicyBean> mItemList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mTile;
        TextView mDetail;

        ViewHolder(@NonNull View view) {
            super(view);
            // Lookup errors are caught and printed, leaving the failed fields null.
            try {
                mIcon = view.findViewById(R.id.policy_icon);
                mTile = view.findViewById(R.id.policy_title);
                mDetail = view.findViewById(R.id.policy_detail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PolicyDetailAdapter(List<PolicyBean> itemList) {
        mItemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.policy_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty or null list, or a position past the end, leaves the holder as it was instead
        // of throwing.
        if (CollectionUtils.isEmpty(mItemList) || position >= mItemList.size()) {
            return;
        }

        // Each bean supplies a drawable resource id for the icon, plus its title and detail text.
        holder.mIcon.setImageResource(mItemList.get(position).getIconResourceId());
        holder.mTile.setText(mItemList.get(position).getTitle());
        holder.mDetail.setText(mItemList.get(position).getDetail());
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return mItemList == null ? 0 : mItemList.size();
    }
}
