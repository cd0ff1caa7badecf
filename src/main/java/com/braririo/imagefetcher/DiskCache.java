/*
 * Contract for a disk-backed bitmap cache: open it, look up files and store bitmaps by string key,
 * flush, clear and close.
 */
package com.braririo.imagefetcher;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 磁盘缓存接口
 */
  public interface DiskCache
{
  public abstract File getFile(String key);

  public abstract void open();

  public abstract void close();

  public abstract void putBitmap(String key, Bitmap bitmap);

  public abstract void flush();

  public abstract void clear();
}
