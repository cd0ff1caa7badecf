/*
 * Mask drawable that returns one of two fixed bottom scrim resources, chosen by the isBlack flag
 * in the params bundle.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalrira.magazine.R;

public class DefaultDrawable  extends MaskDrawable {

    public DefaultDrawable(Context context) {
        super(context);
    }

    @Override
    public Drawable generate(@Nullable Bundle params) {
        // A null bundle or a missing key counts as false. True selects the white scrim resource
        // and false the black one.
        boolean isBlack = params != null && params.getBoolean("isBlack", false);
        int res;
        if (isBlack)
            res = R.drawable.magazine_bottom_scrim_white;
        else
            res = R.drawable.magazine_bottom_scrim_black;
        return ContextCompat.getDrawable(mContext, res);
    }
}
