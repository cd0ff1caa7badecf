/*
 * Plain holder that pairs an InterstitialAdBean with an integer through public fields.
 */
package com.dalrira.magazine.keyguard.advert;

import com.dalrira.common.proguard.NoNeedProguard;

public class TagBean implements NoNeedProguard {
    public InterstitialAdBean mBean ;
    public int mWhich;
}
