/*
 * Supplies the lock-screen magazine ViewPager with one MagazineViewItem page per ScreenImg. When
 * there is more than one image, the page count is made effectively endless and pages are mapped
 * back to list indices with a modulo. Before a page is built, checkMagazineImage drops entries
 * whose local image file is missing and reports them to MagazineManager. If that empties the list,
 * it refills it with the default images. Live pages are kept in a SparseArray by adapter position,
 * so callers can reach the view shown at a position until destroyItem removes it.
 */
package com.dalrira.magazine.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.network.report.ReportUtils;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.widget.MagazineViewItem;
import com.braririo.imagefetcher.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagzScanPagerAdapter extends PagerAdapter {
    private static final String TAG = "MagzPagerAdapter";
    private static final String IMAGE_CACHE_DIR = "images";
    private Context mContext;
    private List<ScreenImg> mImgs;
    private boolean mFirstLayout = true;
    private boolean mDataChanged;
    /**
     * Keyed by the ViewPager position, not the list index, so with endless paging several keys can
     * show the same image.
     */
    private final SparseArray<ViewHolder> mItems = new SparseArray<ViewHolder>();
    public MagzScanPagerAdapter(Context context) {
        super();
        mContext = context;
        mImgs = new ArrayList<ScreenImg>();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int imageHeight = metrics.heightPixels;
        int imageWidth = metrics.widthPixels;
    }

    /**
     * Maps a bitmap config to its bytes per pixel: 4 for ARGB_8888, 2 for RGB_565 and ARGB_4444, 1
     * for ALPHA_8. Any other config also falls back to 1.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    public void setMagazineList(List<ScreenImg> imgs) {
        // A null or empty list is ignored, so the pager keeps showing the previous images.
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        mImgs = new ArrayList<ScreenImg>();
        mImgs.addAll(imgs);
        // The flag is set only while notifyDataSetChanged runs. During that call getItemPosition
        // returns POSITION_NONE and the ViewPager rebuilds every page; afterwards pages keep their
        // stored positions.
        mDataChanged = true;
        notifyDataSetChanged();
        mDataChanged = false;
    }

    @Override
    public int getCount() {
        int count = mImgs.size();
        // More than one image yields Integer.MAX_VALUE so the user can keep swiping, and
        // instantiateItem wraps the position. One image, or none, gives the real count, so that
        // page does not scroll.
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewHolder)object).itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return mDataChanged ? POSITION_NONE : ((ViewHolder)object).position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the endless position onto the list; with 3 images, position 7 maps to index 1.
        int index = position % (mImgs.size());
        MagazineViewItem imageView = new MagazineViewItem(mContext);
        if (mImgs.size() == 0) {
            container.addView(imageView, 0);
            return imageView;
        }
        checkMagazineImage(index);
        // checkMagazineImage can shrink the list, so an index past the new end restarts at 0.
        if (index >= mImgs.size()) {
            index = 0;
        }
        container.addView(imageView, 0);
        String url = null;
        String imageType = null;
        String urlLocal = null;
        if (mImgs.size() != 0) {
            url = mImgs.get(index).getUrl_local();
            imageType = mImgs.get(index).getResource_type();
            urlLocal = mImgs.get(index).getPrefixedUrl_local();
        }
        imageView.setmDetailVisible(false);
        ScreenImg currentImg = mImgs.get(index);
        String title = mImgs.get(index).getTitle();
        String content = mImgs.get(index).getContent();
        int isCollection = mImgs.get(index).getIs_collection();
        String magazine_name = mImgs.get(index).getMagazine_name();
        Log.d(TAG, "instantiateItem title = " + title + " curPosition = " + index);
        // A "magazine" event is reported each time a page is built, so swiping back to an image
        // reports it again.
        ReportUtils.getInstance(mContext).onEvent("magazine", title, 1);
        imageView.setUrl(url);
        imageView.setResourceType(imageType);
        imageView.setCurrentScreenImg(currentImg);
        imageView.setTitle(title);
        imageView.setContent(content);
        imageView.setIsCollect(isCollection == 1 ? 1 : 0);
        imageView.setMagazineName(magazine_name);
        if (!TextUtils.isEmpty(url)) {
            if (mFirstLayout == false) {
                ImageLoader.getInstance(mContext).load(urlLocal)
                        .build().into(imageView.getMgzImageView());
            } else {
                // first page is loaded synchronously
                Bitmap bitmap = ImageLoader.getInstance(mContext)
                        .load(urlLocal).build().getBitmap();
                if (bitmap != null) {
                    imageView.getMgzImageView().setImageBitmap(bitmap);
                }
                // Only the first page that has a url is loaded synchronously. Every later page
                // loads asynchronously into its image view.
                mFirstLayout = false;
            }
        }
        ViewHolder viewHolder = new ViewHolder(position, imageView);
        // The holder, not the view, is the page key object. isViewFromObject and getItemPosition
        // both unwrap it.
        mItems.put(position, viewHolder);
        return viewHolder;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((ViewHolder)object).itemView);
            mItems.remove(position);
    }

    public MagazineViewItem getMagazineItemView(int position) {
        final ViewHolder holder = mItems.get(position, null);
        return holder != null ? holder.itemView : null;
    }


     /**
      * Starting at position, it removes entries while their local file does not exist, wrapping to
      * index 0 when the removal leaves position past the end. For example, with 3 entries and
      * index 2 missing, the list drops to 2 and checking continues at index 0. The loop stops when
      * the list empties, a file exists, or the next entry has no local url.
      */
     public void checkMagazineImage(int position) {
         int screenImgCount =  mImgs.size();
         ScreenImg scImg = mImgs.get(position);
         if (scImg == null) {
             return;
         }
         String url = scImg.getUrl_local();
         if (TextUtils.isEmpty(url)) {
             return;
         }
         File file = new File(url);
         List<Integer> idArr = new ArrayList<Integer>();
         List<String> titleArr = new ArrayList<String>();
         // drop entries whose image file is missing
         while (!file.exists()) {
             Log.v(TAG, "checkMagazineImage title = " + mImgs.get(position).getTitle());
             idArr.add(mImgs.get(position).getImg_id());
             titleArr.add(mImgs.get(position).getTitle());
             mImgs.remove(position);
             if (mImgs.size() == 0) {
                 break;
             }
             if (position >= mImgs.size()) {
                 position = 0;
             }
             url = mImgs.get(position).getUrl_local();
             if (TextUtils.isEmpty(url)) {
                 break;
             }
             file = new File(url);
         }
         Log.v(TAG, "checkMagazineImage mScreenImgs.size() = " + mImgs.size());
         // Each removed entry's id and title go to MagazineManager, and the pager is notified once
         // for the whole batch.
         if (idArr.size() > 0) {
             for (int idx = 0; idx < idArr.size(); idx++) {
                 MagazineManager.getInstance(mContext).updateNoFileImage(idArr.get(idx), titleArr.get(idx));
             }
             notifyDataSetChanged();
         }
         // An emptied list is refilled by forcing the default images into MagazineManager and
         // reading them back with getDailyImg(-1). setMagazineList then copies the result and
         // makes every page rebuild.
         if (mImgs.size() == 0) {
             MagazineManager.getInstance(mContext).addMagazineDefaultImagesForce();
             mImgs.addAll(MagazineManager.getInstance(mContext).getDailyImg(-1));
             setMagazineList(mImgs);
             Log.v(TAG, "checkMagazineImage default mScreenImgs.size() = " + mImgs.size());
         }
    }
     public void freeResource() {
         // Releases the shared ImageLoader instance, which affects every user of that loader, not
         // just this adapter.
         ImageLoader.getInstance(mContext).release();
     }

    private static class ViewHolder {
        public final int position;
        public final MagazineViewItem itemView;
        public ViewHolder(int position, MagazineViewItem itemView) {
            this.position = position;
            this.itemView = itemView;
        }
    }
}
