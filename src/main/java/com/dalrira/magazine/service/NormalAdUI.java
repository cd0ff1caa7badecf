/*
 * Shows an ad item's title with a coloured leading "#" and its description with a source label,
 * hiding the content view for ad type "5".
 */
package com.dalrira.magazine.service;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

public class NormalAdUI extends AdUI<AdvertInfo> {

    public NormalAdUI(View itemView) {
        super(itemView);
    }

    @Override
    void onCustomView(AdvertInfo data) {
        if (data == null) return;
        // An empty title is not hidden here, so the view keeps whatever text and visibility it had
        // before.
        if (mTitle != null && !TextUtils.isEmpty(data.title)) {
            SpannableString titleText = new SpannableString(String.format("# %s", data.title));
            // The span runs from 0 to 1, so only the "#" is coloured. For example, the title
            // "Sale" becomes "# Sale" with just the first character tinted.
            titleText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_magazine_item_title_symbol_text)),0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitle.setText(titleText);
            mTitle.setVisibility(View.VISIBLE);
        }
        if (mContentView != null) {
            // The constant is compared first, so a null ad type shows the content instead of
            // throwing.
            if ("5".equals(data.getAdType())) {
                mContentView.setVisibility(View.GONE);
            } else {
                mContentView.setVisibility(View.VISIBLE);
                //initContentView
                String keyGuardAdSourceName =
                    String.valueOf(mContext.getResources().getText(R.string.magazine_keyguard_bottom_view_title_url_text));
                mContentView.setText(data.desc, keyGuardAdSourceName);
            }
        }
    }
}
