package com.dalrira.magazine.keyguard.advert.adapter;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

/**
 * 固定栏三方广告接口
 */
public interface IThirdAdCallback  {

    /**
     * 获取APP状态
     */
    public int getAPPStatus();

    /**
     * 获取下载progress
     */
    public int getProgress();

    /**
     * 按名称获取属性
     */
    public Object getMethod(String name);

    /**
     * 按名称设置属性
     */
    public void setMethod(String name, Object data);

    /**
     * 点击三方广告
     */
    public void onAdClick(Activity context, View widget);

    /**
     * 返回APP信息
     */
    public JSONObject getAPPInfo();

    /**
     * 关闭广告
     */
    public void onAdClosed();

    /**
     * 显示广告
     */
    public void onAdShowed(View view);

}
