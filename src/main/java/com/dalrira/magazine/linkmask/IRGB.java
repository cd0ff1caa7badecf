/*
 * Maps one ARGB color to another; callers must use the returned value.
 */
package com.dalrira.magazine.linkmask;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;

public interface IRGB {

    @CheckResult
    @ColorInt
    int onCustomColor(@ColorInt int rgb);
}
