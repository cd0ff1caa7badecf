package com.dalrira.magazine.keyguard.advert;

import android.view.View;

/**
 * Click listener of an advert view that hands on the ad's position and sdk id with the click.
 */
public abstract class AdvertViewClickListener implements View.OnClickListener {
    private final int mPosition;
    private final String mSdk;

    public AdvertViewClickListener(int position, boolean isSmallAd, String sdk) {
        mPosition = position;
        mSdk = sdk;
    }

    @Override
    public void onClick(View view) {
        onClick(view, mPosition, mSdk);
    }

    public abstract void onClick(View view, int position, String sdk);
}
