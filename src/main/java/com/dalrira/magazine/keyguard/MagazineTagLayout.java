/*
 * Shows up to four tag chips for a magazine image, parsed from a JSON array string. Each valid
 * entry becomes a MagazineTagView that carries the image, its array index and the controller set
 * beforehand. The layout hides itself when no chip is added, and it passes color and clickability
 * changes to its chips.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class MagazineTagLayout extends LinearLayout {
    private static final String TAG = "kg_" + MagazineTagLayout.class.getSimpleName();

    /**
     * Copied into each chip when it is created, so it must be set before setTagList; later changes
     * do not reach existing chips.
     */
    private KeyguardMagazineController mMagazineController;

    public MagazineTagLayout(Context context) {
        super(context);
    }

    public MagazineTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagazineTagLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTagList(ScreenImg img, String tagList) {
        Log.d(TAG, "setTagList tagList:" + tagList);
        // Old chips are removed first so a repeated call replaces rather than appends.
        removeAllViews();
        if (TextUtils.isEmpty(tagList)) {
            setVisibility(GONE);
            return;
        }
        try {
            JSONArray tags = new JSONArray(tagList);
            for (int i = 0; i < tags.length(); i++) {
                TagData tagData = TagData.fromJson(tags.getJSONObject(i));
                tagData.setImg(img);
                // The index is the entry's place in the JSON array, not among shown chips; if
                // entry 0 is invalid, the first chip shown has index 1.
                tagData.setIndex(i);
                if (tagData.isValid()) {
                    appendTag(tagData);
                    // Parsing stops once four chips exist, even if more valid entries follow.
                    if (getChildCount() >= 4) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    private void appendTag(TagData tagData) {
        MagazineTagView tagView = (MagazineTagView) LayoutInflater.from(getContext())
                .inflate(R.layout.magazine_tag_view, null);
        tagView.setMagazineController(mMagazineController);
        tagView.setTagData(tagData);
        addView(tagView);
    }

    public void setMagazineController(KeyguardMagazineController controller) {
        mMagazineController = controller;
    }

    public void setColor(int color,boolean dark) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof MagazineTagView) {
                MagazineTagView tagView = (MagazineTagView) child;
                tagView.setColor(color , dark);
            }
        }
    }

    public void setClickability(boolean clickable) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof MagazineTagView) {
                MagazineTagView tagView = (MagazineTagView) child;
                tagView.setClickable(clickable);
            }
        }
    }
}
