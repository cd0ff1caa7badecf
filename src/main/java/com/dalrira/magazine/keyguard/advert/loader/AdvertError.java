package com.dalrira.magazine.keyguard.advert.loader;

/**
 * The reason an advert load failed.
 */
public class AdvertError {
    private final String errorMsg;

    public AdvertError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
