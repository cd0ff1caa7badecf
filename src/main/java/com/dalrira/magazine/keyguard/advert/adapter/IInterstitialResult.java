/*
 * Failure callback for an interstitial ad, giving an error code and a message.
 */
package com.dalrira.magazine.keyguard.advert.adapter;

/**
 * 插屏广告接口
 */
public interface IInterstitialResult {

    void onAdFail(String code, String message);
}
