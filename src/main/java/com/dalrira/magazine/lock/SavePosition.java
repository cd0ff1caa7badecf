/*
 * Writes the position captured at construction to preferences under "last_postion", the key
 * ReadPosition reads back. The context is held weakly, and the write is skipped once it has been
 * collected.
 */
package com.dalrira.magazine.lock;

import android.content.Context;

import com.dalrira.magazine.Prefs;

import java.lang.ref.WeakReference;

public class SavePosition implements Runnable {
    private WeakReference<Context> mRef;
    private int mPostion;
    public SavePosition(Context pager, int position) {
        mPostion = position;
        mRef = new WeakReference<>(pager);
    }

    @Override
    public void run(){
        if(mRef == null || mRef.get() == null) return;
        Prefs.putInt(mRef.get(), "last_postion", mPostion);
    }
}
