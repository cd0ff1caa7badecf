package com.dalrira.magazine.keyguard.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalrira.magazine.been.ToolMenuAppBean;
import com.dalrira.magazine.lock.MagazineKeyguardHelper;
import com.dalrira.magazine.network.report.Event;
import com.dalrira.magazine.network.report.EventReporter;
import com.dalrira.magazine.utils.NLog;

/**
 * One button of the tool menu. The icon comes from the bean's drawable id or local image, and its
 * selected icon shows while the button is pressed or selected. A click reports tool_module_click
 * and then runs onClick() of the subclass.
 */
public abstract class ToolItem {
    private static final String TAG = "ToolItem";
    private final Context mContext;
    private final ToolMenuAppBean mData;
    private ImageView mView;

    public ToolItem(@NonNull Context context, @NonNull ToolMenuAppBean data) {
        mContext = context;
        mData = data;
    }

    public ImageView getView() {
        if (mView == null) {
            mView = new ImageView(mContext);
            mView.setImageDrawable(createIcon());
            mView.setContentDescription(mData.getName());
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolItem.this.onClick();
                }
            });
        }
        return mView;
    }

    protected void onClick() {
        NLog.d(TAG, "onClick %s", mData.getName());
        EventReporter.report(mContext, new Event.Builder("tool_module_click")
                .addAttrs("tool_name", mData.getName())
                .setActivityMode(MagazineKeyguardHelper.isActivityMode(mContext))
                .build());
    }

    public ToolMenuAppBean getData() {
        return mData;
    }

    public Context getContext() {
        return mContext;
    }

    private Drawable createIcon() {
        Drawable normal = loadIcon(mData.getDrawableId(), mData.getUrl());
        Drawable selected = loadIcon(mData.getSelectedDrawable(), mData.getSelectedUrl());
        if (selected == null) {
            return normal;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private Drawable loadIcon(int resId, String url) {
        if (resId != -1) {
            try {
                return mContext.getDrawable(resId);
            } catch (RuntimeException e) {
                NLog.w(TAG, "loadIcon %d: %s", resId, e);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : url;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
    }
}
