/*
 * Builds a list row that inflates a title, a summary and a CheckBox into itself, with a minimum
 * height taken from list_item_height. A tap anywhere on the row flips the box through toggle, and
 * each state change of the box goes to the registered OnCustomCheckedChangeListener with this row,
 * not the inner box, as the source. The child views are looked up in onFinishInflate, so setTitle,
 * setSummary, toggle and isChecked rely on it having run first.
 */
package com.dalrira.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextCheckBox extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private CheckBox mCheckBox;
    private TextView mPrimaryTextView;
    private TextView mSecondaryTextView;

    /**
     * Optional; when it is null, state changes of the box are not reported.
     */
    private OnCustomCheckedChangeListener mOnCheckedChangeListener;

    public TextCheckBox(Context context) {
        this(context, null);
    }

    public TextCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextCheckBox(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TextCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated views children of this
        // LinearLayout, which is what lets onFinishInflate find them by id.
        layoutInflater.inflate(R.layout.common_text_checkbox_layout, this, true);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.list_item_height));
        // The whole row is clickable, and onClick turns a tap into toggle.
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPrimaryTextView = (TextView) findViewById(R.id.primary_text);
        mSecondaryTextView = (TextView) findViewById(R.id.secondary_text);

        mCheckBox = (CheckBox) findViewById(R.id.common_checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The field is null until onFinishInflate assigns it, so this guard lets setEnabled run
        // before then.
        if (mPrimaryTextView != null) {
            mPrimaryTextView.setEnabled(enabled);
        }
    }

    public void setOnCheckedChangeListener(OnCustomCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setTitle(CharSequence title) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title with GONE,
        // which frees its space instead of leaving an empty line.
        if (!TextUtils.isEmpty(title)) {
            mPrimaryTextView.setVisibility(View.VISIBLE);
            mPrimaryTextView.setText(title);
        } else {
            mPrimaryTextView.setVisibility(View.GONE);
        }
    }

    public void setSummary(CharSequence summary) {
        if (!TextUtils.isEmpty(summary)) {
            mSecondaryTextView.setVisibility(View.VISIBLE);
            mSecondaryTextView.setText(summary);
        } else {
            mSecondaryTextView.setVisibility(View.GONE);
        }
    }

    public void toggle() {
        // Changing the box's state fires onCheckedChanged below, so a toggle from code reaches the
        // listener just as a tap does.
        mCheckBox.setChecked(!isChecked());
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }
}
