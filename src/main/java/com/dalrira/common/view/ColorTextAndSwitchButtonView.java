/*
 * Shows two text lines beside a switch, all from one inflated layout. Each text line shows either
 * plain text or plain text joined with a colored, underlined, bold phrase placed before or after
 * it. A line hides itself when both of its strings are empty. Taps on the switch itself do not
 * toggle it; callers set its state through setSwitchChecked and hear changes through
 * setOnCheckedChangeListener.
 */
package com.dalrira.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.android.widget.QkSwitch;

public class ColorTextAndSwitchButtonView extends FrameLayout {

    private View rootView;
    private FrameLayout right_lay;
    private com.dalrira.android.widget.QkSwitch personal_ad_switch;
    private TextView bigContextTextView;
    private TextView smallContextTextView;

    private Context mContext;

    public ColorTextAndSwitchButtonView(@NonNull Context context) {
        this(context, null);
    }

    public ColorTextAndSwitchButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTextAndSwitchButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied;
        // addView at the end of this method attaches it with this frame's default params.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.personalized_ad_recommendations_layout, null);
        right_lay = (FrameLayout) this.rootView.findViewById(R.id.right_lay);
        personal_ad_switch = (com.dalrira.android.widget.QkSwitch) this.rootView.findViewById(R.id.personal_ad_switch);
        bigContextTextView = (TextView) this.rootView.findViewById(R.id.bigContextTextView);
        smallContextTextView = (TextView) this.rootView.findViewById(R.id.smallContextTextView);
        // Taps on the switch do not toggle it; its state is changed from code through
        // setSwitchChecked.
        personal_ad_switch.setClickable(false);
        addView(rootView);
    }


    /**
     * Fills the larger text line; setText explains how the two strings and the tailOrHead flag
     * combine.
     */
    public void setBigInfo(String defaultValue, String spanValue, int spanValueColor,
                           boolean tailOrHead, OnClickListener listener) {
        setText(bigContextTextView, defaultValue, spanValue, spanValueColor, tailOrHead, listener);
    }

    public void setSmallInfo(String defaultValue, String spanValue, int spanValueColor,
                             boolean tailOrHead, OnClickListener listener) {
        setText(smallContextTextView, defaultValue, spanValue, spanValueColor, tailOrHead, listener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        personal_ad_switch.setOnCheckedChangeListener(listener);
    }

    /**
     * The switch is enabled exactly when it is checked, so an unchecked switch also shows as
     * disabled; a later setEnabled on this view replaces that enabled state.
     */
    public void setSwitchChecked(boolean isChecked) {
        personal_ad_switch.setEnabled(isChecked);
        personal_ad_switch.setChecked(isChecked);
    }

    /**
     * TextView 赋值
     *
     * @param view         需要赋值的TextView
     * @param defaultValue 默认显示的字符串
     * @param spanValue    需要设置不同颜色的文字
     * @param spanColor    不同颜色的文字的颜色
     * @param tailOrHead   不同颜色的文字放在尾部还是头部(true:尾部,false:头部)
     * @param listener     点击事件
     */
    private void setText(TextView view, String defaultValue, String spanValue, int spanColor,
                         boolean tailOrHead, OnClickListener listener) {
        // When both strings are empty, the line is hidden and its old text and click listener are
        // left as they were.
        if (TextUtils.isEmpty(defaultValue) && TextUtils.isEmpty(spanValue)) {
            view.setVisibility(GONE);
            return;
        } else {
            view.setVisibility(VISIBLE);
        }
        // With no phrase, the plain text is shown and the listener is not attached, so any
        // listener set earlier stays on the view.
        if (TextUtils.isEmpty(spanValue)) {
            view.setText(defaultValue);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Pads the phrase with one space on each side so it stands apart from the plain text; for
        // example, "terms" becomes " terms ", with a length of 7.
        String value = " " + spanValue + " ";
        int startIndex = 0;
        int endIndex = 0;

        if (TextUtils.isEmpty(defaultValue)) {
            endIndex = value.length() - 1;
            builder.append(value);
        } else {
            // Example with "Read" and " terms ": tail gives "Read terms ", start 4 and end
            // 4+7-1=10, so the styles cover " terms" and the final space stays plain. Head gives "
            // terms Read", start 0 and end 7, covering the whole padded phrase. With no plain
            // text, the range is 0 to 6.
            if (tailOrHead) {
                startIndex = defaultValue.length();
                endIndex = value.length() + startIndex - 1;
                builder.append(defaultValue).append(value);
            } else {
                endIndex = value.length();
                builder.append(value).append(defaultValue);
            }
        }
        if (endIndex != 0) {
            // With INCLUSIVE_INCLUSIVE, text inserted later at either edge of the range takes on
            // the same color, underline and bold.
            builder.setSpan(new ForegroundColorSpan(spanColor), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The listener covers the whole text line, not only the styled phrase.
        view.setOnClickListener(listener);
        view.setText(builder);
    }


    /**
     * Keeps the switch's enabled state in step with this view's, which overrides whatever
     * setSwitchChecked last set.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        personal_ad_switch.setEnabled(enabled);
    }
}
