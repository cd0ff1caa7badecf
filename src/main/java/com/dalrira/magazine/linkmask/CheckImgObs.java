/*
 * Observable that notifies its observers with a ColorBean only when the bean is non-null and
 * marked as a good bitmap.
 */
package com.dalrira.magazine.linkmask;

import java.util.Observable;

public class CheckImgObs extends Observable {

    public void onCheckImgFinished(ColorBean bean) {
        if (bean == null || !bean.isWellBitmap())
            return;
        setChanged();
        notifyObservers(bean);
    }
}
