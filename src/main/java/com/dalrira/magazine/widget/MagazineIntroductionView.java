/*
 * Introduction panel with three text lines and an open button that launches NetAuthActivity. After
 * inflation it binds the views and hides the second line on Android Go devices. On each
 * configuration change it reloads the three text sizes from dimension resources.
 */
package com.dalrira.magazine.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.activity.net.NetAuthActivity;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.QKCommRunMode;

public class MagazineIntroductionView extends FrameLayout {
    private static final String TAG = "MagazineIntroduction";
    private TextView mLine1TextView;
    private TextView mLine2TextView;
    private TextView mLine3TextView;
    private View mOpenButton;

    public MagazineIntroductionView(Context context) {
        super(context);
    }

    public MagazineIntroductionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineIntroductionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagazineIntroductionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLine1TextView = findViewById(R.id.line_1_text);
        mLine2TextView = findViewById(R.id.line_2_text);
        mLine3TextView = findViewById(R.id.line_3_text);
        // Nothing shown here makes the line visible again, so on Android Go the panel keeps two
        // lines.
        if (QKCommRunMode.getDefault().isAndroidGo()) {
            mLine2TextView.setVisibility(GONE);
        }
        mOpenButton = findViewById(R.id.open_magazine);
        mOpenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click mOpenButton");
                NetAuthActivity.start(getContext());
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        // getDimensionPixelSize already converts to pixels for the new configuration, so the size
        // is set in PX, while passing it as SP would scale it twice. Example: 14sp at a scale of 3
        // gives 42 px, which stays 42 here but would become 126 as SP.
        mLine1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.magazine_introduction_line_1_text_size));
        mLine2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.magazine_introduction_line_2_text_size));
        mLine3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.magazine_introduction_line_3_text_size));

    }
}
