/*
 * Holds the current image id and the next ScreenImg together so both can be serialized as one
 * object.
 */
package com.dalrira.magazine.lock;

import com.dalrira.common.proguard.NoNeedProguard;
import com.dalrira.magazine.been.ScreenImg;

import java.io.Serializable;

public class UnlockBean implements NoNeedProguard, Serializable {
    public int mCurImgid;
    public ScreenImg mNextBean;
}
