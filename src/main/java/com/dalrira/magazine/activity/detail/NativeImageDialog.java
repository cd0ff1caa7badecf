/*
 * Shows one image, whose URL comes in the fragment arguments, in a full-screen dialog that closes
 * when tapped. newInstance stores the URL and onCreate reads it back. onCreateView loads it into
 * the root view with Glide. onActivityCreated removes the title before the base class attaches the
 * content, then makes the window full-screen.
 */
package com.dalrira.magazine.activity.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalrira.magazine.R;
import com.dalrira.magazine.utils.DeviceUtil;
import com.dalrira.magazine.utils.GlideApp;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.ReflectUtils;
import com.dalrira.magazine.widget.BaseDialogFragment;

/**
 * 图片预览弹框
 */
public class NativeImageDialog extends BaseDialogFragment {
    private static final String TAG = "NativeImageDialog";
    private static final String ARG_URL = "url";
    private String mUrl;


    /**
     * Passing the URL through arguments keeps it across fragment re-creation, which a constructor
     * parameter would not.
     */
    public static NativeImageDialog newInstance(String url) {

        NativeImageDialog dialog = new NativeImageDialog();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            Log.d(TAG, "url = " + mUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_native_image_dialog, container, false);
        // A tap anywhere dismisses the dialog. dismissAllowingStateLoss does not throw if state
        // was already saved.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // The layout's root view must be an ImageView for the cast below. The load is tied to this
        // fragment's lifecycle and cross-fades in.
        GlideApp.with(this).load(mUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon_native_placeholder)
                .error(R.drawable.icon_native_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into((ImageView)view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 去掉标题
        Window window = getDialog().getWindow();
        Log.d(TAG, "onActivityCreated");
        if (window != null) {
            // requestFeature must run before content is set, so it comes before
            // super.onActivityCreated, which installs the view into the dialog. makeFullScreen
            // follows it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        makeFullScreen();
    }

    private void makeFullScreen() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        Log.d(TAG, "makeFullScreen");

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // On Pie and later, the short-edges cutout mode is read and written by reflection. Any
        // failure is printed, and the attributes are applied again without the change.
        if (DeviceUtil.hasPieApi()) {
            // 允许内容延伸到刘海屏区域
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                int shortEdges = (Integer) ReflectUtils.reflect(WindowManager.LayoutParams.class)
                        .field("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").get();
                ReflectUtils.reflect(lp).field("layoutInDisplayCutoutMode", Integer.valueOf(shortEdges));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applying the attributes again makes the window take up the changed cutout mode.
            window.setAttributes(lp);
        }
        // 清除半透明状态栏和导航栏标记
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);

        // 锁屏上显示，导航栏半透明，由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Both translucent flags were cleared first and only navigation is added back. Drawing
        // system bar backgrounds is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 修改系统bar的颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        // 沉浸式全屏，隐藏导航栏
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
