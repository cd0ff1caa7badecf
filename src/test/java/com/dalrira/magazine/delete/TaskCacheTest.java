package com.dalrira.magazine.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The delete job's task cache: tasks kept across runs in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class TaskCacheTest {

    private static DeleteTask task(long id, long start, long end) {
        DeleteBean.DataBean data = new DeleteBean.DataBean();
        data.id = id;
        data.startTime = start;
        data.endTime = end;
        return new DeleteTask(data);
    }

    @Test
    public void addUpdateRemoveKeepOneCopyOfEachTask() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TaskCache.getList(context));

        TaskCache.add(context, task(7, 100, 200));
        TaskCache.add(context, task(7, 100, 200));
        TaskCache.add(context, task(-1, 100, 200));
        TaskCache.add(context, task(8, 300, 400));
        assertEquals(2, TaskCache.getList(context).size());

        DeleteTask run = task(7, 100, 200);
        run.isRuned = true;
        TaskCache.update(context, run);
        TaskCache.update(context, task(9, 1, 2));
        List<DeleteTask> tasks = TaskCache.getList(context);
        assertEquals(2, tasks.size());
        assertTrue(tasks.get(0).isRuned);

        TaskCache.remove(context, task(8, 300, 400));
        assertEquals(1, TaskCache.getList(context).size());
        TaskCache.clear(context);
        assertNull(TaskCache.getList(context));
    }
}
