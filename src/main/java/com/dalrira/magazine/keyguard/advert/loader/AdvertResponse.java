/*
 * Immutable result of an advert load: either an error or a view, each paired with the advert info
 * it concerns. Loaders build it through the two static factories and hand it to an AdvertListener.
 */
package com.dalrira.magazine.keyguard.advert.loader;

import android.view.View;

import com.dalrira.magazine.keyguard.advert.process.aidl.AdvertInfo;

public class AdvertResponse {
    private final AdvertError error;
    private final View view;
    private final AdvertInfo advertInfo;

    public AdvertResponse(AdvertError error, View view, AdvertInfo advertInfo) {
        this.error = error;
        this.view = view;
        this.advertInfo = advertInfo;
    }

    /**
     * Success is judged only by the error being null, so a success response built with a null view
     * still counts as successful.
     */
    public boolean isSuccessful() {
        return error == null;
    }

    public View getView() {
        return view;
    }

    public AdvertError getError() {
        return error;
    }

    public AdvertInfo getAdvertInfo() {
        return advertInfo;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(128);
        result.append(getClass().getSimpleName());
        result.append('{');
        result.append(Integer.toHexString(System.identityHashCode(this)));
        result.append(' ');
        if (isSuccessful()) {
            result.append("success:");
        } else {
            result.append("error:").append(error);
        }
        result.append(' ').append(advertInfo.toString());
        result.append('}');

        return result.toString();
    }

    /**
     * Leaves the error null, so isSuccessful returns true.
     */
    public static AdvertResponse success(View view, AdvertInfo advertInfo) {
        return new AdvertResponse(null, view, advertInfo);
    }

    /**
     * The view is always null for an error response.
     */
    public static AdvertResponse error(AdvertError error, AdvertInfo advertInfo) {
        return new AdvertResponse(error, null, advertInfo);
    }
}
