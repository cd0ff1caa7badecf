/*
 * Shows one tappable image per tool menu entry and keeps those images in step with the latest
 * entry list. refreshView stores the list and calls initView, which removes every child and
 * rebuilds the buttons through ToolItemFactory, tagging each ImageView with its ToolItem. initView
 * also records the buttons in mChildList and the GIF-icon buttons in mGifList, which setColor
 * later uses to tint the non-GIF icons. destroyView reaches the ToolItem through each child's tag
 * to stop flashlight listening and GIF rendering. reportToolShow sends one "tool_module_show"
 * event per stored entry.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.keyguard.tools.ToolItem;
import com.dalrira.magazine.keyguard.tools.ToolItemFactory;
import com.dalrira.magazine.keyguard.tools.flashlight.FlashlightItem;
import com.dalrira.magazine.keyguard.tools.gifplayer.IGifPlayer;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.DensityUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

public class MagazineToolsMenuView extends LinearLayout {
    private static final String TAG = "kg_MagazineToolsMenuView";
    @Nullable
    private List<ToolMenuAppBean> mAppStatus;
    /**
     * Buttons built by the last initView, in list order; the two-entry spacer view is not
     * included.
     */
    private List<ImageView> mChildList = new ArrayList<>();
    /**
     * Buttons whose bean reports a GIF icon; setColor skips them when it applies a tint.
     */
    private List<ImageView> mGifList = new ArrayList<>();
    private KeyguardMagazineController mMagazineController;

    public MagazineToolsMenuView(Context context) {
        this(context, null);
    }

    public MagazineToolsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Builds here only if refreshView already supplied a non-empty list before inflation
        // finished.
        if (mAppStatus != null && mAppStatus.size() > 0) {
            initView(mAppStatus);
        }
    }

    public void setMagazineController(KeyguardMagazineController controller) {
        mMagazineController = controller;
    }

    private void initView(@NonNull List<ToolMenuAppBean> showAppMenuList) {

        // Lists with zero or one entry return before removeAllViews, so whatever buttons were
        // shown before stay in place.
        if (showAppMenuList.isEmpty() || showAppMenuList.size() == 1) {
            return;
        }

        Log.d(TAG, "tools menu list = " + showAppMenuList);
        // Clearing the views and both lists first keeps repeated refreshes from stacking duplicate
        // buttons.
        removeAllViews();
        mChildList.clear();
        mGifList.clear();
        for (int i = 0; i < showAppMenuList.size(); i++) {
            ToolMenuAppBean item = showAppMenuList.get(i);
            Log.d(TAG, "tool menu name = " + item.getName());
            ImageView img = createNewButton(item, i);
            try {
                // With exactly two entries, each button gets 12dp top and bottom margins, and a
                // zero-width, weight-1, 40dp-tall spacer is added after the first one to take up
                // the leftover space between them.
                if (showAppMenuList.size() == 2) {
                    int margin = DensityUtil.dip2px(getContext(), 12);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, margin, 0, margin);
                    img.setLayoutParams(layoutParams);
                }
                addView(img);
                if (showAppMenuList.size() == 2 && i == 0) {
                    View view = new View(getContext(), null);
                    LayoutParams viewParam = new LayoutParams(0, DensityUtil.dip2px(getContext(), 40));
                    viewParam.weight = 1;
                    view.setLayoutParams(viewParam);
                    addView(view);
                }
            } catch (Exception e) {
                NLog.d(TAG, "工具栏图标" + e.getStackTrace());
            }
            if (item.isGifIcon()) {
                mGifList.add(img);
            }
            mChildList.add(img);
        }
        requestLayout();
    }

    private ImageView createNewButton(@NonNull ToolMenuAppBean item, int pos) {
        ToolItem view = ToolItemFactory.createToolItem(getContext(), item, mMagazineController);
        ImageView img = view.getView();
        // The tag holds the ToolItem so that destroyView can reach it later from the child view.
        img.setTag(view);
        return img;
    }

    private void addExtraButton(@NonNull List<ToolMenuAppBean> newList) {
        // getChildCount counts every child, including the two-entry spacer; if newList is not
        // longer, pieces is zero or negative and nothing is added.
        int oldSize = getChildCount(), newSize = newList.size();
        int pieces = newSize - oldSize;
        for (int pos = 0; pos < pieces; ++pos) {
            int newIndex = oldSize + pos;
            View extraView = createNewButton(newList.get(newIndex), newIndex);
            addView(extraView);
        }
    }

    private Intent adjustTheRightIntentIfNeeded(String pkg, Intent intent) {

        Intent adjustedIntent = intent;

        checkIntentExist(adjustedIntent);

        return intent;
    }

    private boolean checkIntentExist(Intent intent) {
        return intent != null;
    }

    private void deleteExtraButton(@NonNull List<ToolMenuAppBean> newList) {
        int oldSize = getChildCount(), newSize = newList.size();
        int pieces = oldSize - newSize;
        for (int pos = 0; pos < pieces; ++pos) {
            // Removes from the highest index down, so the indexes still to be visited stay valid;
            // for example, with 5 children and 3 entries it removes index 4 and then index 3.
            View extraView = getChildAt(oldSize - 1 - pos);
            removeView(extraView);
        }
    }

    private void initData(List<ToolMenuAppBean> source) {
        mAppStatus = source;
    }

    public void refreshView(@Nullable List<ToolMenuAppBean> source) {
        initData(source);
        // A null list is stored but leaves the current buttons untouched.
        if (source == null) {
            return;
        }
        initView(source);
    }

    public void destroyView() {
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) == null) {
                continue;
            }
            // A child without a tag, such as the spacer, gives null here and is skipped by the
            // checks below.
            ToolItem tag = (ToolItem) getChildAt(index).getTag();
            if (tag instanceof FlashlightItem) {
                FlashlightItem lightItem = (FlashlightItem) tag;
                lightItem.handleSetListening(false);
            }
            if (tag != null) {
                ImageView iv = tag.getView();
                if (iv instanceof IGifPlayer) {
                    ((IGifPlayer) iv).stopRendering();
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NLog.d(TAG, "onConfigurationChanged");
    }

    public void setColor(int mToolsSystemColor, int mDefaultSystemColor) {
        NLog.d(TAG, "#setColor:%d", mToolsSystemColor);
        if (mChildList != null && mChildList.size() > 0) {
            for (ImageView imageView : mChildList) {
                // When the tool colour equals the default, every filter is cleared, GIF buttons
                // included; otherwise only the non-GIF buttons are tinted.
                if (mDefaultSystemColor == mToolsSystemColor) {
                    imageView.setColorFilter(null);
                } else {
                    if (mGifList != null) {
                        if (mGifList.contains(imageView)) {
                            continue;
                        }
                    }
                    imageView.setColorFilter(mToolsSystemColor);
                }
            }
        } else {
            NLog.d(TAG, "no child");
        }
    }

    public void reportToolShow() {
        if (mAppStatus != null) {
            // post runs the reporting later on the UI thread, so mAppStatus is checked again
            // inside, because refreshView may have set it to null in the meantime.
            post(new Runnable() {
                @Override
                public void run() {
                    NLog.d(TAG, "reportToolShow tool = " + mAppStatus);
                    if (mAppStatus == null) {
                        return;
                    }
                    for (int i = 0; i < mAppStatus.size(); i++) {
                        Event event = new Event.Builder("tool_module_show")
                                .addAttrs("tool_name", mAppStatus.get(i).getName())
                                .setActivityMode(MagazineKeyguardHelper.isActivityMode(getContext()))
                                .build();
                        EventReporter.report(getContext(), event);
                    }
                }
            });
        }
    }
}
