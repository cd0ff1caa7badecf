/*
 * Plain holder with public fields carrying an argument, a task id and a download callback
 * together.
 */
package com.dalrira.magazine.widget;

import com.dalrira.magazine.MagazineManager;

public class HandlerArg {
    public Object mArg;
    public int mTaskID;
    public MagazineManager.DownImgsCallBack mCallBack;

    public HandlerArg() {

        // The defaults are -1 for the argument, boxed as an Integer, and -1 for the task id, with
        // no callback.
        this(-1, -1, null);
    }
    public HandlerArg(Object arg, int taskId, MagazineManager.DownImgsCallBack callBack) {
        mArg = arg;
        mTaskID = taskId;
        mCallBack = callBack;
    }
}
