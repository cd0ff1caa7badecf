/*
 * Compound row view that inflates qk_preference_screen into itself and shows a title, a summary
 * and an optional status text. Initial texts come from the QikuPreferenceScreen XML attributes,
 * and a null or empty status hides the status view. The setters keep the String fields and the
 * TextViews in step, and every status setter makes the status view visible again.
 */
package com.dalrira.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义偏好设置控件，用于进入偏好设置界面，带标题，摘要，状态信息 <br>
 * 示例：<br>
 * <pre>
 * {@code  <com.dalrira.common.view.QKPreference
         android:id="@+id/qk_preference_screen"
         custom:qk_preference_title="@string/backup_title"
         custom:qk_preference_summary="@string/backup_title"
         custom:qk_preference_status="@string/backup_title"/>
 * }</pre>
 */
public class QKPreference extends LinearLayout {
    private static final String TAG = "QKPreference";

    private static final int USER_NULL = -10000;

    public int userHandle;
    public int color;

    private View mInitialView;

    private TextView mTvTitle;
    private TextView mTvSummary;
    private TextView mTvStatus;

    private int mTitleRes;
    /**
     * Start empty but are overwritten by TypedArray.getString when attributes are given, which
     * returns null for an unset attribute, hence the null checks below.
     */
    String mTitle = "";
    String mSummary = "";
    String mStatus = "";

    public QKPreference(Context context) {
        this(context, null);
    }

    public QKPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QKPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The chain ends in the four-argument LinearLayout constructor, which exists only from API 21;
     * the annotation silences that lint check.
     */
    @SuppressLint("NewApi")
    public QKPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view, so the lookups below
        // search the row's own children.
        mInitialView = mInflater.inflate(R.layout.qk_preference_screen, this);

        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.QikuPreferenceScreen);
            mTitle = tArray.getString(R.styleable.QikuPreferenceScreen_qk_preference_title);
            mSummary = tArray.getString(R.styleable.QikuPreferenceScreen_qk_preference_summary);
            mStatus = tArray.getString(R.styleable.QikuPreferenceScreen_qk_preference_status);
            // Returns the TypedArray to the framework for reuse; it must not be read after this.
            tArray.recycle();
        }

        mTvTitle = (TextView) mInitialView.findViewById(R.id.qk_preference_title);
        mTvSummary = (TextView) mInitialView.findViewById(R.id.qk_preference_summary);
        mTvStatus = (TextView) mInitialView.findViewById(R.id.qk_preference_status);

        // An empty or missing title or summary leaves whatever text the layout defines.
        if (mTitle != null && !mTitle.isEmpty()) {
            mTvTitle.setText(mTitle);
        }
        if (mSummary != null && !mSummary.isEmpty()) {
            mTvSummary.setText(mSummary);
        }
        if (mStatus != null && !mStatus.isEmpty()) {
            mTvStatus.setText(mStatus);
        } else {
            mTvStatus.setVisibility(View.GONE);
        }
    }

    public void setTitle(final String titile) {
        mTitle = titile;
        mTvTitle.setText(mTitle);
    }

    /**
     * toString is called on the argument, so a null CharSequence throws here.
     */
    public void setTitle(CharSequence title) {
        mTitle = title.toString();
        mTvTitle.setText(mTitle);
    }

    public void setTitle(int resId) {
        // The string is resolved once, at call time, so a later configuration change shows the old
        // text until it is set again.
        mTitle = getContext().getResources().getString(resId);
        mTvTitle.setText(mTitle);
    }

    public void setSummary(final String summary) {
        mSummary = summary;
        mTvSummary.setText(mSummary);
    }

    public void setSummary(CharSequence summary) {
        mSummary = summary.toString();
        mTvSummary.setText(mSummary);
    }

    public void setSummary(int resId) {
        mSummary = getContext().getResources().getString(resId);
        mTvSummary.setText(mSummary);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    public void setSummaryColor(int color) {
        mTvSummary.setTextColor(color);
    }

    /**
     * Unlike the constructor, the status setters show the view even for an empty string.
     */
    public void setStatus(final String status) {
        mStatus = status;
        mTvStatus.setText(mStatus);
        mTvStatus.setVisibility(View.VISIBLE);
    }

    public void setStatus(int resId) {
        mStatus = getContext().getResources().getString(resId);
        mTvStatus.setText(mStatus);
        mTvStatus.setVisibility(View.VISIBLE);
    }

    public void setStatus(CharSequence status) {
        mStatus = status.toString();
        mTvStatus.setText(mStatus);
        mTvStatus.setVisibility(View.VISIBLE);
    }
}
