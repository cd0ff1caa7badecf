package com.dalrira.magazine.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text followed by a short tag (e.g. the link label of a picture's description). The tag is
 * drawn at the default text size when one is set, and can be left out.
 */
public class TagTextView extends TextView {
    private static final String TAG_SEPARATOR = "  ";

    private String mContent;
    private String mTag;
    private boolean mShowTag = true;
    private int mDefaultTextSize;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null or empty tag shows the text alone.
     */
    public void setText(String content, String tag) {
        mContent = content;
        mTag = tag;
        updateText();
    }

    public boolean isTextEmpty() {
        return TextUtils.isEmpty(mContent);
    }

    /**
     * The tag's size in sp, as setTextSize takes it; 0 draws it at the text's size.
     */
    public void setDefaultTextSize(int size) {
        mDefaultTextSize = size;
        updateText();
    }

    /**
     * A single line ends with an ellipsis; showTag says whether the tag follows the text.
     */
    public void setSingleLine(boolean singleLine, boolean showTag) {
        setSingleLine(singleLine);
        setEllipsize(singleLine ? TextUtils.TruncateAt.END : null);
        mShowTag = showTag;
        updateText();
    }

    private void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (mContent != null) {
            text.append(mContent);
        }
        if (mShowTag && !TextUtils.isEmpty(mTag)) {
            if (text.length() > 0) {
                text.append(TAG_SEPARATOR);
            }
            int start = text.length();
            text.append(mTag);
            if (mDefaultTextSize > 0) {
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mDefaultTextSize,
                        getResources().getDisplayMetrics());
                text.setSpan(new AbsoluteSizeSpan(px), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
