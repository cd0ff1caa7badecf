/*
 * Backs the magazine subscription list, with one row per SSPbean category showing its cover, its
 * name and a subscribe toggle. mInitMap records each category's type_id and is_choose when a list
 * is set, and mCheckedMap is a working copy that the toggle updates. isChanged compares the two
 * maps. Unsubscribed type ids are collected in mRemoveMagazine until deleteUnSubscript deletes
 * those magazines on a pool thread and broadcasts a lock-view refresh. isExistChoose guards the
 * toggle: when exactly one category is subscribed, turning it off shows a dialog instead.
 */
package com.dalrira.magazine.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.category.CategoryActivity;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

public class MagzSubscriptAdapter extends BaseAdapter implements ListAdapter {

    private static final String TAG = "MagzSubscriptAdapter";
    /**
     * The constructor copies the caller's list, but setList stores the given list itself, so later
     * changes by the caller show up here.
     */
    private List<SSPbean> mSSBList;
    private SparseIntArray mInitMap;
    private SparseIntArray mCheckedMap;
    private float mBitmapW;
    private float mBitmapH;
    private Context mContext;
    private QKAlertDialog dialog;
    /**
     * Holds type ids as strings with no duplicates. An id is added on unsubscribe and removed on
     * resubscribe, so only categories still unsubscribed at delete time are removed.
     */
    private ArrayList<String> mRemoveMagazine;

    public MagzSubscriptAdapter(Context context, List<SSPbean> list) {
        this.mContext = context;
        mSSBList = new ArrayList<SSPbean>();
        if (list != null) {
            this.mSSBList.addAll(list);
            setInitMap(mSSBList);
        }
        mRemoveMagazine = new ArrayList<String>();
        mBitmapW = mContext.getResources().getDimension(R.dimen.gridview_item_width);
        mBitmapH = mContext.getResources().getDimension(R.dimen.gridview_item_height);
    }

    public List<SSPbean> getAll() {
        return mSSBList;
    }

    public void setList(List<SSPbean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        mSSBList = list;
        setInitMap(mSSBList);
        notifyDataSetChanged();
    }

    private void setInitMap(List<SSPbean> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Rebuilding the snapshot also resets mCheckedMap to an identical copy, so isChanged
        // returns false right after any setList.
        mInitMap = new SparseIntArray(list.size());
        for (SSPbean bean : list) {
            mInitMap.put(bean.getType_id(), bean.getIs_choose());
        }
        mCheckedMap = mInitMap.clone();
    }

    public boolean isChanged() {
        boolean isChanged = false;
        if (mInitMap == null || mInitMap.size() == 0) {
            return false;
        }

        if (mCheckedMap == null || mCheckedMap.size() == 0) {
            return false;
        }

        // After toggles only overwrite existing keys, both maps hold the same keys in the same
        // order, because SparseIntArray keeps keys sorted. Index-by-index comparison therefore
        // finds any flipped value. For example, init {3:1, 5:0} against checked {3:1, 5:1} differs
        // at index 1.
        int initSize = mInitMap.size();
        int checkedSize = mCheckedMap.size();
        if (initSize != checkedSize) {
            NLog.d(TAG, "init size: %d, checked size:%d", initSize, checkedSize);
            return true;
        }

        boolean isSame;
        for (int i = 0; i < initSize; i++) {
            isSame = (mInitMap.keyAt(i) == mCheckedMap.keyAt(i) &&
                    mInitMap.valueAt(i) == mCheckedMap.valueAt(i));
            if (!isSame) {
                NLog.d(TAG, "changed index:%d", i);
                return true;
            }
        }

        return isChanged;
    }

    static class ViewHolder {
        ImageView magzCover;
        ImageView subsButton;
        ImageView rightArrow;
        TextView title;
    }

    @Override
    public int getCount() {
        return mSSBList != null ? mSSBList.size() : 0;
    }

    @Override
    public SSPbean getItem(int position) {
        // An out-of-range position returns null instead of throwing, and getView treats null as
        // nothing to bind.
        if (position >= 0 && position < mSSBList.size()) {
            return mSSBList.get(position);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Rows are recycled: a new view is inflated only when none is given, and the ViewHolder
        // tag avoids repeated findViewById calls.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.magz_item, null);
            holder = new ViewHolder();
            holder.magzCover = (ImageView) view.findViewById(R.id.magz_cover_img);
            holder.title = (TextView) view.findViewById(R.id.magz_title);
            holder.subsButton = (ImageView) view.findViewById(R.id.subscribe_btn);
            holder.rightArrow = (ImageView) view.findViewById(R.id.magazine_subscribe_entry);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        if (mSSBList.size() == 0) {
            return view;
        }

        final SSPbean bean = getItem(position);
        if (bean == null) {
            return view;
        }

        // A non-null local url is the condition for loading the thumbnail url, scaled to the grid
        // item size. Otherwise any pending Glide load on this recycled image view is cleared
        // before the default icon is set, so an old request cannot overwrite it.
        if (bean.getUrl_local() != null) {
            GlideApp.with(mContext)
                    .load(bean.getThumb_url())
                    .placeholder(R.drawable.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.default_icon)
                    .override((int)mBitmapW, (int)mBitmapH)
                    .into(holder.magzCover);
        } else {
            Log.v(TAG, "the url and the thumb is null position = " + position);
            GlideApp.with(mContext).clear(holder.magzCover);
            holder.magzCover.setImageResource(R.drawable.default_icon);
        }
        holder.title.setText(bean.getType_name());

        // The subscription status is reported on every bind, so scrolling the same row into view
        // reports it again.
        if (bean.getIs_choose() == 0) {
            holder.subsButton.setImageResource(R.drawable.magazine_subscribe_unselect);
            ReportUtils.getInstance(mContext).onStatusEvent("subscribe", bean.getType_name(), 0);
        }else {
            holder.subsButton.setImageResource(R.drawable.magazine_subscribe_select);
            ReportUtils.getInstance(mContext).onStatusEvent("subscribe", bean.getType_name(), 1);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so row layout is the same on low-RAM
        // devices.
        holder.rightArrow.setVisibility(QKCommRunMode.getDefault().isLowRamDevice() ? View.INVISIBLE : View.VISIBLE);
        holder.subsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark holds the state before the click. It is passed to updateSubscriptionState
                // and then the bean is flipped: a subscribed bean with mark true becomes 0.
                boolean mark = (bean.getIs_choose() == 1);
                // the last subscribed category cannot be removed
                if (mark && isExistChoose()) {
                    // isExistChoose is true when exactly one category is subscribed, so with two
                    // subscribed the click goes through. With one subscribed, the dialog appears
                    // and nothing changes.
                    showDeleteDialog();
                    return;
                }

                MagazineManager.getInstance(mContext).updateSubscriptionState(bean.getType_id(),
                        bean.getType_name(), bean.getThumb_url(), mark);
                bean.setIs_choose(mark ? 0 : 1);
                // Updating mCheckedMap here is what makes isChanged report the toggle.
                mCheckedMap.put(bean.getType_id(), bean.getIs_choose());
                if (bean.getIs_choose() == 0) {
                    if (mRemoveMagazine != null && !mRemoveMagazine.contains(String.valueOf(bean.getType_id()))) {
                        mRemoveMagazine.add(String.valueOf(bean.getType_id()));
                    }
                    holder.subsButton.setImageResource(R.drawable.magazine_subscribe_unselect);
                    ReportUtils.getInstance(mContext).onEvent("magazine_unsubscribe", bean.getType_name(), 1);
                    ReportUtils.getInstance(mContext).onStatusEvent("subscribe", bean.getType_name(), 0);
                }else {
                    if (mRemoveMagazine != null && mRemoveMagazine.contains(String.valueOf(bean.getType_id()))) {
                        mRemoveMagazine.remove(String.valueOf(bean.getType_id()));
                    }
                    holder.subsButton.setImageResource(R.drawable.magazine_subscribe_select);
                    ReportUtils.getInstance(mContext).onEvent("subscribe", bean.getType_name(), 1);
                    ReportUtils.getInstance(mContext).onStatusEvent("subscribe", bean.getType_name(), 1);
                }
            }
        });

        holder.magzCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if it's daily magazine
                int typeOflist = (bean.getType_id() == 1) ? 1 : 0;
                CategoryActivity.startCategory(mContext, typeOflist, bean.getType_id(), bean.getType_name(), -1);
            }
        });
        return view;
    }

    /**
     * The dialog is built on the first call and reused afterwards. The message layout is inflated
     * again on each call, and its button dismisses the dialog.
     */
    private void showDeleteDialog() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.subscript_message_view, null);
        TextView mMessageText = (TextView) layout.findViewById(R.id.message_text);
        String mMessage = mContext.getString(R.string.sub_at_least_one);
        Button subscribeButton = (Button) layout.findViewById(R.id.subscribe_btn);

        mMessageText.setText(mMessage);

        if (dialog == null) {
            dialog = new QKAlertDialog.Builder(mContext, 5)
                    .setView(layout)
                    .create();
        }

        dialog.show();

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Work happens only if some category was unsubscribed. The ids are parsed back to ints and
     * each magazine is deleted on a pool thread, followed by a broadcast asking the lock view to
     * refresh. mRemoveMagazine is not cleared here.
     */
    public void deleteUnSubscript() {
        if (mRemoveMagazine != null && mRemoveMagazine.size() > 0) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "deleteUnSubscript mRemoveMagazine=" + mRemoveMagazine.toString());
                    for (int i = 0; i < mRemoveMagazine.size(); i++) {
                        MagazineManager.getInstance(mContext).deleteMagazine(
                                Integer.parseInt(mRemoveMagazine.get(i)));
                    }
                    ContextHelper.sendBroadcastAsUser(mContext, new Intent("com.levect.lockscreen.proa.ACTION_REFRESH_LOCK_VIEW"));
                }
            });
        }
    }

    /**
     * Counts the beans whose is_choose is 1 and returns true only when the count is exactly 1.
     * Zero or several subscriptions give false.
     */
    public boolean isExistChoose() {
        boolean isExistChoose = false;
        int count = 0;
        if (mSSBList != null && mSSBList.size() > 0) {
            for (int i = 0; i < mSSBList.size(); i++) {
                if (mSSBList.get(i).getIs_choose() == 1) {
                    count = count + 1;
                }
            }
        }
        if (count == 1) {
            isExistChoose = true;
        }
        Log.d(TAG, "订阅类别大小 count=" + count);
        return isExistChoose;
    }
}
