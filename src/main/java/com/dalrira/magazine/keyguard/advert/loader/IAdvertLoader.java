/*
 * Common contract for advert loaders: start and stop bracket use, load requests an advert for a
 * slot and column, and the rest forward show, click, reset, template and release calls.
 */
package com.dalrira.magazine.keyguard.advert.loader;

import android.view.View;

import java.util.ArrayList;

public interface IAdvertLoader {

    void start();
    void stop();

    void load(int advertSlotId, String advertColumnId, AdvertListener advertListener);

    void onShow(View view, int state, String id, String click);
    void onClick(View view, int state, boolean isSelf, int rawX, int rawY, int x, int y, String id, String click);

    void reset();
    void updateTemplates();
    void release(ArrayList<String> adIds);
}
