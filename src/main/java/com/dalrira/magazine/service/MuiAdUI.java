/*
 * Fills a MUI-style ad item, with sizes that depend on the isElder flag inherited from AdUI. The
 * constructor replaces the default sizes with resource integers. onCustomView puts a yellow icon
 * before the title and hides the title when it is empty. It hides the content for ad type "5" and
 * otherwise sets the description, a source label and two text sizes.
 */
package com.dalrira.magazine.service;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

public class MuiAdUI extends AdUI<AdvertInfo> {

    /**
     * These defaults hold only until the constructor overwrites them from resources.
     */
    private int TSIZE = 16;
    private int CSIZE = 14;

    public MuiAdUI(View itemView) {
        super(itemView);
        TSIZE = mContext.getResources().getInteger(R.integer.mui_title_size);
        CSIZE = mContext.getResources().getInteger(R.integer.mui_content_size);
    }

    @Override
    void onCustomView(AdvertInfo data) {
        // A null ad leaves the views exactly as they were.
        if (data == null) return;
        if (mTitle != null) {
            Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.mui_normal_title_yellow_icon);
            // setCompoundDrawables draws the drawable at its own bounds, so without setBounds the
            // icon has empty bounds and does not show.
            icon.setBounds(0, 0, size(isElder, 3, 4), size(isElder, 16));
            final TextView titleView = mTitle;
            titleView.setCompoundDrawablePadding(size(isElder, 8, 6));
            titleView.setCompoundDrawables(icon, null, null, null);
            //init title
            if (!TextUtils.isEmpty(data.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.title);
            } else {
                // GONE rather than INVISIBLE, so an ad with no title leaves no empty gap.
                titleView.setVisibility(View.GONE);
            }
        }
        if (mContentView != null) {
            // Putting the constant first means a null ad type falls to the else branch instead of
            // throwing.
            if ("5".equals(data.getAdType())) {
                mContentView.setVisibility(View.GONE);
            } else {
                mContentView.setVisibility(View.VISIBLE);
                String keyGuardAdSourceName =
                    String.valueOf(mContext.getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
                mContentView.setText(data.desc, keyGuardAdSourceName);
                //设置字体大小
                mContentView.setTextSize(textSize(isElder, CSIZE, 18));
                //设置默认字体大小
                mContentView.setDefaultTextSize(textSize(isElder, 11, 13));
            }
        }
    }
}
