/*
 * Callback that receives each advert load result, successful or failed.
 */
package com.dalrira.magazine.keyguard.advert.loader;

public interface AdvertListener {
    void onResponse(AdvertResponse response);
}
