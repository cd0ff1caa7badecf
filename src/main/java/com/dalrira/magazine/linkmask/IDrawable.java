/*
 * Produces a drawable from optional bundle parameters; MASK holds two compile-time switches, both
 * true.
 */
package com.dalrira.magazine.linkmask;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface IDrawable {

    interface MASK{
        boolean ENABLE = true;
        boolean ACCORDING_SELF = true;
    }

    Drawable generate(@Nullable Bundle params);

}
