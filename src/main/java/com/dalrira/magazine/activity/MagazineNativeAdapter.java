/*
 * Adapter for a list of native items. Each row shows the item's text and an image loaded with
 * Glide; once the image is ready, the view's height is resized to keep the image's aspect ratio at
 * the view's width. An item with an ad view has that view moved into the row's ad area. Touch-down
 * and touch-up coordinates on an ad area are kept in adapter-wide fields and passed with the bean
 * to the click listener. The load listener is told after each image success or failure, and update
 * swaps in a new list and redraws.
 */
package com.dalrira.magazine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.MagazineNativeBean;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.List;

public class MagazineNativeAdapter extends BaseAdapter {


    private static final String TAG = "MagazineNativeAdapter";
    private OnClickListener mOnClickListener;
    private OnLoadListener mOnLoadListener;
    /**
     * These four fields are shared by every row: they hold the last touch on any ad area, which
     * onClick reads.
     */
    private int downX = 0;
    private int downY = 0;
    private int upX = 0;
    private int upY = 0;

    interface OnLoadListener {
        void onLoad(boolean isLoaded);
    }


    interface OnClickListener {

        void onClick(@NonNull MagazineNativeBean bean, int downX, int downY, int upX, int upY);
    }

    private Context mContext;
    private List<MagazineNativeBean> mNativeBeanList;

    public MagazineNativeAdapter(Context context, List<MagazineNativeBean> list) {
        mContext = context;
        mNativeBeanList = list;
    }

    @Override
    public int getCount() {
        return mNativeBeanList.size();
    }

    @Override
    public MagazineNativeBean getItem(int position) {
        return mNativeBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;
        // A recycled row reuses its ViewHolder from the tag; only a new row is inflated and looked
        // up.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_native, null, false);
            viewHolder.content = rowView.findViewById(R.id.content);
            viewHolder.image = rowView.findViewById(R.id.image);
            viewHolder.adLayout = rowView.findViewById(R.id.ad_layout);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final MagazineNativeBean nativeBean = getItem(position);

        viewHolder.content.setText(nativeBean.native_content);


        final ViewHolder mHolder = viewHolder;
        GlideApp.with(mContext).load(nativeBean.native_url)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_load_error)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        NLog.d(TAG, nativeBean.native_url + " load failed");
                        // The load listener is called without a null check, so setOnLoadListener
                        // must run before rows are bound; a failure is also reported as true.
                        mOnLoadListener.onLoad(true);
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        int imgWidth = resource.getIntrinsicWidth();
                        int imgHeight = resource.getIntrinsicHeight();
                        int layoutWidth = mHolder.image.getWidth();
                        // scale the height to keep the image's aspect ratio at the view's width
                        int layoutHeight = (int) ((float) imgHeight * ((float) (layoutWidth * 0.1) / (float) (imgWidth * 0.1)));

                        ViewGroup.LayoutParams params = mHolder.image.getLayoutParams();
                        params.height = layoutHeight;
                        mHolder.image.setLayoutParams(params);

                        NLog.d(TAG, nativeBean.native_url + " load success");
                        mOnLoadListener.onLoad(true);
                        return false;
                    }
                })
                .into(viewHolder.image);

        // A recycled row may still hold the previous item's ad, so the area is cleared first.
        viewHolder.adLayout.removeAllViews();
        if (nativeBean.mAdView != null) {

            // A view can have only one parent and addView throws if one is already set, so the
            // ad's old parent is emptied before it is added here.
            ViewParent adParent = nativeBean.mAdView.getParent();
            if (adParent instanceof ViewGroup) {
                ((ViewGroup) adParent).removeAllViews();
            }

            viewHolder.adLayout.addView(nativeBean.mAdView);
            viewHolder.adLayout.setVisibility(View.VISIBLE);

            Log.d(TAG, viewHolder.adLayout.toString());
            Log.d(TAG, nativeBean.mAdView.toString());

            viewHolder.adLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = (int) event.getX();
                        upY = (int) event.getY();
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });

            viewHolder.adLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(nativeBean, downX, downY, upX, upY);
                    }
                }
            });
        } else {
            viewHolder.adLayout.setVisibility(View.GONE);
        }
        return rowView;
    }

    private class ViewHolder {

        private TextView content;
        private ImageView image;
        private LinearLayout adLayout;
    }

    /**
     * refresh data.
     *
     * @param list
     */
    public void update(List<MagazineNativeBean> list) {
        // A null list is ignored and the current list stays shown.
        if (list == null) {
            NLog.d(TAG, "data is null");
            return;
        }
        mNativeBeanList = list;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }
}
