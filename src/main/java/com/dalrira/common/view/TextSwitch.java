/*
 * Builds a list row that inflates a title, a summary and a Switch into itself. Tapping the row
 * toggles the switch, and setChecked and toggle change it from code. Every state change goes to
 * the OnCustomCheckedChangeListener with this row as the source. setEnabled passes the enabled
 * state down to the title and the switch. Child lookups happen in onFinishInflate, so the text and
 * state methods depend on it having run.
 */
package com.dalrira.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextSwitch extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Switch mSwitchView;
    private TextView mPrimaryTextView;
    private TextView mSecondaryTextView;

    /**
     * Optional; when it is null, switch changes are not reported.
     */
    private OnCustomCheckedChangeListener mOnCheckedChangeListener;

    public TextSwitch(Context context) {
        this(context, null);
    }

    public TextSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSwitch(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TextSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the views of the switch layout as children of this
        // row.
        layoutInflater.inflate(R.layout.common_text_switch_layout, this, true);

        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.list_item_height));
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPrimaryTextView = (TextView) findViewById(R.id.primary_text);
        mSecondaryTextView = (TextView) findViewById(R.id.secondary_text);

        mSwitchView = (Switch) findViewById(R.id.common_switch);
        // Registering the row itself routes every state change of the switch through
        // onCheckedChanged below, whether it comes from toggle, setChecked or a tap.
        mSwitchView.setOnCheckedChangeListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both children are null until onFinishInflate, so these guards allow setEnabled to be
        // called before then.
        if (mPrimaryTextView != null) {
            mPrimaryTextView.setEnabled(enabled);
        }
        if (mSwitchView != null) {
            mSwitchView.setEnabled(enabled);
        }
    }

    public void setOnCheckedChangeListener(OnCustomCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            mPrimaryTextView.setVisibility(View.VISIBLE);
            mPrimaryTextView.setText(title);
        } else {
            mPrimaryTextView.setVisibility(View.GONE);
        }
    }

    public void setSummary(CharSequence summary) {
        // A null or empty summary hides the view with GONE. Any other text shows it and replaces
        // the old text.
        if (!TextUtils.isEmpty(summary)) {
            mSecondaryTextView.setVisibility(View.VISIBLE);
            mSecondaryTextView.setText(summary);
        } else {
            mSecondaryTextView.setVisibility(View.GONE);
        }
    }

    public void toggle() {
        mSwitchView.setChecked(!isChecked());
    }

    public void setChecked(boolean isChecked) {
        // Setting the value the switch already has does not change its state, so the listener only
        // hears about real changes.
        mSwitchView.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mSwitchView.isChecked();
    }

    @Override
    public void onClick(View v) {
        //click on the layout, should switch state
        toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnCheckedChangeListener != null) {
            //forward the new switch state with this view as source
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }
}
