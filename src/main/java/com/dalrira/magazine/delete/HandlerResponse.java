package com.dalrira.magazine.delete;

import android.content.Context;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.utils.NLog;

import java.util.Collections;
import java.util.List;

/**
 * Applies one DeleteBean: stores its lastTime, then runs each data entry as a delete task in
 * ascending id order.
 */
public class HandlerResponse implements Runnable {

    private static final String TAG = "HandlerResponse";

    private DeleteBean mBean;
    private Context mContext;
    public HandlerResponse(Context context, DeleteBean bean) {
        mBean = bean;
        mContext = context;
    }

    @Override
    public void run() {
        NLog.d(TAG, "deleteBean = %s",mBean.toString());
        // These run before the empty check, so expired tasks are cleared and lastTime is stored
        // even when data is empty.
        DeleteHelper.clearExpiredDeleteTask(mContext);
        DeleteHelper.putDeleteLastTime(mContext, mBean.lastTime);
        List<DeleteBean.DataBean> datas = mBean.data;
        if (CollectionUtils.isEmpty(datas)) {
            NLog.w(TAG,"Data beans is empty!");
            return;
        }

        // Ascending order matters: evaluationTask rejects ids below the stored task id, and each
        // accepted entry stores its own id, so lower ids coming later would be dropped.
        Collections.sort(datas,new TaskIdComparator());
        for (DeleteBean.DataBean data : datas) {
            try {
                NLog.d(TAG,"data = %s",data.toString());
                DeleteTask task = new DeleteTask(data);
                int evaluation = evaluationTask(task);
                NLog.d(TAG,"evaluationTask id = %d,evaluation= %d ",(int) task.mTaskId,evaluation);
                if (evaluation < 0) {
                    continue;
                }

                // Stored before the target check, so a task without a target still raises the
                // minimum id for later entries.
                DeleteHelper.putTaskId(mContext, data.id);
                Target target = findTarget(DeleteHelper.toList(data.imei),DeleteHelper.toList(data.model),DeleteHelper.toList(data.channel));
                if ( target == null) {
                    NLog.w(TAG,"Sorry,You must make sure provide a target to run delete task!");
                    continue;
                }

                NLog.d(TAG,"Target = %s",target.toString());
                DBAction action = new DBAction(mContext,target,data);
                action.doAction();
                // Set only after doAction returns; if it throws, the cached task stays unrun and a
                // later pass evaluates it to 0.
                task.isRuned = true;
                TaskCache.update(mContext,task);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * return -1 invalid fields, -2 start > end, -3 outside the time window, -4 already run,
     * -5 error, -6 older than the cached task id, 0 cached but not run, 1 new task
     * @param task
     * @return
     */
    private int evaluationTask(DeleteTask task) {
        try {
            long start = task.mStartTime;
            long end = task.mEndTime;
            long id = task.mTaskId;
            if (start < 0 || end <= 0 || id < 0) {
                NLog.w(TAG,"evaluationTask start = %d ,end = %d ,id = %d",start,end,id);
                return -1;
            }

            // Checked before start and end, so a stale id gives -6 even when its times are also
            // bad.
            long taskId = DeleteHelper.getTaskId(mContext);
            if (taskId > id) {
                NLog.w(TAG,"evaluationTask cacheid = %d,id = %d",taskId,id);
                return -6;
            }

            if (start > end) {
                NLog.w(TAG,"evaluationTask start = %d,end = %d",start,end);
                return -2;
            }

            long now = System.currentTimeMillis()/1000;
            if (now < start || now > end) {
                NLog.w(TAG,"evaluationTask start = %d time = %d end = %d",start,now,end);
                return -3;
            }

            List<DeleteTask> tasks = TaskCache.getList(mContext);
            if (!CollectionUtils.isEmpty(tasks) && tasks.contains(task)) {
                DeleteTask t = tasks.get(tasks.indexOf(task));
                if (t.isRuned) {
                    return -4;
                }
                return 0;
            }
            // Cached as unrun here; an entry evaluated 0 later is run again.
            TaskCache.add(mContext,task);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return -5;
        }
        return 1;
    }

    private Target findTarget(List<String> imeis,List<String> models,List<String> channels) {
        NLog.d(TAG,"findTarget imeis:%s",CollectionUtils.isEmpty(imeis) ? "no value" : "has value");
        if (!CollectionUtils.isEmpty(imeis)) {
            Target t = new Target();
            t.type = "imei";
            t.action = "clear";
            t.value = imeis;
            t.extra = null;
            return t;
        }
        return findTarget(models,channels);
    }

    private Target findTarget(List<String> models,List<String> channels) {
        NLog.d(TAG,"findTarget models size = %d channels size = %d",CollectionUtils.sizeOf(models),CollectionUtils.sizeOf(channels));
        if (CollectionUtils.sizeOf(models) >= 1) {
            Target t = new Target();
            t.type = "model";
            t.action = "clear";
            t.value = models;
            // Channels narrow the target only when exactly one model is given.
            t.extra = CollectionUtils.sizeOf(models) > 1 ? null : channels;
            return t;
        }

        // With no model, channels become the target even when that list is empty.
        if (CollectionUtils.sizeOf(models) == 0) {
            Target t = new Target();
            t.type = "channel";
            t.action = "clear";
            t.value = channels;
            t.extra = null;
            return t;
        }

        NLog.w(TAG,"Can not find target!");
        return null;
    }
}
