/*
 * Shows one magazine page as a preview. After XML inflation it looks up its child views, and its
 * setters then copy a title, text, magazine name, bitmap and collect state into them. Most setters
 * skip a view that is still null, so calls made before inflation only change stored fields such as
 * the title. The title and content text share one color, which is applied once the children have
 * been found.
 */
package com.dalrira.magazine.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.magazine.R;

public class MagazinePreView extends RelativeLayout {
    private static final String TAG = "MagazinePreView";
    private Context mContext;
    private LinearLayout mAdditionalOperation;
    private LinearLayout mContentContainer;
    private LinearLayout mTitleContainer;
    private TextView mMagazineName;
    private ImageView mMgzView;
    private TextView mTitleView;
    private TextView mDetail;
    private TextView mContent;

    private Button mShare;
    private Button mSettings;
    private Button mCollect;

    private String mUrlLocal = "";
    private Button mSubscription;

    private String mImgTitle;
    private int mImgId;

    private int mTextColor = 0;

    private Bitmap mMagazineBitmap = null;

    private int mIsCollected = 0;
    private ObjectAnimator mAlphaAnimator = null;

    public MagazinePreView(Context context) {
        this(context, null);
    }

    public MagazinePreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAdditionalOperation = (LinearLayout)findViewById(R.id.additional_operation);
        mContentContainer = (LinearLayout)findViewById(R.id.content_container);
        mTitleContainer = (LinearLayout)findViewById(R.id.title_container);
        mMagazineName = (TextView)findViewById(R.id.tv_magazine_name);
        mMgzView = (ImageView) findViewById(R.id.mgz_view);
        mTitleView = (TextView) findViewById(R.id.title);
        mDetail = (TextView) findViewById(R.id.detail);
        mContent = (TextView) findViewById(R.id.content);
        mSubscription = (Button) findViewById(R.id.subscription);
        mShare = (Button) findViewById(R.id.share);
        mCollect = (Button) findViewById(R.id.collect);
        mSettings = (Button) findViewById(R.id.settings);

        // This runs after the lookups so the color reaches the title and content views instead of
        // only being cached in mTextColor.
        setTextColor(mContext.getResources().getColor(R.color.keyguard_element_color_white));
    }

    private void setImgId(int id) {
        mImgId = id;
    }

    public int getImgId() {
        return mImgId;
    }

    /**
     * The title is stored even when the view is missing, so getTitle still returns it.
     */
    public void setTitle(String title) {
        mImgTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public String getTitle() { return mImgTitle; }

    private void setmDetailVisible(boolean isDetailVisible) {
        if(mDetail != null && isDetailVisible) {
            mDetail.setVisibility(View.VISIBLE);
        } else {
            mDetail.setVisibility(View.GONE);
        }
    }

    public void setUrl(String url) {
        // A non-null URL equal to the current one returns early. Null is always stored, and getUrl
        // then returns null.
        if(url != null && url.equals(mUrlLocal)) {
            return;
        }
        mUrlLocal = url;
    }

    public String getUrl() {
        return mUrlLocal;
    }

    public void setMgzBitmap(Bitmap bitmap) {
        if(mMgzView != null) {
            mMgzView.setImageBitmap(bitmap);
        }
    }

    public void setContent(String dailyContent) {
        if(mContent != null) {
            mContent.setText(dailyContent);
        }
    }

    public void setMagazineName(String magazineName) {
        if(mMagazineName != null) {
            mMagazineName.setText(magazineName);
        }
    }

    private void setTextColor(int color) {
        // Repeat colors are skipped. Because mTextColor starts at 0, a color value of 0 is treated
        // as already applied and is never set on the views.
        if(mTextColor == color) return;
        mTextColor = color;
        if(mTitleView != null) {
            mTitleView.setTextColor(color);
        }
        if(mContent != null) {
            mContent.setTextColor(color);
        }
    }

    /**
     * A value of 1 shows the collected icon and label. Any other value, including 0, shows the
     * uncollected ones. The raw value is also kept in mIsCollected.
     */
    public void setIsCollect(int isCollect) {
        mIsCollected = isCollect;
        if(isCollect == 1) {
            Drawable icon = mContext.getDrawable(R.drawable.item_collected_img);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its minimum size first; otherwise the icon would be drawn with empty bounds.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            mCollect.setCompoundDrawables(null, icon, null ,null);
            mCollect.setText(R.string.collected);
        } else {
            Drawable icon = mContext.getDrawable(R.drawable.item_collect_img);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            mCollect.setCompoundDrawables(null, icon, null ,null);
            mCollect.setText(R.string.collect);
        }
    }
}
