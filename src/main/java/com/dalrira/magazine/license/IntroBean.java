/*
 * Plain holder for one policy or license link: type, title, URL, intro-view flag, click listener
 * and lock screen reference.
 */
package com.dalrira.magazine.license;

import android.view.View;

import com.dalrira.common.proguard.NoNeedProguard;
import com.dalrira.magazine.keyguard.LockscreenInterface;

import java.lang.ref.WeakReference;

public class IntroBean implements NoNeedProguard {
    interface TYPE {
        int POLICY = 1;
        int LICENSE = 2;
    }
    /**
     * Weak, so the bean does not keep the lock screen interface alive.
     */
    public WeakReference<LockscreenInterface> mJumper;
    public int mType;
    public String mTitle;
    public String mUrl;
    public boolean isIntroView;
    public View.OnClickListener mOnClickListener;
}
