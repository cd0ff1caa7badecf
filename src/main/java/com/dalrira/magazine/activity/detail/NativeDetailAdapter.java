/*
 * Binds MagazineNativeBean rows to a header, footer or content-item layout, chosen by each bean's
 * item type. Ad views prepared elsewhere hang on beans as mAdView. On bind they are moved into the
 * row's ad container, after being detached from any earlier parent, since a view can have only one
 * parent. Touch coordinates from any row are kept in shared fields and sent with the bean to the
 * OnClickListener when an ad container is clicked. OnLoadListener hears about image loads and
 * footer ad placement. The footer's scroll image and bottom text are recorded for getScrollImage
 * and getBottomTv.
 */
package com.dalrira.magazine.activity.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalrira.magazine.R;
import com.dalrira.magazine.been.MagazineNativeBean;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.glide.ScaleHeightViewTarget;

import java.util.List;

/**
 * 内容详情适配器
 */

public class NativeDetailAdapter extends RecyclerView.Adapter<NativeDetailAdapter.ViewHolder> {
    private static final String TAG = "NativeDetailAdapter";
    /**
     * TYPE_HEADER and TYPE_FOOTER pick their own layouts; any other type, including plain bean
     * types, uses item_native.
     */
    private static final int TYPE_EMPTY = 4097;
    private static final int TYPE_HEADER = 4098;
    private static final int TYPE_FOOTER = 4099;
    private List<MagazineNativeBean> mNativeBeanList;
    private OnClickListener mOnClickListener;
    private OnLoadListener mOnLoadListener;
    private ImageView mScrollImage;
    private TextView mBottomTv;

    /**
     * Set once a footer ad view is found already attached elsewhere, and never cleared. From then
     * on, every footer bind moves the scroll image and bottom text into the ad container after the
     * ad.
     */
    private boolean isExistAd;

    /**
     * Last down and up coordinates of a touch on any row, shared by all rows and handed to the
     * click listener.
     */
    private int mDownX = 0;
    private int mDownY = 0;
    private int mUpX = 0;
    private int mUpY = 0;

    /**
     * One holder type serves all three layouts, so fields whose id is absent from the inflated
     * layout stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        // header元素
        TextView titleTv;
        TextView dateTv;
        TextView sourceTv;
        // item or footer元素
        TextView contentTv;
        ImageView imageIv;
        LinearLayout adLayout;
        // footer元素
        ImageView imageSrcollIV;
        TextView bottomTv;
        View sepV;

        ViewHolder(View view) {
            super(view);
            // 加载item status
            contentTv = view.findViewById(R.id.content);
            imageIv = view.findViewById(R.id.image);
            adLayout = view.findViewById(R.id.ad_layout);

            // 加载header status
            titleTv = view.findViewById(R.id.title);
            dateTv = view.findViewById(R.id.date);
            sourceTv = view.findViewById(R.id.source);
            sepV = view.findViewById(R.id.sep_v);

            // 加载footer status
            imageSrcollIV = view.findViewById(R.id.image_up_srcoll);
            bottomTv = view.findViewById(R.id.detail_bottom_text_tv);
        }
    }

    public NativeDetailAdapter(List<MagazineNativeBean> nativeBeanList) {
        mNativeBeanList = nativeBeanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId = R.layout.item_native;
        switch (viewType) {
            case TYPE_FOOTER:
                resId = R.layout.foot_native;
                break;
            case TYPE_HEADER:
                resId = R.layout.header_native;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mNativeBeanList == null) {
            return;
        }

        int type = getItemViewType(position);
        final MagazineNativeBean bean = mNativeBeanList.get(position);

        if (bean == null) {
            return ;
        }

        switch (type) {
            case TYPE_HEADER:
                initHeaderView(holder, bean);
                break;
            case TYPE_FOOTER:
                initFooterView(holder, bean);
                break;
            default:
                initNormalView(holder, bean);
                break;
        }

        // Returning false lets the touch go on to normal click handling, so the up coordinates
        // recorded here are already stored when the ad click fires.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = (int) event.getX();
                    mDownY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mUpX = (int) event.getX();
                    mUpY = (int) event.getY();
                }
                return false;
            }
        });

        // The click reports the bean captured at bind time together with the latest stored
        // coordinates.
        holder.adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(bean, mDownX, mDownY, mUpX, mUpY);
                }
            }
        });
    }

    private void initHeaderView(ViewHolder holder, MagazineNativeBean bean) {
        String res = bean.getTitle();
        if (TextUtils.isEmpty(res)) {
            holder.titleTv.setVisibility(View.GONE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(res);
        }

        if (holder.sepV != null) {
            if (!TextUtils.isEmpty(bean.getDate()) && !TextUtils.isEmpty(bean.getSource())) {
                holder.sepV.setVisibility(View.VISIBLE);
            } else {
                holder.sepV.setVisibility(View.GONE);
            }
        }

        holder.dateTv.setText((bean.getDate()));
        holder.sourceTv.setText(bean.getSource());

        // removeAllViews clears the ad view's old parent of every child, not just the ad. This is
        // needed because addView fails on a view that still has a parent.
        if (bean.mAdView != null) {
            ViewParent parent = bean.mAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            holder.adLayout.addView(bean.mAdView);
        }
    }

    /**
     * Without an ad, the footer keeps its own layout and only records its scroll image and bottom
     * text for the getters.
     */
    private void initFooterView(ViewHolder holder, MagazineNativeBean bean) {

        if (bean.mAdView == null) {
            setScrollImage(holder.imageSrcollIV);
            setBottomTv(holder.bottomTv);
            return;
        }

        if (bean.mAdView != null) {
            // The ad gets full width, wrapped height and a top margin from
            // native_detail_foot_ad_top_margin. LinearLayout params match the type of the ad
            // container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            Resources resources = holder.adLayout.getContext().getResources();
            int adTopMargin = (int)resources.getDimension(R.dimen.native_detail_foot_ad_top_margin);
            params.setMargins(0, adTopMargin, 0, 0);
            bean.mAdView.setLayoutParams(params);
            // If the ad view is still attached, it is removed from that parent along with the
            // scroll image and bottom text, onAdLoad(false) is reported, and isExistAd is latched.
            ViewParent parent = bean.mAdView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup mParent = (ViewGroup) parent;
                mParent.removeView(bean.mAdView);
                mParent.removeView(holder.imageSrcollIV);
                mParent.removeView(holder.bottomTv);
                if (mOnLoadListener != null) {
                    mOnLoadListener.onAdLoad(false);
                }
                isExistAd = true;
            }
            // The ad goes in first at index 0. Once isExistAd is set, the scroll image and bottom
            // text are detached from wherever they sit and re-added at indexes 1 and 2, so they
            // follow the ad.
            holder.adLayout.addView(bean.mAdView, 0);
            if (isExistAd) {
                detachFromParent(holder.imageSrcollIV);
                holder.adLayout.addView(holder.imageSrcollIV, 1);
                detachFromParent(holder.bottomTv);
                holder.adLayout.addView(holder.bottomTv, 2);
            }
            // Records the footer views and reports onAdLoad(true) after every bind that places an
            // ad, even one that reported false just above.
            setScrollImage(holder.imageSrcollIV);
            setBottomTv(holder.bottomTv);

            if (mOnLoadListener != null) {
                mOnLoadListener.onAdLoad(true);
            }
        }
    }

    private static void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Shows the text and image only when their fields are non-empty, then rebuilds the ad
     * container from scratch.
     */
    private void initNormalView(ViewHolder holder, MagazineNativeBean bean) {
        if (!TextUtils.isEmpty(bean.native_content)) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(bean.native_content);
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.native_url)) {
            Context context = holder.contentTv.getContext();
            holder.imageIv.setVisibility(View.VISIBLE);

            // Glide keeps both the source and transformed images in the disk cache and shows
            // placeholder and error drawables. The listener reports onLoad(true) on success and
            // failure alike. It returns false so Glide still sets the result or error drawable
            // itself.
            GlideApp.with(context).load(bean.native_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_load_error)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            NLog.d(TAG, bean.native_url + " load failed");
                            if (mOnLoadListener != null) {
                                mOnLoadListener.onLoad(true);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mOnLoadListener != null) {
                                mOnLoadListener.onLoad(true);
                            }
                            return false;
                        }
                    })
                    .into(new ScaleHeightViewTarget(holder.imageIv));
        } else {
            holder.imageIv.setVisibility(View.GONE);
        }

        // 加载广告内容
        holder.adLayout.removeAllViews();
        // The container was cleared just before, because holders are recycled and an ad from an
        // earlier row must not linger. It is hidden when this bean has no ad.
        if (bean.mAdView != null) {
            ViewParent parent = bean.mAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeAllViews();
            }
            holder.adLayout.addView(bean.mAdView);
            holder.adLayout.setVisibility(View.VISIBLE);
        } else {
            holder.adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mNativeBeanList == null ? 0 : mNativeBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Bean item types drive the layout choice. TYPE_EMPTY is returned only for a null list,
        // when getItemCount already reports zero.
        return mNativeBeanList == null ? TYPE_EMPTY : mNativeBeanList.get(position).getItemType();
    }

    public interface OnClickListener {
        void onClick(@NonNull final MagazineNativeBean bean, int downX, int downY, int upX, int upY);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * onLoad fires after every content image load attempt. onAdLoad fires with false when a footer
     * ad had to be detached first, and with true once it is placed.
     */
    public interface OnLoadListener {
        void onLoad(boolean result);
        void onAdLoad(boolean result);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Returns the footer views recorded by the latest footer bind, or null before any footer was
     * bound.
     */
    public ImageView getScrollImage() {
        return mScrollImage;
    }

    public void setScrollImage(ImageView scrollImage) {
        mScrollImage = scrollImage;
    }

    public TextView getBottomTv() {
        return mBottomTv;
    }

    public void setBottomTv(TextView bottomTv) {
        mBottomTv = bottomTv;
    }
}
