/*
 * Builds a settings row with an optional icon, a title, an optional summary and a
 * MagazineLuckyMoneySwitch. It inflates its layout into itself and reads the starting text, icon
 * and checked state from the QKSwitchPreference styleable attributes. Changes to the switch's
 * checked state pass through one inner listener to the OnSwitchClickChangeListener a caller sets.
 * After construction, the setters update the child views directly. The first
 * setSwitchButtonChecked call applies without animation, and every later call goes through the
 * switch's animating setChecked.
 */
package com.dalrira.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class MagazineLuckyMoneyQKSwitchPreference extends LinearLayout {

    private static final String TAG = "QKSwitchPreference";
    private String mTitle = "";
    private String mSummary = "";
    private Drawable mIcon = null;
    private View mSwitchPreferenceView;
    private ImageView mImvIcon;
    private TextView mTvTitle, mTvSummary;
    private MagazineLuckyMoneySwitch mSwitchButton;

    /**
     * Starting checked state from XML; false when no attributes are given.
     */
    private boolean bChecked = false;
    /**
     * False until the first setSwitchButtonChecked call and true from then on, so only that first
     * call skips the animation.
     */
    private boolean showAnimator = false;


    /**
     * Null until a caller sets one; the inner listener checks for null before forwarding.
     */
    private OnSwitchClickChangeListener mOnSwitchClickChangeListener;

    public void setOnSwitchClickChangeListener(OnSwitchClickChangeListener onSwitchClickChangeListener) {
        mOnSwitchClickChangeListener = onSwitchClickChangeListener;
    }

    public MagazineLuckyMoneyQKSwitchPreference(Context context) {
        this(context, null);
    }

    public MagazineLuckyMoneyQKSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagazineLuckyMoneyQKSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The other constructors all end here, passing zero for any style values they lack.
     */
    public MagazineLuckyMoneyQKSwitchPreference(Context context, AttributeSet attrs,
                                                int defStyleAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttrs, defStyleRes);

        TypedArray ta = null;
        // Passing this row as the parent attaches the layout to it, and inflate then returns this
        // row itself, so the lookups below search this view's children.
        mSwitchPreferenceView = LayoutInflater.from(context).inflate(R.layout.
                luckymoney_qk_switch_preference, this);
        if (null != attrs) {
            ta = context.obtainStyledAttributes(attrs,
                    R.styleable.QKSwitchPreference);
            // getString returns null when the attribute is absent; the title and summary steps
            // below handle that case.
            mTitle = ta.getString(R.styleable.QKSwitchPreference_switch_preference_title);
            mSummary = ta.getString(R.styleable.QKSwitchPreference_switch_preference_summary);
            mIcon = ta.getDrawable(R.styleable.QKSwitchPreference_switch_preference_icon);
            bChecked = ta.getBoolean(R.styleable.QKSwitchPreference_switch_preference_checked, false);
        }

        mImvIcon = (ImageView) mSwitchPreferenceView.findViewById(R.id.switch_preference_icon);
        mTvTitle = (TextView) mSwitchPreferenceView.findViewById(R.id.switch_preference_title);
        mTvSummary = (TextView) mSwitchPreferenceView.findViewById(R.id.switch_preference_summary);
        mSwitchButton = (MagazineLuckyMoneySwitch) mSwitchPreferenceView.findViewById(R.id.enabledswitch);

        // Setting any listener makes the frame clickable, so taps that reach the frame end there
        // with no action.
        LinearLayout mWidgetFrame = (LinearLayout) mSwitchPreferenceView.findViewById(R.id.widget_frame);
        // 拦截开关区域的点击事件
        mWidgetFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        // With no icon, the image view is removed from the layout rather than left empty.
        if (null == mIcon) {
            mImvIcon.setVisibility(View.GONE);
        } else {
            mImvIcon.setImageDrawable(mIcon);
        }
        if (null != mTitle) {
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setText("");
        }
        // A null or empty summary hides its line; the setSummary methods show it again.
        if (null != mSummary && !mSummary.isEmpty()) {
            mTvSummary.setText(mSummary);
            mTvSummary.setVisibility(View.VISIBLE);
        } else {
            mTvSummary.setVisibility(View.GONE);
        }

        // The checked state is applied before the inner listener is attached, so the starting
        // value is not logged or forwarded.
        mSwitchButton.setChecked(bChecked);
        mSwitchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // ta stays null when no attributes were passed, so recycle runs only after
        // obtainStyledAttributes.
        if (null != ta) {
            ta.recycle();
        }
    }


    /**
     * Field initializers run after the super constructor returns and before the rest of the
     * constructor body, so this listener already exists when the constructor attaches it to the
     * switch.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "isChecked=" + isChecked);
            if (null != mOnSwitchClickChangeListener) {
                mOnSwitchClickChangeListener.onSwitchClick(isChecked);
            }
        }
    };


    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int res) {
        mTvTitle.setText(res);
    }

    /**
     * Setting summary text always makes the summary line visible, even if it was hidden at
     * construction for being empty; the CharSequence and resource overloads below do the same.
     */
    public void setSummary(String summary) {
        if (View.VISIBLE != mTvSummary.getVisibility())
            mTvSummary.setVisibility(View.VISIBLE);
        mTvSummary.setText(summary);
    }

    public void setSummary(CharSequence summary) {
        if (View.VISIBLE != mTvSummary.getVisibility())
            mTvSummary.setVisibility(View.VISIBLE);
        mTvSummary.setText(summary);
    }

    public void setSummary(int res) {
        if (View.VISIBLE != mTvSummary.getVisibility())
            mTvSummary.setVisibility(View.VISIBLE);
        mTvSummary.setText(res);
    }

    public void setSummaryVisible(boolean visible) {
        if (visible) {
            mTvSummary.setVisibility(View.VISIBLE);
        } else {
            mTvSummary.setVisibility(View.GONE);
        }
    }

    public void setIcon(Drawable icon) {
        mImvIcon.setImageDrawable(icon);
    }

    public void setIcon(int res) {
        mImvIcon.setImageResource(res);
    }

    public void setIconVisible(boolean visible) {
        if (visible) {
            mImvIcon.setVisibility(View.VISIBLE);
        } else {
            mImvIcon.setVisibility(View.GONE);
        }
    }

    public MagazineLuckyMoneySwitch getSwitchButton() {
        return mSwitchButton;
    }

    public void setSwitchButtonEnabled(boolean enabled) {
        if (null != mSwitchButton) {
            Log.d(TAG, "mSwitchButton is not null ");
            mSwitchButton.setEnabled(enabled);
        } else {
            Log.d(TAG, "mSwitchButton is null ");
        }
    }

    /**
     * The first call jumps straight to the state through setCheckedImmediately. Every later call
     * uses the switch's setChecked, which animates once the switch is attached and laid out.
     */
    public void setSwitchButtonChecked(boolean isChecked) {
        if (!showAnimator) {
            mSwitchButton.setCheckedImmediately(isChecked);
            showAnimator = true;
        } else {
            if (null != mSwitchButton) {
                Log.d(TAG, "mSwitchButton is not null ");
                mSwitchButton.setChecked(isChecked);
            } else {
                Log.d(TAG, "mSwitchButton is null ");
            }
        }
    }


    public boolean isSwitchButtonChecked() {
        return mSwitchButton.isChecked();
    }


    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setSummaryColor(int color) {
        mTvSummary.setTextColor(color);
    }


    /**
     * Receives the new checked value each time the switch's checked state changes and the inner
     * listener forwards it.
     */
    public interface OnSwitchClickChangeListener {
        void onSwitchClick(boolean checked);
    }


}
