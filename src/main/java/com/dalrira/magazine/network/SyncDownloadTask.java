/*
 * Downloads a batch of items to local storage on a fixed thread pool, resuming partial files with
 * HTTP range requests, verifying each result and recording progress and status through a content
 * provider. Subclasses supply the item list, the target directory, the provider URI, the two
 * selection clauses and the running flag that every worker checks. beginDownloadTasks submits one
 * worker per item, shuts the pool down and posts a poller that reports completion once every
 * worker has ended. Each worker runs downloadFile, which writes to a .tmp file, renames it and
 * passes it to checkImage for size, decode or MD5 checks and the final status. Callers learn of
 * progress and results through Messages that carry a HandlerArg holding the callback and the task
 * id.
 */
package com.dalrira.magazine.network;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.NtpTrustedTime;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.linkmask.CheckImgObs;
import com.dalrira.magazine.linkmask.ColorBean;
import com.dalrira.magazine.linkmask.ColorObserver;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.QKCommRunMode;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.widget.DownloadItem;
import com.dalrira.magazine.widget.HandlerArg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class SyncDownloadTask {
    /**
     * Negative down_status codes written by checkImage when the checksum or the file length does
     * not match; the bitmap decode failure uses its own running negative count instead.
     */
    private static final int ERROR_MD5 = -11;
    private static final int ERROR_SIZE = -10;
    private static final String TAG = "SyncDownloadTask";
    /**
     * Starting sample size for the decode check; checkImage halves it after each failed decode.
     */
    public static final int DEFAULT_IN_SAMPLE_SIZE = 32;
    private MagazineManager.DownImgsCallBack mCallback;
    private ExecutorService executorService;
    public Context mContext;
    private Handler mHandler;               //子线程handler
    //还需要一个主线程Handler
    private Handler mMainThreadHandler;
    private int MaxCount;
    /**
     * Failure flag sent with the completion message. Any failed download sets it to 1, and it
     * becomes 2 once a completion report has gone out.
     */
    private int hasdownfail =1;
    private String mImagePath;
    private int mTaskUniqueID = -1;  //当前任务ID;
    private CheckImgObs checkImgObs;
    /**
     * Static, so sub type ids collect across every task instance in the process and are never
     * cleared here; the poller passes them all to renewUpdateTime.
     */
    final static  ArrayList<Integer> mSubTypeIds = new ArrayList<>();
    // polls until every queued download thread has finished
    private Runnable checkDownload = new Runnable() {
        // Runs on the worker handler. isTerminated only turns true after shutdown has been called
        // and all submitted workers have ended, so beginDownloadTasks posts this only after it has
        // called shutdown. Until then it reposts itself every 200 ms, and removeCallbacks first
        // keeps at most one copy queued.
        public void run() {
            if (executorService.isTerminated()) {
                Log.i(TAG, "stop download");
                Log.d(TAG,"*****wy checkDownload stop download");
                // Tag 1, status 5, carrying the item count and the failure flag as read before the
                // line below resets it.
                message(1, 5, MaxCount,hasdownfail);
                hasdownfail = 2;
                MagazineManager.getInstance(mContext).renewUpdateTime(mSubTypeIds);
                // Clearing the flag makes any worker still reading from its stream stop at its
                // next chunk.
                setDownloadStatus(false);
                if (null!= checkImgObs) {
                    checkImgObs.deleteObservers();
                }
            } else {
                if (null != mHandler) {
                    mHandler.removeCallbacks(checkDownload);
                    mHandler.postDelayed(checkDownload, 200);
                }
            }
        }
    };

    public abstract boolean getDownloadStatus();
    public abstract String getDownLoadPath(Context context);
    public abstract void setDownloadStatus(boolean status);
    public abstract ArrayList<DownloadItem> getDownloadTasks();
    public abstract Uri getDatabaseUri();
    public abstract String getDatabaseImageUrlName();
    public abstract String getDatabaseIdName();
    /**
     * The thread count fixes the pool size for the task's whole life. The download path is read
     * once here, so later changes in what the subclass returns do not reach an existing task. The
     * handler passed in becomes the worker handler used for polling and for messages that are not
     * routed to the main thread.
     */
    public SyncDownloadTask(Context context, int numOfThreads, int taskId, Handler handler, MagazineManager.DownImgsCallBack callback) {
        this.mContext = context;
        this.mHandler = handler;
        //先new出来一定数量的线程
        executorService = Executors.newFixedThreadPool(numOfThreads);
        this.mImagePath = getDownLoadPath(context);
        this.mCallback = callback;
        mTaskUniqueID = taskId;
        checkImgObs = new CheckImgObs();
        checkImgObs.addObserver(new ColorObserver());
    }

    /**
     * Tags 1 and 2 (progress and per-item results) go to the main thread handler when one has been
     * set; every other tag, and tags 1 and 2 when none is set, go to the worker handler. If
     * neither handler exists, the message is dropped.
     */
    private void message(int whatTag, int satausTag, int taskCount, Object downloadCount) {
        Message m;
        if (whatTag == 1 || whatTag == 2) {
            if (mMainThreadHandler != null) {
                m = mMainThreadHandler.obtainMessage();
                initMessage(m, whatTag, satausTag, taskCount, downloadCount);
                mMainThreadHandler.sendMessage(m);
                return;
            }
        }
        if (mHandler != null) {
            m = mHandler.obtainMessage();
            initMessage(m, whatTag, satausTag, taskCount, downloadCount);
            // Only the latest progress message stays queued on the worker handler; each per-picture
            // result (tag 2) is kept, as the callers count them to reach the total.
            if (whatTag != 2) {
                mHandler.removeMessages(whatTag);
            }
            mHandler.sendMessage(m);
        }
    }

    /**
     * Packs the status into arg1, the count into arg2 and the payload with the callback and task
     * id into obj, so a receiver can tell which task and callback a message belongs to.
     */
    private void initMessage(Message originMsg, int whatTag, int statusTag, int taskCount, Object downloadCount) {
        Message dest = originMsg;
        dest.what = whatTag;
        dest.arg1 = statusTag;
        dest.arg2 = taskCount;
        HandlerArg param = new HandlerArg();
        param.mArg = downloadCount;
        param.mCallBack = mCallback;
        param.mTaskID = mTaskUniqueID;
        dest.obj = param;
    }

    public int getTaskID() {
        return mTaskUniqueID;
    }
    public void setMainThreadHandler(Handler mainThreadHandler) {
        mMainThreadHandler = mainThreadHandler;
    }
    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * shutdownNow interrupts the running workers, but they are usually still unwinding when
     * isTerminated is read. Tag 10002 and true are returned only when nothing was running;
     * otherwise tag 10004 and false. Clearing the status first makes workers that have not started
     * return at once.
     */
    public boolean stopTask() {
        setDownloadStatus(false);
        executorService.shutdownNow();
        if (executorService.isTerminated()) {
            message(10002, -1, -1, 0);
            return true;
        }
        message(10004, -1, -1, 0);
        return false;
    }

    /**
     * Both early exits report status 4 with tag 1 and leave the running flag cleared. The flag is
     * set before any worker is submitted, because each worker returns without downloading while it
     * is false.
     */
    public void beginDownloadTasks() {
        Log.d(TAG,"*****wy download mImagePath = "+ mImagePath);
        if (null == mImagePath) {
            Log.d(TAG, "beginDownFiles mImagePath is null");
            setDownloadStatus(false);
            message(1, 4, -1, 0);
            return;
        }

        final ArrayList<DownloadItem> tasks = getDownloadTasks();
        if (null == tasks || tasks.size() == 0) {
            Log.d(TAG,"*****wy download task size = 0");
            setDownloadStatus(false);
            message(1, 4, -1, 0);
            return;
        }
        setDownloadStatus(true);
        MaxCount = tasks.size();
        //NTP save download start time
        long localTime = System.currentTimeMillis();
        long ntpTime = localTime;
        try {
            ntpTime = NtpTrustedTime.getInstance(mContext).currentTimeMillis();
        }catch(Exception e) {
            // fall back to the local time
        }

        // The earlier of local and NTP time is stored, so a clock running ahead cannot push the
        // start time later; when the NTP lookup throws, both values are the local time.
        Settings.download_create_time = Math.min(localTime,ntpTime);
        message(1, 1, MaxCount, 0);
        Log.d(TAG, "need download size of " + tasks.size()+" pictrue");
        Log.d(TAG,"*****wy download task size = "+ tasks.size());
        //把任务添加到线程中
        for (int i = 0; i < MaxCount && getDownloadStatus(); i++) {
            DownloadItem item = tasks.get(i);
            int subId = item.getType_id();
            if (!mSubTypeIds.contains(subId)) {
                mSubTypeIds.add(subId);
            }
            DownloadThread thread = new DownloadThread(item);
            executorService.submit(thread);
        }
        //在不使用线程的时候，需要调用shutdown方法，下载完毕时候会自动退出
        executorService.shutdown();
        if (null != mHandler) {
            // Without a worker handler nothing polls, so no completion message is sent.
            mHandler.post(checkDownload);
        }
    }


    private class DownloadThread implements Runnable {

        DownloadItem mDownloadItem;

        public DownloadThread(DownloadItem downloadItem) {
            mDownloadItem = downloadItem;

        }

        /**
         * Rechecks the flag when the pool actually starts the worker, because a stop may have come
         * after the item was queued.
         */
        public void run() {
            if (!getDownloadStatus()) {
                Log.d(TAG, "*****wy DownloadThread stop Settings.DownStatus == false");
                return;
            }
            message(1, 1, MaxCount, 0);
            downloadFile(mDownloadItem, mImagePath);
        }
    }

    /**
     * Returns true when the file counts as good. With Settings.checkImg off, success is recorded
     * without any check. Otherwise a length mismatch writes ERROR_SIZE; items with no type or type
     * img must decode to a bitmap that is not broken; other types are checked against their MD5
     * only when one is given. Each failure writes its own status and a tag 2 message, and the
     * result flag stops the later checks from running.
     */
    private boolean checkImage(String url_img1, int downloadResult, int down_progress2,
                               long content_length, DownloadItem downloadItem) {
        if(TextUtils.isEmpty(url_img1)){
            return false;
        }
        int img_id = downloadItem.getImg_id();
        String url_img = downloadItem.getUrl_img();
        String resourceType = downloadItem.getResource_type();
        boolean result = false;
        if (Settings.checkImg) {
            result = false;
            File imgFile = new File(url_img1);
            Bitmap bitmap = null;
            // A matching size falls through to the decode or checksum check; content_length is the
            // full expected size worked out by downloadFile.
            if (imgFile.isFile() &&
                    imgFile.length() == content_length) { //文件下载正确，检测文件是否能成功进行bitmap解码

            } else {
                Log.d(TAG, "downloadFile img_id:" + img_id + "download success but file size check failed"
                        + imgFile.length() + "!=" + content_length);
                updateDB(ERROR_SIZE, url_img, 0, "");
                message(2, 4, 0, img_id);
                result = true;
            }

            if (!result) {
                if (TextUtils.isEmpty(resourceType) || "img".equals(resourceType)) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = DEFAULT_IN_SAMPLE_SIZE;
                        bitmap = BitmapFactory.decodeFile(url_img1, options);
                        // A null bitmap means the decode failed, so the sample size is halved and
                        // tried again: 32, 16, 8, 4, 2, 1, at most six decodes, stopping at the
                        // first success. OutOfMemoryError is caught below, so a large image ends
                        // as a decode failure rather than a crash.
                        while (null == bitmap && options.inSampleSize > 1) {
                            Log.w(TAG,"downloadFile decodeFile inSampleSize:" + options.inSampleSize);
                            options.inSampleSize /= 2;
                            bitmap = BitmapFactory.decodeFile(url_img1, options);
                        }
                        if (null != bitmap) {
                            Log.w(TAG,"downloadFile decodeFile bitmap.width:" + bitmap.getWidth()
                                    + " bitmap.height:" + bitmap.getHeight());
                        }
                    } catch (Exception e) {
                        Log.w(TAG,"downloadFile Exception " + e);
                    } catch (OutOfMemoryError e) {
                        Log.w(TAG,"downloadFile Exception " + e);
                    }

                    // The decoded bitmap only proves the file is readable, so it is recycled right
                    // away.
                    if (null != bitmap && !Utils.isBrokenBitmap(bitmap)) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        Log.d(TAG, "downloadFile img_id:" + img_id + " download success but bitmap decode failed " + url_img1);
                        // down_progress2 is the down_status read before the download, so repeated
                        // decode failures count down: 0 or 1 gives -1, then -1 gives -2, then -2
                        // gives -3. The progress is reset to 0.
                        updateDB(down_progress2 > -1 ? -1 : down_progress2-1, url_img, 0, "");
                        message(2, 3, 100, img_id);
                        result = true;
                    }
                } else {
                    if (!TextUtils.isEmpty(downloadItem.getMd5())) {
                        String md5 = null;
                        String urlmd5 = null;
                        try {
                            md5 = MD5Util.md5(imgFile);
                            urlmd5 = MD5Util.md5("abcd");
                        } catch (Exception e) {
                            //All exceptoin throwed from md5 method call should be ignored.
                        }

                        Log.d(TAG, "downloadFile cehck MD5 md5:" + downloadItem.getMd5()
                                + " md5Result:" + md5 + " urlMd5:" + urlmd5);
                        // A failed hash leaves md5 null, and the comparison then fails, so the
                        // item is marked ERROR_MD5.
                        if (!downloadItem.getMd5().equals(md5)) {
                            Log.d(TAG, "downloadFile img_id:" + img_id + "download success but md5 check failed");
                            updateDB(ERROR_MD5, url_img, 0, "");
                            message(2, 4, 0, img_id);
                            result = true;
                        }
                    }
                }
            }

            if (!result) {
                Log.d(TAG, "downFile img_id:" + img_id + "Download success, verification succeeded");
                updateDB(1, url_img, downloadResult, url_img1);
                message(2, 3, 100, img_id);
            }
            return !result;
        } else {
            Log.d(TAG, "downFile img_id:" + img_id + "download success");
            updateDB(1, url_img, downloadResult, url_img1);
            message(2, 3, 100, img_id);
            return true;
        }
    }

    /**
     * Updates every row whose image url matches through the subclass's selection clause. Status 1
     * also stamps down_time; progress is stored as a string.
     */
    private void updateDB(int result, String url, int progress, String url_img1) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url_local", url_img1);
        contentValues.put("down_progress", progress + "");
        contentValues.put("down_status", result);
        if(result == 1) {
            contentValues.put("down_time", System.currentTimeMillis());
        }
        ContentResolver resolver = mContext.getContentResolver();
        Log.d(TAG, "updateDB down_status:" + result);
        resolver.update(getDatabaseUri(), contentValues, getDatabaseImageUrlName(), new String[]{url});
    }

    /**
     * Locking on the interned url means two workers with the same url run one after the other; the
     * second then finds status 1 and an existing file and reports success without downloading
     * again. Every exception is turned into status 0 with the bytes so far kept, and the finally
     * block closes the file, the stream and the cursor.
     */
    private void downloadFile(final DownloadItem downloadItem, String path) {
        int img_id = downloadItem.getImg_id();
        String url = downloadItem.getUrl_img();
        // Locking on the interned url serializes all calls for an equal url.
        synchronized (url.intern()) {
            int progress = 0;
            int hasDownLoaded = 0;
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = null;
            RandomAccessFile randomAccessFile = null;
            InputStream input = null;
            String url_img1 = "";
            try {
                cursor = resolver.query(getDatabaseUri(),
                        null, getDatabaseIdName(), new String[]{String.valueOf(img_id)}, null);

                int down_status = 0;

                if (cursor != null) {
                    // get progress
                    if (cursor.moveToNext()) {
                        progress = cursor.getInt(cursor.getColumnIndex("down_progress"));
                        hasDownLoaded = progress;
                        down_status = cursor.getInt(cursor.getColumnIndex("down_status"));
                        String filePath = cursor.getString(cursor.getColumnIndex("url_local"));
                        // Already downloaded and the file is still there: reports success with tag
                        // 2 and skips the network. The return still passes through the finally
                        // block.
                        if (down_status == 1 && FileUtil.isFileExist(filePath)){
                            message(2, 3, 100, img_id);
                            return;
                        }

                    }
                }

                // Closed early because the lock is held for the whole download; the finally block
                // closes it again.
                if (cursor != null) cursor.close();
                Log.d(TAG, "downloadFile start download img_id:" + img_id);
                message(2, 2, 0, img_id);
                // The file name joins the path and the encoded url directly, so the path is used
                // as a prefix; the same url always maps to the same .tmp file, which is what makes
                // resuming possible.
                url_img1 = path + FileUtil.encode(url) + ".tmp";
                File file = new File(url_img1);
                // 只有临时文件大小与记录的下载进度一致时才续传
                if (file.isFile() && file.length() == progress) {
                    Log.d(TAG, "downloadFile img_id:" + img_id + " download progress");
                } else {
                    file.delete();
                    file.createNewFile();
                    // The chmod child process's three streams are closed right after it starts;
                    // its result is not awaited.
                    if (!QKCommRunMode.getDefault().isMEOS()) {
                        Process chmod = Runtime.getRuntime().exec("chmod 644 " + file);
                        chmod.getInputStream().close();
                        chmod.getErrorStream().close();
                        chmod.getOutputStream().close();
                    }
                    progress = 0;
                }
                hasDownLoaded = progress;
                URL u = new URL(url);
                OkHttpClient okHttpClient;

                okHttpClient = new OkHttpClient();
                Request request;
                Log.d(TAG,"*****wy download OkHttpClient url  = "+u.toString());
                if (progress > 0) {
                    request = new Request.Builder().addHeader("RANGE", "bytes=" + progress + "-").url(u).build();
                } else {
                    request = new Request.Builder().url(u).build();
                }
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx reply throws, so the catch block records status 0 and keeps the byte
                // count read from the database.
                if (response != null && !response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected response code " + response.code());
                }
                // A success code other than 206 on a ranged request means the body is the whole
                // file, so writing starts again at offset 0.
                if (response != null && progress > 0 && response.code() != 206) {
                    // The server sent the whole file, so it is written again from the start.
                    progress = 0;
                    hasDownLoaded = 0;
                }
                long length = 0;
                length = response != null ? response.body().contentLength() : 0;
                // Full expected size: with 5000 bytes already stored and a 206 body of 3000,
                // fileSize is 8000; after a reset to 0 it is just the body length.
                long fileSize = progress == 0 ? length : progress + length;

                if (length != 0 && response != null) {
                    input = response.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    randomAccessFile = new RandomAccessFile(url_img1, "rw");
                    // Seeking to the resume offset makes the new bytes follow the stored ones, or
                    // overwrite from the start after a reset.
                    randomAccessFile.seek(progress);
                    long last = 0;
                    //读取下载的内容
                    while ((offset = input.read(buffer)) != -1) {
                        randomAccessFile.write(buffer, 0, offset);
                        hasDownLoaded = hasDownLoaded + offset;
                        int newProgress = (int) Math.round(hasDownLoaded * 1.0 / length * 100);
                        if (newProgress > 100) {
                        }

                        long now = System.currentTimeMillis();
                        // Progress is written to the database at most once per second, keeping
                        // provider updates off the per-chunk path.
                        if (now - last >= 1000) {
                            updateDB(2, url, hasDownLoaded, url_img1);
                            last = now;
                        }

                        // When the task is stopped, the bytes so far are saved with status 2 and
                        // the .tmp file is left in place, so a later run can resume from that
                        // offset.
                        if (!getDownloadStatus()) {
                            updateDB(2, url, hasDownLoaded, url_img1);
                            return;
                        }
                    }
                } else if (response != null) {
                    response.body().close();
                }
                // contentLength is -1 when the server gives no length; the expected size then
                // becomes the bytes actually written, so the size check compares the file with
                // itself.
                if (length < 0) {
                    fileSize = hasDownLoaded;
                }

                try {
                    // Strips the .tmp suffix; checkImage and the observer then get the final path.
                    url_img1 = url_img1
                            .substring(0, url_img1.lastIndexOf(".tmp"));
                    file.renameTo(new File(url_img1));
                } catch (Exception e) {
                    Log.d(TAG, "downloadFile img_id:" + img_id + " rename file failed " + e.getMessage());
                }
                // fileSize is passed as the expected length for the size check, and down_status as
                // the seed for the decode failure countdown.
                boolean ret = checkImage(url_img1, hasDownLoaded, down_status, fileSize, downloadItem);
                // Each finished download, good or bad, is reported to the observer with its final
                // path and check result.
                checkImgObs.onCheckImgFinished(new ColorBean(mContext, ret, url_img1, downloadItem.getImg_id(), null));
            } catch (Exception e) {
                Log.d(TAG, "downFile img_id:" + img_id + "download fialed" + e.getMessage());
                updateDB(0, url, hasDownLoaded, url_img1);
                hasdownfail = 1;
                boolean isInterrupted = false;
                String message = e.getMessage();
                // An interrupted read (as after stopTask) writes status 0 but sends no tag 2
                // failure message; any other exception reports status 4 for the item.
                if (e instanceof InterruptedIOException && !TextUtils.isEmpty(message) &&
                        message.contains("interrupted")) {
                    isInterrupted = true;
                }
                NLog.d(TAG, "downloadFile isInterrupted = %b", isInterrupted);
                if (!isInterrupted) {
                    message(2, 4, 0, img_id);
                }
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (cursor != null) cursor.close();

            }
        }

    }
}
