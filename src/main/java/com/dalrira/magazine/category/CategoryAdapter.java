/*
 * Backs a RecyclerView of category entries, ad slots and one trailing footer row. The list passed
 * in is held and changed in place by addAll and clear. Each bean's mType picks its row layout, and
 * the footer is one extra position past the data. Binding fills the image, title and text from a
 * CategoryBean; a tap launches either a web view or a native image screen with the bean's data as
 * extras, then reports a click event. The footer spinner follows the flag set by setShowFoot, and
 * the footer is stretched across every span in a staggered grid.
 */
package com.dalrira.magazine.category;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.common.utils.TemplateClicklistener;
import com.dalrira.magazine.R;
import com.dalrira.magazine.ShowWebViewActivity;
import com.dalrira.magazine.activity.detail.category.MagazineNativeImageActivity;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.glide.ScaleHeightViewTarget;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CategoryAdapter";
    /**
     * View type codes. ITEM_NORMAL and ITEM_AD are read from each bean's mType, while ITEM_FOOT is
     * never stored in a bean and is only returned for the extra last position.
     */
    private static final int ITEM_NORMAL = 1001;
    private static final int ITEM_AD = 1002;
    private static final int ITEM_FOOT = 1003;
    private Context mContext;
    /**
     * Read in startPreview to choose the from_activity extra, so it must be non-null before any
     * item is tapped.
     */
    private CategoryInfo mCategoryInfo;

    /**
     * Shared with the caller and changed in place; positions 0 to size-1 map straight to its
     * entries.
     */
    private List<CategoryBean> mList;

    private boolean mIsShowFoot = false;

    /**
     * One animation instance, reused by every footer holder that binds while the footer is shown.
     */
    private Animation mRotateAnimation;
    private Gson mGson;

    public CategoryAdapter(Context context, CategoryInfo categoryInfo, List<CategoryBean> list) {
        mContext = context;
        mCategoryInfo = categoryInfo;
        mList = list;

        mRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.foot_rotate_repeat);
        mGson = new Gson();
    }

    /**
     * Only stores the flag; the footer reflects it the next time its row is bound.
     */
    public void setShowFoot(boolean showFoot) {
        mIsShowFoot = showFoot;
    }

    void setCategoryInfo(CategoryInfo categoryInfo) {
        mCategoryInfo = categoryInfo;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, so 10 entries give a count of 11 and an empty list still
        // shows the footer; a null list gives 0 rows.
        return mList == null ? 0 : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer and every other position takes the type stored in its
        // bean; with 11 rows, position 10 is the footer.
        if (position + 1 == getItemCount()) return ITEM_FOOT;
        return mList.get(position).mType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than ad or footer, including ITEM_NORMAL, falls through to the normal
        // item layout.
        if (viewType == ITEM_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mgaz_category_ad, parent, false);
            return new AdViewHolder(view);
        }
        if (viewType == ITEM_FOOT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.foot_magazine_category, parent, false);
            return new FootViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_magazine_category, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The passed position is used as is, since it matches the data being bound now.

        int type = getItemViewType(position);
        switch (type) {
            case ITEM_AD:
                initAdView((AdViewHolder) holder, position);
                break;

            case ITEM_FOOT:
                initFooterView((FootViewHolder) holder);
                break;

            // Covers ITEM_NORMAL and any other stored type; a null entry leaves the holder showing
            // whatever it showed before.
            default:
                CategoryBean categoryBean = mList.get(position);
                if (categoryBean == null) return;
                initNormalView((ItemViewHolder) holder, categoryBean);
                break;
        }
    }

    /**
     * The card is emptied first so that a recycled holder never keeps an earlier ad. A View can
     * have only one parent, so if the ad view is still inside another group, that whole group is
     * emptied before the ad is added here; without this, addView would throw.
     */
    private void initAdView(AdViewHolder holder, int position) {
        holder.adCardView.removeAllViews();
        View adView = mList.get(position).mAdView;
        if (null != adView) {
            ViewParent parents = mList.get(position).mAdView.getParent();
            if (parents instanceof ViewGroup) {
                ((ViewGroup) parents).removeAllViews();
            }
            holder.adCardView.addView(adView);
        }
    }

    /**
     * Restarts the shared rotation when the footer is shown and stops it when hidden, so a hidden
     * footer does not keep animating.
     */
    private void initFooterView(FootViewHolder holder) {
        Log.d(TAG, "is show foot = " + mIsShowFoot);
        if (mIsShowFoot) {
            holder.footViewLay.setVisibility(View.VISIBLE);
            // Clearing first lets the shared animation restart from the beginning on each bind.
            holder.footViewIv.clearAnimation();
            holder.footViewIv.setAnimation(mRotateAnimation);
            holder.footViewIv.startAnimation(mRotateAnimation);
        } else {
            holder.footViewIv.clearAnimation();
            holder.footViewLay.setVisibility(View.GONE);
        }
    }

    /**
     * The image comes from previewUrl and falls back to urlImg; when both are empty the image view
     * is hidden instead of showing a placeholder.
     */
    private void initNormalView(ItemViewHolder holder, CategoryBean item) {
        String preview = item.previewUrl;
        if (TextUtils.isEmpty(preview)) {
            preview = item.urlImg;
        }
        if (TextUtils.isEmpty(preview)) {
            holder.mIconView.setVisibility(View.GONE);
        } else {
            Context context = holder.mContentView.getContext();
            holder.mIconView.setVisibility(View.VISIBLE);
            // The loading and failure states both show the category placeholder, and
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
            GlideApp.with(context)
                    .load(preview)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_category_placeholder)
                    .error(R.drawable.ic_category_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new ScaleHeightViewTarget(holder.mIconView));
        }

        // The listener is set again on every bind, so a recycled row opens the entry it currently
        // shows.
        holder.itemView.setOnClickListener(new TemplateClicklistener<CategoryBean>(item) {
            @Override
            protected void doClick(View v, CategoryBean t) {
                startPreview(t);
            }
        });

        if (!TextUtils.isEmpty(item.title)) {
            holder.mTitleView.setVisibility(View.VISIBLE);
            holder.mTitleView.setText(item.title);
        } else {
            holder.mTitleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.content)) {
            holder.mContentView.setVisibility(View.VISIBLE);
            holder.mContentView.setText(item.content);
        } else {
            holder.mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Entries without native data open the web view activity. Entries with native data open the
     * native image activity, with the JSON copy made in CategoryBean and the background image.
     * Both routes get the same remaining extras, then the activity starts and a click event is
     * reported.
     */
    private void startPreview(CategoryBean bean) {
        List<NativeBean> lst = bean.nativeX;
        Intent intent = new Intent();
        if (CollectionUtils.isEmpty(lst)) {
            intent.setClass(mContext, ShowWebViewActivity.class);
        } else {
            intent.setClass(mContext, MagazineNativeImageActivity.class);
            intent.putExtra("native_data", bean.nativeXString);
            intent.putExtra("bg_url", bean.urlImg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("url", bean.urlClick);
        intent.putExtra("img_id", String.valueOf(bean.imgId));
        intent.putExtra("sid", bean.sid);
        intent.putExtra("secure", true);

        intent.putExtra("tag", "mgz");
        intent.putExtra("from_action", "category");
        // from_activity is true only when the category was opened with a from value of -1 or 1;
        // any other value gives false.
        if (mCategoryInfo.getFrom() == -1
                    || mCategoryInfo.getFrom() == 1) {
            intent.putExtra("from_activity", true);
        } else {
            intent.putExtra("from_activity", false);
        }

        intent.putExtra("title", bean.title);

        intent.putExtra("type_id", bean.typeId);
        intent.putExtra("daily_id", bean.dailyId);
        // An isPretty of 1 becomes y and anything else becomes n.
        intent.putExtra("well_chosen", (bean.isPretty == 1 ? "y" : "n"));

        intent.putExtra("source", bean.source);
        intent.putExtra("content_time", bean.contentTime);

        mContext.startActivity(intent);

        // For pretty entries the reported type id is -1 instead of the bean's typeId.
        EventReporter.report(mContext, new Event.Builder("show_" + "typepage" + "_click")
                .addAttrs("image_id", String.valueOf(bean.imgId))
                .addAttrs("type_id", bean.isPretty == 1 ? "-1" : String.valueOf(bean.typeId))
                .build());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the footer at the last position is widened, and only when the layout manager is a
        // staggered grid, so that it spans all columns below the items.
        if (holder instanceof FootViewHolder &&
                holder.getLayoutPosition() == getItemCount() - 1) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /**
     * Takes a raw list and keeps only Category elements, wrapping each in a CategoryBean marked
     * ITEM_NORMAL; anything else is skipped. The inserted range starts at the old size, where the
     * footer sat: with 10 entries and 5 added categories, rows 10 to 14 are reported as inserted
     * and the footer moves to 15.
     */
    protected void addAll(List list) {
        int index = mList.size();
        for (Object o : list) {
            if (o instanceof Category) {
                CategoryBean bean = new CategoryBean(mGson, ((Category) o));
                bean.mType = ITEM_NORMAL;
                mList.add(bean);
            }
        }
        notifyItemRangeInserted(index, mList.size() - index);
    }

    /**
     * Leaves only the footer row, since getItemCount then returns 1.
     */
    void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending image load and resets the view to a placeholder, so a reused row
        // does not flash the previous entry's picture.
        if (holder instanceof ItemViewHolder) {
            ImageView imageView = ((ItemViewHolder) holder).mIconView;
            if (imageView != null) {
                GlideApp.with(mContext).clear(imageView);
                imageView.setImageResource(R.drawable.ic_placeholder);
            }
        }
    }

    /**
     * Holds the card that receives the ad view in initAdView.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        CardView adCardView;
        ImageView mAdImg;

        AdViewHolder(View v) {
            super(v);
            adCardView = v.findViewById(R.id.ad_card);
            mAdImg = v.findViewById(R.id.ad_img);
        }
    }

    /**
     * footViewLay is shown or hidden as a whole, and footViewIv carries the rotation.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView footViewTv;
        ImageView footViewIv;
        LinearLayout footViewLay;

        FootViewHolder(View v) {
            super(v);
            footViewTv = v.findViewById(R.id.tv_foot_view);
            footViewIv = v.findViewById(R.id.iv_foot_view);
            footViewLay = v.findViewById(R.id.foot_view);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mContentView;
        ImageView mIconView;
        TextView mTitleView;
        LinearLayout itemLay;

        ItemViewHolder(View v) {
            super(v);
            mContentView = v.findViewById(R.id.content);
            mIconView = v.findViewById(R.id.image);
            mTitleView = v.findViewById(R.id.title);
            itemLay = v.findViewById(R.id.item_lay);
        }
    }
}
