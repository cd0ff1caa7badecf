/*
 * Base IDrawable that stores a context for subclasses; its generate returns null, which
 * DefaultDrawable and LinkDrawable override with their own drawables.
 */
package com.dalrira.magazine.linkmask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class MaskDrawable implements IDrawable {

    protected Context mContext;

    public MaskDrawable(Context context){
        mContext = context;
    }

    @Override
    public Drawable generate(@Nullable Bundle params) {
        return null;
    }
}
