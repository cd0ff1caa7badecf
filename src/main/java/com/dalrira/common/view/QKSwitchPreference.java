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

import com.dalrira.android.widget.QkSwitch;

@SuppressLint("NewApi")
public class QKSwitchPreference extends LinearLayout {
	private View mSwitchPreferenceView = null;
	private ImageView mImvIcon = null;
	private TextView mTvTitle = null;
	private TextView mTvSummary = null;
	private QkSwitch mSwitchButton;
	private Drawable mIcon = null;
	private String mTitle = "";
	private String mSummary = "";
	private boolean bChecked = false;
	private static final String TAG = "QKSwitchPreference";
	private boolean showAnimator = false;

	/**
	 * will call back true or false in onSwitchClick when click the switch
	 */

	private OnSwitchClickChangeListener mOnSwitchClickChangeListener;

	//set the SwitchClickChangeListener
	public void setOnSwitchClickChangeListener(
			OnSwitchClickChangeListener mOnSwitchClickChangeListener) {
		this.mOnSwitchClickChangeListener = mOnSwitchClickChangeListener;
	}

	/**
	 * Switch click listener
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// Forwards every change the switch reports, so a setSwitchButtonChecked call reaches the
		// listener just as a tap does.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG, "   isChecked=" +isChecked);
			if (mOnSwitchClickChangeListener != null) {
				mOnSwitchClickChangeListener.onSwitchClick(isChecked);
			}
		}
	};

    public QKSwitchPreference(Context context) {
        this(context, null);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QKSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
		super(context, attrs, defStyleAttr,defStyleRes);
		TypedArray a = null;
		// With this view as root the layout is attached and inflate returns this view, so the
		// lookups and the click and focus settings apply to the preference itself.
		mSwitchPreferenceView = LayoutInflater.from(context).inflate(
				R.layout.qk_switch_preference, this);
		mSwitchPreferenceView.setClickable(false);
		mSwitchPreferenceView.setFocusable(false);
		if (attrs != null) {
			a = context.obtainStyledAttributes(attrs,R.styleable.QKSwitchPreference);
			mTitle = a.getString(R.styleable.QKSwitchPreference_switch_preference_title);
			mSummary = a.getString(R.styleable.QKSwitchPreference_switch_preference_summary);
			mIcon = a.getDrawable(R.styleable.QKSwitchPreference_switch_preference_icon);
			// A missing checked attribute leaves the switch off.
			bChecked = a.getBoolean(R.styleable.QKSwitchPreference_switch_preference_checked,false);
		}
		mImvIcon = (ImageView) mSwitchPreferenceView.findViewById(R.id.switch_preference_icon);
		mTvTitle = (TextView) mSwitchPreferenceView.findViewById(R.id.switch_preference_title);
		mTvSummary = (TextView) mSwitchPreferenceView.findViewById(R.id.switch_preference_summary);
		mSwitchButton = (QkSwitch) mSwitchPreferenceView.findViewById(R.id.enabledswitch);

		// Without an XML icon the image is GONE; setIcon later does not show it again, only
		// setIconVisible(true) does.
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
		// A null or empty summary hides the line, so the title takes the space.
		if (null == mSummary || mSummary.isEmpty()) {
			mTvSummary.setVisibility(View.GONE);
		} else {
			mTvSummary.setText(mSummary);
			mTvSummary.setVisibility(View.VISIBLE);
		}
		// The XML state is applied before the listener is attached, so it is never reported as a
		// change.
		mSwitchButton.setChecked(bChecked);
		mSwitchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Only recycled when it was obtained, which happens only when attrs is non-null.
		if(a != null){
		    a.recycle();
		}
	}

	/**
	 *Used to set the title text by String
	 *
	 *@param title
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	/**
	 *Used to set the title text by CharSequence
	 *
	 *@param title
	 */
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}

	/**
	 *Used to set the title text by String resource id
	 *
	 *@param resid
	 */
	public void setTitle(int resid) {
		mTvTitle.setText(resid);
	}

	/**
	 *Used to set the summary text by string.
	 *
	 *@param summary
	 */
	public void setSummary(String summary) {
		// Any summary set here shows the line, even an empty one, unlike the constructor, which
		// hides empty text.
		if (mTvSummary.getVisibility() != View.VISIBLE) {
			mTvSummary.setVisibility(View.VISIBLE);
		}
		mTvSummary.setText(summary);
	}

	/**
	 *Used to set the summary text by CharSequence
	 *
	 *@param summary
	 */
	public void setSummary(CharSequence summary) {
		if (mTvSummary.getVisibility() != View.VISIBLE) {
			mTvSummary.setVisibility(View.VISIBLE);
		}
		mTvSummary.setText(summary);
	}

	/**
	 *Used to set the summary text by string resource id.
	 *
	 *@param resid
	 */
	public void setSummary(int resid) {
		if (mTvSummary.getVisibility() != View.VISIBLE) {
			mTvSummary.setVisibility(View.VISIBLE);
		}
		mTvSummary.setText(resid);
	}

	/**
	 *Used to set the summary visible.
	 *
	 *@param visible
	 */
	public void setSummaryVisible(boolean visible) {
		if (visible) {
			mTvSummary.setVisibility(View.VISIBLE);
		} else {
			mTvSummary.setVisibility(View.GONE);
		}
	}

	/**
	 *Used to set the icon drawable.
	 *
	 *@param icon
	 */
	public void setIcon(Drawable icon) {
		mImvIcon.setImageDrawable(icon);
	}

	/**
	 *Used to set the icon resource id.
	 *
	 *@param resid
	 */
	public void setIcon(int resid) {
		mImvIcon.setImageResource(resid);
	}

	/**
	 *Used to set the icon visible.
	 *
	 *@param visible
	 */
	public void setIconVisible(boolean visible) {
		if (visible) {
			mImvIcon.setVisibility(View.VISIBLE);
		} else {
			mImvIcon.setVisibility(View.GONE);
		}
	}

	/**
	 *Used to get the switch button.
	 *
	 *@return the switch button
	 */
	public QkSwitch getSwitchButton(){
		return mSwitchButton;
	}

	public void setSwitchButtonEnabled( boolean enabled){
		if(mSwitchButton != null){
			Log.d(TAG, "mSwitchButton is not null ");
			mSwitchButton.setEnabled(enabled);
		} else {
			Log.d(TAG, "mSwitchButton is null ");
		}
	}
	/**
	 *Used to set the switch state.
	 *
	 *@param checked
	 */
	public void setSwitchButtonChecked( boolean checked){
		// Only the very first call jumps without animation; showAnimator is never reset, so every
		// later call animates.
		if(!showAnimator){
			mSwitchButton.setCheckedImmediately(checked);
			showAnimator  = true;
		} else{
			if(mSwitchButton != null){
				Log.d(TAG, "mSwitchButton is not null ");
				mSwitchButton.setChecked(checked);
			} else {
				Log.d(TAG, "mSwitchButton is null ");
			}
			  
		}

	}
	/**
	 *Used to get the switch state.
	 *
	 *@return checked
	 */	
	public boolean isSwitchButtonChecked(){
		// Reads the live switch, not bChecked, which only holds the initial XML value.
		return mSwitchButton.isChecked();
	}

	/**
	 * Takes a packed color value, not a color resource id.
	 */
	public void setTitleColor(int color) {
		mTvTitle.setTextColor(color);
	}

	public void setSummaryColor(int color) {
		mTvSummary.setTextColor(color);
	}
	/**
	 * The listener interface for receiving onSwitchClick event.
	 */
	public interface OnSwitchClickChangeListener {
        /**
         * when click the switch,will call back the checked in this method.
         * @param isChecked
         */
        void onSwitchClick(boolean isChecked);
    }
}
