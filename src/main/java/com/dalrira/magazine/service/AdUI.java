/*
 * Base for advert views: the constructor binds the title and tag content views from a container
 * and records elder mode, and subclasses fill those views for an AdvertInfo in onCustomView. The
 * helpers choose between normal and elder dimensions.
 */
package com.dalrira.magazine.service;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.widget.TagTextView;

public abstract class AdUI<T extends AdvertInfo> {
    protected TextView mTitle;
    protected TagTextView mContentView;

    protected Context mContext;
    private View mContainer;
    protected boolean isElder;

    public AdUI(View container) {
        mContainer = container;
        if (null == mContainer) {
            // A null container fails fast, before any view lookup.
            throw new NullPointerException("Ad Container is null!");
        }

        mTitle = (TextView) container.findViewById(R.id.title_text);
        mContentView = (TagTextView) container.findViewById(R.id.content_tv);
        mContext = container.getContext();
        isElder = QKCommRunMode.getDefault().isElderModel();
    }

    abstract void onCustomView(T data);

    protected int size(boolean isElderModel, int dp) {
        return size(isElderModel, dp, dp);
    }

    protected int size(boolean isElderModel, int dp1, int dp2) {
        // dp2 applies in elder mode and dp1 otherwise; the chosen dp is converted to pixels, while
        // textSize returns the raw sp value with no conversion.
        return DensityUtil.dip2px(mContext, (isElderModel ? dp2 : dp1));
    }

    protected int textSize(boolean isElderModel, int sp1, int sp2) {
        return isElderModel ? sp2 : sp1;
    }

}
