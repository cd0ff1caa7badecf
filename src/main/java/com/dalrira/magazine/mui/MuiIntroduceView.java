/*
 * Introductory panel that sets itself up after layout inflation. The open button starts
 * NetAuthActivity, two intro strings are joined into the content text, and a title icon is sized
 * and offset with dp values that differ in elder mode. The size helpers turn a normal or elder dp
 * value into pixels.
 */
package com.dalrira.magazine.mui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.net.NetAuthActivity;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

import java.util.Locale;

public class MuiIntroduceView extends RelativeLayout {
    private static final String TAG = "MuiIntroduceView";
    private TextView mOpenBtn;
    private TextView mContentView;
    private TextView mTitle;

    public MuiIntroduceView(Context context) {
        super(context);
    }

    public MuiIntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each findViewById assumes the inflated layout contains these ids, so this setup can only run
     * after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.content_tv);
        mOpenBtn = findViewById(R.id.open_magazine);
        mOpenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click mOpenButton");
                NetAuthActivity.start(getContext());
            }
        });
        // The two sentences are joined with no separator between them.
        String content = String.format(Locale.getDefault(), "%s%s",
                getResources().getString(R.string.intro_sentence_1),
                getResources().getString(R.string.intro_sentence_2));
        mContentView.setText(content);

        final boolean elderMode = QKCommRunMode.getDefault().isElderModel();

        mTitle = findViewById(R.id.title_text);
        final Drawable titleIcon = ContextCompat.getDrawable(getContext(), R.drawable.mui_normal_title_yellow_icon);
        // The icon is 3×16 dp normally and 4×26 dp in elder mode.
        int iconW = size(elderMode, 3, 4);
        int iconH = size(elderMode, 16, 26);
        titleIcon.setBounds(0, 0, iconW, iconH);
        mTitle.setCompoundDrawablePadding(size(elderMode, 8, 6));
        mTitle.setCompoundDrawables(titleIcon, null, null, null);

        // shift the icon so it sits centred against the title line height
        final int offset = (size(elderMode, 16, 33) - iconH) / 2;
        // Bounds are set again after attaching the drawable so that only its vertical position
        // moves. Normal mode gives offset (16−16)/2 = 0. In elder mode at density 2, the offset is
        // (66−52)/2 = 7 px.
        titleIcon.setBounds(0, offset, iconW, offset + iconH);
    }

    /**
     * Uses the same dp value for both modes.
     */
    protected int size(boolean isElderMode, int nDp) {
        return size(isElderMode, nDp, nDp);
    }

    /**
     * nDp is used in normal mode and eDp in elder mode, each converted to pixels for the current
     * context.
     */
    protected int size(boolean isElderMode, int nDp, int eDp) {
        int size;
        if (isElderMode) {
            size = DensityUtil.dip2px(getContext(), eDp);
        } else {
            size = DensityUtil.dip2px(getContext(), nDp);
        }
        return size;
    }
}
