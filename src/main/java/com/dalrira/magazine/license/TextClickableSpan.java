/*
 * Clickable link span for one IntroBean title: it draws in the paint's link color without
 * underline and, on click, tags the widget with the title and link type before handing it to the
 * bean's click listener.
 */
package com.dalrira.magazine.license;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.NLog;

public class TextClickableSpan extends ClickableSpan {
    private static final String TAG = "TextClickableSpan";
    CharSequence text;
    int type;
    IntroBean mBean;

    public TextClickableSpan(IntroBean bean){
        text = bean.mTitle;
        mBean = bean;
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        NLog.d(TAG, "onClick %s", text);
        // The listener can read these tags to tell which link was hit; type stays 0 unless setType
        // was called.
        widget.setTag(text);
        widget.setTag(R.id.tag_text_link_type,type);
        mBean.mOnClickListener.onClick(widget);
    }
}
