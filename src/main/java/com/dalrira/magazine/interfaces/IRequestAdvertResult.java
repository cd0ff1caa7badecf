package com.dalrira.magazine.interfaces;

import com.dalrira.magazine.keyguard.advert.adapter.IInterstitialResult;

/**
 * Result of an advert request; a failure arrives through IInterstitialResult.onAdFail.
 */
public interface IRequestAdvertResult extends IInterstitialResult {
    void onAdSuccess(String adCode, String json);
}
