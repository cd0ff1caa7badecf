/*
 * Holds the state machine shared by card pages: a card is in default (loading), error or OK mode,
 * and one layout holds a loading/error panel plus a container where subclasses put their content.
 * update shows the loading panel unless the card is already OK, asks the subclass to refresh
 * through updateState and arms an 8-second timeout. updateView marks success and cancels that
 * timeout, while the timeout firing before success, or a missing widget, shows the error panel.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrira.magazine.R;
import com.dalrira.magazine.lockscreen.CustomWidgetC;
import com.dalrira.magazine.lockscreen.LockscreenWidget;

public abstract class LockscreenCardPageImpl extends  LockscreenCardPage{
    static final String TAG = "LockscreenCardPage";

    protected static final int MODE_DEFAULT = 1;
    protected static final int MODE_ERROR = 2;
    protected static final int MODE_OK = 3;
    protected static final int WHAT_DEFAULT_DELAY = 1;
    /**
     * Milliseconds before the handler gives up on a refresh and shows the error panel, if the card
     * has not reached MODE_OK by then.
     */
    protected static final int DELAY_TIME = 8000;

    protected View mDefaultView;
    protected CustomWidgetC mWidget;
    protected Context mContext;
    protected ComponentName mComponentName;

    protected int mode;

    protected FrameLayout mContainer;

    @SuppressLint("HandlerLeak")
    public    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_DEFAULT_DELAY && mode != MODE_OK){
                getErrorView(mDefaultView);
            }
        }
    };


    public LockscreenCardPageImpl(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only a CustomWidgetC is kept; any other widget leaves mWidget and mComponentName null, which
     * makes update show the error panel. Subclasses call this first, since it creates mDefaultView
     * and mContainer.
     */
    public void init(LockscreenWidget widget){
        if(widget instanceof CustomWidgetC)
            mWidget = (CustomWidgetC) widget;
        mComponentName = mWidget == null ? null : mWidget.getComponent();
        mDefaultView = LayoutInflater.from(mContext).inflate(R.layout.app_widget_default_and_failed_layout, null);
        mContainer = mDefaultView.findViewById(R.id.reaper_ad_lay);
        prepareView(mDefaultView);
        addView(mDefaultView);
    }

    /**
     * A card already in MODE_OK keeps showing its content while refreshing. The timeout is posted
     * after updateState, so a subclass that calls updateView synchronously cannot cancel it; the
     * handler's mode check covers that case.
     */
    public void update(){
        if(mode != MODE_OK){
            if(mWidget == null){
                getErrorView(mDefaultView);
                return;
            }else{
                getDefaultView(mDefaultView);
            }
        }
        updateState();
        mHandler.sendEmptyMessageDelayed(WHAT_DEFAULT_DELAY, DELAY_TIME);
    }

    protected void initHeadView(int res, int text) {
        ImageView icon = mDefaultView.findViewById(R.id.app_module_icon);
        icon.setImageResource(res);
        TextView name = mDefaultView.findViewById(R.id.app_module_title);
        name.setText(text);
    }

    /**
     * Subclasses call this once their content is ready; it removes the pending timeout before
     * switching panels.
     */
    protected void updateView(FrameLayout container) {
        mHandler.removeMessages(WHAT_DEFAULT_DELAY);
        mDefaultView.findViewById(R.id.reaper_ad_lay).setVisibility(View.VISIBLE);
        mDefaultView.findViewById(R.id.default_lay).setVisibility(View.GONE);
        mode = MODE_OK;
    }


    /**
     * A view inflated with a null parent has no layout params, so new ones are made; -1 is
     * MATCH_PARENT and 17 is Gravity.CENTER.
     */
    protected void prepareView(View view){
        LayoutParams layout = (LayoutParams) view.getLayoutParams();
        if (null == layout) {
            layout = new LayoutParams(-1, -1);
        }

        layout.gravity = 17;
        view.setLayoutParams(layout);
    }

    /**
     * Loading panel: message and progress bar visible, content container hidden.
     */
    protected View getDefaultView(View view){
        mode = MODE_DEFAULT;
        view.findViewById(R.id.reaper_ad_lay).setVisibility(View.GONE);
        view.findViewById(R.id.default_lay).setVisibility(View.VISIBLE);
        TextView descView = view.findViewById(R.id.describe_tv);
        descView.setText(R.string.data_loading);
        descView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.data_progress).setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Failure panel: same as getDefaultView but with the failure message and no progress bar.
     */
    protected View getErrorView(View view){
        mode = MODE_ERROR;
        view.findViewById(R.id.reaper_ad_lay).setVisibility(View.GONE);
        view.findViewById(R.id.default_lay).setVisibility(View.VISIBLE);
        TextView descView = view.findViewById(R.id.describe_tv);
        descView.setText(R.string.data_loading_failed);
        descView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.data_progress).setVisibility(View.GONE);
        return view;
    }
}
