/*
 * Ad load outcomes: an ad or config timeout, success with the ad's view, or an error.
 */
package com.dalrira.magazine.keyguard.advert.adapter;

import android.view.View;

/**
 * 广告加载结果回调
 */
public interface INotifiableController {

    void onAdTimeout();
    void onConfigureTimeout();
    void onADSuccess(View view);

    void onADError(String what);
}
