/*
 * A tag chip that shows a TagData name and, when tapped, asks the controller to open a web view
 * for the tag's image and array index. setColor sets the text color and picks a dark or light
 * background drawable.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.Log;

public class MagazineTagView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "kg_" + MagazineTagView.class.getSimpleName();

    private KeyguardMagazineController mMagazineController;
    private TextView mTextView;
    private TagData mTagData;

    public MagazineTagView(Context context) {
        super(context);
    }

    public MagazineTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagazineTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set only after inflation from a layout that has magazine_tag_text; updateContent and
        // setColor rely on it.
        mTextView = (TextView) findViewById(R.id.magazine_tag_text);

    }

    public void setMagazineController(KeyguardMagazineController controller) {
        mMagazineController = controller;
    }

    public void setTagData(TagData tagData) {
        mTagData = tagData;
        updateContent();
    }

    private void updateContent() {
        if (mTagData == null) {
            return;
        }

        mTextView.setText(mTagData.getName());
        // The click listener is attached only once data is set, so a chip without data does not
        // respond to taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mMagazineController != null) {
            // Passes the image and index stored by MagazineTagLayout.setTagList.
            mMagazineController.launchWebViewActivity(mTagData.getImg(), mTagData.getIndex());
        } else {
            Log.d(TAG, " onClick mMagazineController is null");
        }
    }

    public void setColor(int textColor,boolean dark) {
        mTextView.setTextColor(textColor);
        // dark selects the black background; otherwise the white one is used.
        if (dark) {
            mTextView.setBackground(getContext().getDrawable(R.drawable.magazine_tag_background_black));
        } else {
            mTextView.setBackground(getContext().getDrawable(R.drawable.magazine_tag_background_white));
        }
    }
}
