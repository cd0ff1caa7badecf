/*
 * Implements the ad page with empty lifecycle, update and listener methods, so calling them
 * changes nothing on screen. Only getDefaultView and getErrorView do work. They switch a view
 * passed in, which must contain the reaper_ad_lay, default_lay, describe_tv and data_progress ids,
 * between a loading panel with a progress bar and a failure panel without one. Each also records
 * the matching mode.
 */
package com.dalrira.magazine.lockscreen.cardpage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrira.magazine.R;
import com.dalrira.magazine.been.ReaperAd;
import com.dalrira.magazine.lockscreen.CustomWidgetHostViewAd;
import com.dalrira.magazine.lockscreen.LockscreenWidget;

public class LockscreenReaperPageImpl extends  LockscreenReaperPage{

    private static final String TAG = "Wgt.LockscreenReaperPage";
    private static final int AD_TIME_OUT = 15000;
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_ERROR = 2;
    private static final int MODE_OK = 3;

    private int mode;

    public LockscreenReaperPageImpl(Context context) {
        super(context);

    }

    @Override
    public void init(LockscreenWidget widget){

    }

    @Override
    public void updateAd(ReaperAd.DataBean  data) {

    }

    @Override
    public void updateBannerAd(String bean) {

    }

    @Override
    public void updateNativeAd(String bean) {

    }


    @Override
    public void setOnclickListner(CustomWidgetHostViewAd.OnClickLister listner) {

    }

    public void onStop() {

    }
    private void initDefaultView(){

    }
    private void updateAdView(View container){

    }


    protected void prepareView(View view){
    }

    /**
     * Shows the loading text and progress bar and hides the ad container; the view must hold all
     * four ids looked up here.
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
     * Unlike getDefaultView, hides the progress bar and shows the failure text; the ad container
     * stays hidden in both.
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
