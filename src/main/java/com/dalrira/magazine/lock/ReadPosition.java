/*
 * Reads the position stored under "last_postion" (default 0) on whichever thread runs this task,
 * logs it, and posts it to the activity's UI thread. The activity is held weakly, so a pending
 * task doesn't keep it alive, and the task does nothing once the activity is collected.
 */
package com.dalrira.magazine.lock;

import com.dalrira.common.utils.TemplateRunnable;
import com.dalrira.magazine.Prefs;
import com.dalrira.magazine.utils.NLog;

import java.lang.ref.WeakReference;

public class ReadPosition implements Runnable {
    private WeakReference<MagazineKeyguardActivity> mRef;

    private static final String TAG = "ReadIndexRunnable";
    public ReadPosition(MagazineKeyguardActivity context) {
        mRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        if(mRef == null || mRef.get() == null) return;
        int sp = Prefs.getInt(mRef.get(), "last_postion",0);
        NLog.d(TAG,"NP:run:cache position = %d ", sp);

        mRef.get().runOnUiThread(new TemplateRunnable<Integer>(sp) {
            @Override
            protected void doRun(Integer integer) {
            }
        });
    }
}
