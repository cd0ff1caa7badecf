package com.dalrira.magazine.delete;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps delete tasks as one Gson JSON array under key Tasks in delete_tasks. Every method is
 * synchronized on the class, so the read-modify-write in add, update and remove never interleaves.
 */
public class TaskCache {

    public static final String PREFS_NAME = "delete_tasks";
    public static final String TIMESTAMPS = "Tasks";

    private TaskCache() {

    }

    public static synchronized void saveList(Context context, List<DeleteTask> tasks) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Gson gson = new Gson();
            String jsonFavorites = gson.toJson(tasks);

            editor.putString(TIMESTAMPS, jsonFavorites);
            // apply updates the in-memory preferences at once, so the next getList already sees
            // this list.
            editor.apply();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public static synchronized void clear(Context context) {
        if (context == null) {
            return;
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(TIMESTAMPS);
            editor.apply();
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Ignores id -1, and adds only when no equal task is cached, so duplicates are dropped.
     */
    public static synchronized void add(Context context, DeleteTask task) {
        if (context == null || task == null || task.mTaskId == -1) {
            return;
        }
        try {
            List<DeleteTask> tasks = getList(context);
            if (tasks == null) {
                tasks = new ArrayList<DeleteTask>();
            }

            if (!tasks.contains(task)) {
                tasks.add(task);
                saveList(context, tasks);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public static synchronized  void update(Context context, DeleteTask task) {
        if (context == null || task == null || task.mTaskId == -1) {
            return;
        }
        try {
            List<DeleteTask> tasks = getList(context);
            if (tasks == null) {
                tasks = new ArrayList<DeleteTask>();
            }

            // Replaces the equal cached entry; a task that is not cached is not added.
            if (tasks.contains(task)) {
                tasks.set(tasks.indexOf(task), task);
                saveList(context, tasks);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

    }

    public static synchronized  void remove(Context context, DeleteTask task) {
        if (context == null) {
            return;
        }
        try {
            ArrayList<DeleteTask> tasks = getList(context);
            if (tasks != null) {
                tasks.remove(task);
                saveList(context, tasks);
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

    }

    /**
     * Returns null when nothing is stored, but an empty list for a null context or a parse
     * failure; callers handle both.
     */
    public static synchronized  ArrayList<DeleteTask> getList(Context context) {
        if (context == null) {
            return new ArrayList<DeleteTask>();
        }

        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);

            if (settings.contains(TIMESTAMPS)) {
                String jsonFavorites = settings.getString(TIMESTAMPS, null);
                Gson gson = new Gson();
                DeleteTask[] favoriteItems = gson.fromJson(jsonFavorites,
                        DeleteTask[].class);

                List<DeleteTask> favorites = Arrays.asList(favoriteItems);
                // Copied because Arrays.asList is fixed-size and add would throw.
                return new ArrayList<DeleteTask>(favorites);
            }

            return null;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return new ArrayList<DeleteTask>();
        }
    }
}
