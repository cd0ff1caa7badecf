/*
 * Downloads the files listed by DBUtil.getNeedDownImages into the local image directory on a fixed
 * thread pool, one task per row, and records each file's progress and status through the content
 * provider. An unfinished file stays as a ".tmp" file, and a later run resumes it with a Range
 * request when its length matches the stored progress. beginDownFiles queues the tasks and shuts
 * the pool down, then checkDownload polls on the handler thread until the pool has terminated,
 * sends the final message and renews update times. The shared flag Settings.DownStatus stops the
 * work: the queueing loop, each task's start and the read loop all check it, and each task sends
 * its events to the handler through message.
 */
package com.dalrira.magazine.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.been.ScreenImg;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.db.DBUtil;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.HandlerArg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SyncDownFile {
    private static final String TAG = "SyncDownFile";
    /**
     * First inSampleSize for the decode check; it halves on each failed decode (32, 16, 8, 4, 2,
     * 1), so one image gets at most six decode attempts.
     */
    public static final int DEFAULT_IN_SAMPLE_SIZE = 32;
    private Context mContext;
    /**
     * Row count from beginDownFiles; worker threads and checkDownload read it to send as arg2.
     */
    private int MaxCount;
    private MagazineManager.DownImgsCallBack mCallback;
    private ExecutorService executorService;
    private Handler mHandler;
    private String mImagePath;
    /**
     * Stays 2 until a task fails, which sets it to 1; checkDownload sends it as the final
     * message's argument and then resets it to 2.
     */
    private int hasdownfail = 2;
    /**
     * Static, so all instances share it; it collects the distinct type ids of queued rows, which
     * are passed to renewUpdateTime when the pool finishes.
     */
    static final ArrayList<Integer> mSubTypeIds = new ArrayList<>();

    /**
     * The pool has threadCount threads, and Executors rejects a count of zero or less with
     * IllegalArgumentException. The image path is read once here and used by every task.
     */
    public SyncDownFile(Context context, int threadCount, Handler handler, MagazineManager.DownImgsCallBack callback) {

        mContext = context;
        mHandler = handler;
        executorService = Executors.newFixedThreadPool(threadCount);

        mImagePath = Settings.getImagePath(mContext);
        mCallback = callback;
    }

    /**
     * Does nothing without a handler; what, arg1 and arg2 pass through unchanged, while arg and
     * the callback are wrapped in a HandlerArg so the receiver gets both.
     */
    private void message(int what, int what1, int what2, Object arg) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = what1;
            msg.arg2 = what2;
            HandlerArg ha = new HandlerArg();
            ha.mArg = arg;
            ha.mCallBack = mCallback;
            msg.obj = ha;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Callers must set Settings.DownStatus to true first, or the loop queues nothing; every early
     * exit clears it. The pool is shut down here, so a second call on the same instance would have
     * submit throw RejectedExecutionException.
     */
    public void beginDownFiles() {
        if (mImagePath == null) {
            Log.d(TAG, "beginDownFiles mImagePath is null");
            Settings.DownStatus = false;
            return;
        }
        ArrayList<ScreenImg> needDownImages = DBUtil.getNeedDownImages(mContext);
        if (needDownImages == null || needDownImages.size() == 0) {
            Settings.DownStatus = false;
            return;
        }
        MaxCount = needDownImages.size();
        Settings.download_create_time = System.currentTimeMillis();
        message(1, 1, MaxCount, 0);
        Log.d(TAG, "need download size of " + needDownImages.size() + " pictrue");
        // If DownStatus turns false partway through, the remaining rows are not queued, but the
        // pool is still shut down and checkDownload still reports.
        for (int index = 0; index < MaxCount; index++) {
            if (!Settings.DownStatus) {
                break;
            }
            int sub_type_id = needDownImages.get(index).getType_id();
            if (!mSubTypeIds.contains(sub_type_id))
                mSubTypeIds.add(sub_type_id);
            executorService.submit(new DownloadThread(needDownImages, index));
        }

        // shutdown lets queued tasks finish but takes no new ones; isTerminated turns true only
        // after this call and once all tasks are done.
        executorService.shutdown();
        // Without a handler nothing polls, so the final message, renewUpdateTime and the
        // DownStatus reset never run.
        if(null != mHandler) {
            mHandler.post(checkDownload);
        }
    }
    /**
     * Runs on the handler thread every 200 ms until the pool terminates; removeCallbacks before
     * postDelayed keeps at most one copy pending.
     */
    final private Runnable checkDownload = new Runnable() {
        @Override
        public void run() {
            if(executorService.isTerminated()) {
                Log.i(TAG, "stop download");
                Log.d(TAG, "*****wy checkDownload stop download");
                message(1, 5, MaxCount, hasdownfail);
                hasdownfail = 2;
                MagazineManager.getInstance(mContext).renewUpdateTime(mSubTypeIds);
                Settings.DownStatus = false;
            } else if(null != mHandler) {
                mHandler.removeCallbacks(checkDownload);
                mHandler.postDelayed(checkDownload, 200);
            }
        }
    };

    /**
     * Holds the shared row list and an index into it, and copies that row's fields into a
     * DownImageData when it runs.
     */
    private class DownloadThread implements Runnable {
        ArrayList<ScreenImg> images;
        int index;

        public DownloadThread(ArrayList<ScreenImg> scrimgs, int index) {
            this.images = scrimgs;
            this.index = index;
        }

        @Override
        public void run() {
            // Tasks still queued when the download was stopped exit here without touching the
            // database.
            if (!Settings.DownStatus) {
                return;
            }
            message(1, 1, MaxCount, 0);
            DownImageData downImageData = new DownImageData();
            downImageData.img_id = images.get(index).getImg_id();
            downImageData.url_img = images.get(index).getUrl_img();
            downImageData.resource_type = images.get(index).getResource_type();
            downImageData.md5 = images.get(index).getMd5();
            downloadFile(downImageData, mImagePath);
        }
    }

    class DownImageData {
        int img_id;
        String url_img;
        String md5;
        String resource_type;
    }

    /**
     * Reads the stored progress and status for img_id, prepares the .tmp file, fetches the
     * remaining bytes, appends them, renames the file, verifies it and writes the outcome.
     * updateDB receives status 1 on success, 2 with saved progress while a file is partial, 0 on
     * failure, and a falling negative count after failed bitmap decodes.
     */
    private void downloadFile(DownImageData downImageData, String local_path) {
        String url_local = "";
        int downStatus = 0;
        int img_id = downImageData.img_id;
        String url_img = downImageData.url_img;
        String resource_type = downImageData.resource_type;

        int progress = 0;
        // Locking on the interned URL string serialises all tasks that share an equal URL.
        synchronized (url_img.intern()) {
            Cursor cursor = null;
            RandomAccessFile file = null;
            InputStream inStream = null;
            Response response = null;
            try {
                // Only the first matching row is read; if there is none, progress and downStatus
                // stay 0 and the whole file is downloaded.
                cursor = mContext.getContentResolver().query(Values.TABLE_IMGS_URI, null,
                        "img_id=?", new String[]{String.valueOf(img_id)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        progress = cursor.getInt(cursor.getColumnIndex("down_progress"));
                        downStatus = cursor.getInt(cursor.getColumnIndex("down_status"));
                        //存在 则跳出
                        if (downStatus == 1) {
                            // A row already marked 1 still sends the completion message, so the
                            // receiver counts it like a fresh download.
                            message(2, 3, 100, img_id);
                            return;
                        }
                    }
                    cursor.close();
                }

                Log.d(TAG, "downloadFile start download img_id:" + img_id);
                message(2, 2, 0, img_id);

                // The name comes from the encoded URL, so rows with equal URLs share one .tmp
                // file, which is why tasks lock on the URL.
                url_local = local_path + FileUtil.encode(url_img) + ".tmp";
                File nfile = new File(url_local);
                // 临时文件长度与已下载进度一致时续传, 否则重新下载
                if (nfile.isFile()) {
                    // Example: stored progress 4096 and a .tmp of 4096 bytes resumes from byte
                    // 4096; a .tmp of 3000 bytes is recreated empty and the download restarts from
                    // 0.
                    if (nfile.length() != progress) {
                        nfile.delete();
                        nfile.createNewFile();
                        // chmod runs to completion before writing begins.
                        String cmd = "chmod 644 " + nfile;
                        runChmod(cmd);
                        progress = 0;
                    } else {
                        Log.d(TAG, "downloadFile img_id:" + img_id + " download progress");
                    }
                } else {
                    nfile.delete();
                    nfile.createNewFile();
                    String cmd = "chmod 644 " + nfile;
                    runChmod(cmd);
                    progress = 0;
                }

                OkHttpClient httpClient = null;
                Request request = null;
                response = null;
                httpClient = new OkHttpClient();
                URL url = new URL(url_img);
                //断点续传
                if (progress > 0) {
                    request = new Request.Builder()
                            .addHeader("RANGE", "bytes=" + progress + "-") // 断点续传要用到的，指示下载的区间
                            .url(url)
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(url)
                            .build();
                }

                // A blocking call on the pool thread; a non-2xx code throws, and the catch below
                // records status 0.
                response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("downloadFile img_id:" + img_id + " response code " + response.code());
                }
                // Without a partial response the body is the whole file, so writing starts at 0.
                if (progress > 0 && response.code() != 206) {
                    progress = 0;
                }

                // OkHttp reports -1 when the length is unknown, which the size check below treats
                // as a pass.
                long contentLength = 0;
                if (response != null) {
                    contentLength = response.body().contentLength();
                }

                // 文件总大小
                long fileLength = contentLength;
                // Example: resuming at 4096 with a 206 body of 6000 bytes gives a fileLength of
                // 10096, the expected size of the finished file.
                if (progress != 0) {
                    fileLength = contentLength + progress;
                }

                // When the body is empty, nothing is read and the existing .tmp file goes
                // straight to rename and checks.
                if (fileLength != progress && response != null) {

                    inStream = response.body().byteStream();

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    double size = 0.0;
                    file = new RandomAccessFile(url_local, "rw");
                    // Seeking to progress appends after the bytes already on disk; at 0 the writes
                    // start at the beginning of the freshly created file.
                    file.seek(progress);
                    long lastUpdateTime = 0;
                    while ((len = inStream.read(buffer)) != -1) {
                        file.write(buffer, 0, len);
                        progress += len;
                        size = progress * 1.0;

                        double down_rate = size / contentLength;
                        int down_rates = (int) Math.round((down_rate * 100));

                        //每一秒更新一次到数据库
                        long current_time = System.currentTimeMillis();
                        // lastUpdateTime starts at 0, so the first chunk always saves progress,
                        // and later chunks save it at most once a second as status 2 with the .tmp
                        // path, which the next run reads back to resume.
                        if ((current_time - lastUpdateTime) >= 1000) {
                            updateDB(2, url_img, progress, url_local);
                            lastUpdateTime = current_time;
                        }

                        // On stop, the current progress is saved and the .tmp file is left
                        // unrenamed for a later resume; finally still closes the file, stream and
                        // body.
                        if (!Settings.DownStatus) {
                            updateDB(2, url_img, progress, url_local);
                            return;
                        }
                    }
                }

                // 下载完了后remove 掉.tmp 文件
                try {
                    // Strips ".tmp" so url_local names the final file used by the checks and
                    // stored on success.
                    url_local = url_local.substring(0, url_local.lastIndexOf(".tmp"));
                    nfile.renameTo(new File(url_local));
                } catch (Exception e) {
                    Log.d(TAG, "downloadFile img_id:" + img_id + " rename file failed " + e.getMessage());
                }

                // With checkImg off, the file is marked 1 without checking its size or content.
                if (Settings.checkImg) {
                    File localFile = new File(url_local);
                    boolean dbSuccess;
                    // Passes when the length is unknown or the file is exactly fileLength bytes; a
                    // mismatch resets the row to status 0, progress 0 and an empty path, so the
                    // next run starts over.
                    if (localFile.isFile() && (contentLength < 0 || localFile.length() == fileLength)) {
                        dbSuccess = true;
                    } else {
                        dbSuccess = false;
                        Log.d(TAG, "downloadFile img_id:" + img_id + "download success but file size check failed"
                                + localFile.length() + "!=" + fileLength);
                        updateDB(0, url_img, 0, "");
                        message(2, 4, 0, img_id);
                    }

                    if (dbSuccess) {
                        // A null or empty resource_type counts as an image. Other types are hashed
                        // only when the row has an md5, so an empty md5 passes unchecked.
                        if (!TextUtils.isEmpty(downImageData.resource_type) && !"img".equals(resource_type)) {
                            //非图片资源增加MD5检查
                            if (!TextUtils.isEmpty(downImageData.md5)) {
                                String md5Result = MD5Util.md5(localFile);
                                String urlResultMD5 = MD5Util.md5("abcd");
                                Log.d(TAG, "downloadFile cehck MD5 md5:" + downImageData.md5 + " md5Result:" + md5Result + " urlMd5:" + urlResultMD5);
                                if (!downImageData.md5.equals(md5Result)) {
                                    dbSuccess = false;
                                    Log.d(TAG, "downloadFile img_id:" + img_id + "download success but md5 check failed");
                                    updateDB(0, url_img, 0, "");
                                    message(2, 4, 0, img_id);
                                }
                            }
                        } else {
                            //图片检查bitmap是否可解析
                            Bitmap mBitmap = null;
                            try {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inSampleSize = DEFAULT_IN_SAMPLE_SIZE;
                                mBitmap = BitmapFactory.decodeFile(url_local, opts);
                                // Each failed decode halves inSampleSize and tries again, ending
                                // after the attempt at 1.
                                while (mBitmap == null && opts.inSampleSize > 1) {
                                    Log.w(TAG, "downloadFile decodeFile inSampleSize:" + opts.inSampleSize);
                                    opts.inSampleSize = opts.inSampleSize / 2;
                                    mBitmap = BitmapFactory.decodeFile(url_local, opts);
                                }
                                if (mBitmap != null) {
                                    Log.w(TAG, "downloadFile decodeFile bitmap.width:" + mBitmap.getWidth() + " " + "bitmap.height:" + mBitmap.getHeight());
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "downloadFile Exception " + e);
                            } catch (OutOfMemoryError e) {
                                Log.w(TAG, "downloadFile Exception " + e);
                            }
                            // A failed decode stores a negative status: first -1, then one lower
                            // on each later failure, so a stored -2 becomes -3. Progress and the
                            // path are cleared.
                            if (mBitmap == null || Utils.isBrokenBitmap(mBitmap)) {
                                dbSuccess = false;
                                Log.d(TAG, "downloadFile img_id:" + img_id + " download success but bitmap decode failed " + url_local);
                                // 解析失败时状态记为负数, 已失败过则继续递减
                                if (downStatus <= -1) {
                                    downStatus = downStatus - 1;
                                } else {
                                    downStatus = -1;
                                }
                                updateDB(downStatus, url_img, 0, "");
                                message(2, 3, 100, img_id);
                            } else {
                                // The bitmap was decoded only for the check, so it is recycled at
                                // once.
                                if (mBitmap != null && !mBitmap.isRecycled()) {
                                    mBitmap.recycle();
                                }
                            }
                        }
                    }

                    if (dbSuccess) {
                        Log.d(TAG, "downFile img_id:" + img_id + "Download success, verification succeeded");
                        updateDB(1, url_img, progress, url_local);
                        message(2, 3, 100, img_id);
                    }
                } else {
                    Log.d(TAG, "downFile img_id:" + img_id + "download success");
                    updateDB(1, url_img, progress, url_local);
                    message(2, 3, 100, img_id);
                }
            } catch (Exception e) {
                Log.d(TAG, "downFile img_id:" + img_id + "download fialed" + e.getMessage());
                updateDB(0, url_img, progress, url_local);
                hasdownfail = 1;
                message(2, 4, 0,img_id);
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (cursor != null) { //必须关闭cursor,否则会有异常
                    cursor.close();
                }
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * exec splits the command on whitespace and waitFor blocks until chmod exits; the exit code is
     * not checked. An exec failure throws IOException into downloadFile's catch, and the three
     * process streams are closed either way.
     */
    private static void runChmod(String cmd) throws Exception {
        Process process = Runtime.getRuntime().exec(cmd);
        try {
            process.waitFor();
        } finally {
            process.getInputStream().close();
            process.getErrorStream().close();
            process.getOutputStream().close();
        }
    }

    /**
     * Rows are matched by url_img, not img_id, so every row sharing the URL gets the same status,
     * progress and path; down_time is stamped only for status 1, and progress is stored as a
     * string.
     */
    private void updateDB(int status, String url_img, int progress, String url_local) {
        ContentValues cv = new ContentValues();
        cv.put("url_local", url_local);
        cv.put("down_progress", "" + progress);
        cv.put("down_status", status);
        if (status == 1) {// 下载成功
            cv.put("down_time", System.currentTimeMillis());
        }

        ContentResolver cr = mContext.getContentResolver();
        Log.d(TAG, "updateDB down_status:" + status);
        cr.update(Values.TABLE_IMGS_URI, cv, "url_img=?", new String[]{url_img});

    }
}
