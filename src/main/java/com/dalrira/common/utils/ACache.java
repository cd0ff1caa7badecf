package com.dalrira.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache of Serializable objects: one file per key in a folder of the app's cache directory.
 * There is one instance per folder, shared by the threads of the process.
 */
public class ACache {

    private static final String TAG = "ACache";
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        synchronized (sInstances) {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private ACache(File dir) {
        mDir = dir;
    }

    public synchronized void put(String key, Serializable value) {
        mDir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
            out.writeObject(value);
        } catch (IOException e) {
            Log.w(TAG, "put " + key + " failed: " + e);
        } finally {
            close(out);
        }
    }

    /**
     * The object stored under key, or null when there is none or it can't be read back.
     */
    public synchronized Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "getAsObject " + key + " failed: " + e);
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    /**
     * Removes every entry of this cache.
     */
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getFile(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
