/*
 * Downloads the pending exchange images listed in the database into the image directory on a fixed
 * thread pool, resuming partial .tmp files with HTTP Range requests and checking each finished
 * file. beginDownloadFiles queues one DownloadThread per row, shuts the pool down and posts
 * checkDownload, which polls the Handler every 200 ms until all submitted tasks have ended, then
 * reports the batch result and clears the run flag. Each task runs downloadFile, which reads its
 * saved progress, fetches the rest, renames the file, checks it by size, MD5 or bitmap decode, and
 * writes state, progress and path back through updateDB. Settings.ExchangeDownStatus is the shared
 * run flag: clearing it stops queuing, makes queued tasks return at once and ends a running read
 * loop after its current chunk.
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
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncDownloadExchangeFile {
    private static final String TAG = "DownloadExchangeFile";
    private Context mContext;
    private String mImagePath;
    private ExecutorService executorService;
    private Handler mHandler;
    private MagazineManager.DownImgsCallBack mCallback;
    /**
     * Number of rows in the current batch, sent as arg2 of the batch messages and of the final
     * report.
     */
    private int MaxCount;
    /**
     * Batch result sent in the final message: it stays 2 unless a task ends in an exception, which
     * sets it to 1, and checkDownload puts it back to 2 after reporting.
     */
    private int hasdownfail = 2;
    /**
     * First downscale factor for the check decode; each failed decode halves it, so the tries run
     * 32, 16, 8, 4, 2 and 1.
     */
    public static final int DEFAULT_IN_SAMPLE_SIZE = 32;

    public SyncDownloadExchangeFile(Context context, int threadCount, Handler handler,
            MagazineManager.DownImgsCallBack callback) {
        this.mContext = context;
        this.mHandler = handler;
        this.mCallback = callback;
        // At most threadCount downloads run at once; beginDownloadFiles shuts this pool down, so
        // an instance serves one batch and a second call would have its submissions rejected.
        executorService = Executors.newFixedThreadPool(threadCount);
        // When this is null, beginDownloadFiles clears the run flag and returns without querying
        // anything.
        mImagePath = Settings.getImagePath(context);
    }

    /**
     * Wraps arg together with the caller's callback in a HandlerArg so the receiver can reach that
     * callback; without a Handler no message is sent.
     */
    private void message(int msg, int msg_num, int maxcont, Object arg) {
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = msg;
            m.arg1 = msg_num;
            m.arg2 = maxcont;
            HandlerArg hArg = new HandlerArg();
            hArg.mArg = arg;
            hArg.mCallBack = mCallback;
            m.obj = hArg;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Static, so it is shared by all instances; it gathers the type id of every queued image
     * without duplicates and is passed to renewUpdateTime when the batch ends.
     */
    static final ArrayList<Integer> mSubTypeIds = new ArrayList<>();

    public void beginDownloadFiles() {
        if (mImagePath == null) {
            Log.d(TAG, "beginDownFiles mImagePath is null");
            Settings.ExchangeDownStatus = false;
            return;
        }
        ArrayList<ScreenImg> list =
                DBUtil.getNeedDownExchangeImages(mContext);
        if (list != null && list.size() != 0) {
            MaxCount = list.size();
            // Sent once before queuing so the receiver knows the batch size; each task sends the
            // same message again when it starts.
            message(1, 1, MaxCount, 0);
            Log.d(TAG, "need download size of " + list.size() + " pictrue");
            for (int i = 0; i < MaxCount; ++i) {
                // The flag is read per item, so clearing it while items are being queued stops
                // further submissions, while tasks already queued check it again when they run.
                if (Settings.ExchangeDownStatus) {
                    int subId = list.get(i).getType_id();
                    if (!mSubTypeIds.contains(subId)) {
                        mSubTypeIds.add(subId);
                    }
                    executorService.submit(new DownloadThread(list, i));
                } else {
                    break;
                }
            }
            // Shutdown lets queued tasks finish but accepts no new ones, which is what lets
            // isTerminated in checkDownload become true once they are done.
            executorService.shutdown();
            if (mHandler != null){
                // Without a Handler checkDownload is never run, so the final report,
                // renewUpdateTime and the clearing of the run flag do not happen.
                mHandler.post(checkDownload);
            }
            return;
        }
        Settings.ExchangeDownStatus = false;
    }

    /**
     * One task per list index; it keeps the whole shared list and reads its own element only when
     * it runs.
     */
    private class DownloadThread implements Runnable {
        ArrayList<ScreenImg> images;
        int index;

        public DownloadThread(ArrayList<ScreenImg> images, int index) {
            this.images = images;
            this.index = index;
        }

        @Override
        public void run() {
            if (!Settings.ExchangeDownStatus)
                return;
            message(1, 1, MaxCount, 0);
            DownImageData obj = new DownImageData();
            obj.img_id = images.get(index).getImg_id();
            obj.url_img = images.get(index).getUrl_img();
            obj.resource_type = images.get(index).getResource_type();
            obj.md5 = images.get(index).getMd5();
            downloadFile(obj, mImagePath);

        }
    }

    /**
     * Holds the four ScreenImg fields that downloadFile needs.
     */
    class DownImageData {
        int img_id;
        String url_img;
        String resource_type;
        String md5;
    }

    /**
     * arg1 of the what-2 messages tracks the image: 2 when fetching starts, 3 with arg2 100 on
     * success or when the row already has status 1, and 4 when a check or the download fails; a
     * stop through the run flag saves progress and sends none of these.
     */
    private void downloadFile(DownImageData obj, String filePath) {
        int img_id = obj.img_id;
        String url_img = obj.url_img;
        String resource_type = obj.resource_type;
        // Locks on the interned URL, so tasks for the same URL exclude each other.
        synchronized (url_img.intern()) {
            Cursor cursor = null;
            InputStream is = null;
            RandomAccessFile saveFile = null;
            String url_local = "";
            int downSize = 0;
            try {
                // A row with status 1 counts as already downloaded and is reported as done without
                // network access; that return still runs the finally block, which closes the
                // cursor.
                cursor = mContext.getContentResolver().query(Values.TABLE_IMGS_URI, null, "img_id=?",
                        new String[] {String.valueOf(img_id) }, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        downSize = cursor.getInt(cursor.getColumnIndex("down_progress"));
                        int status = cursor.getInt(cursor.getColumnIndex("down_status"));
                        if(status == 1){
                            message(2, 3, 100, img_id);
                            return;
                        }
                    }
                    cursor.close();
                }
                Log.d(TAG, "downloadFile start download img_id:" + img_id);
                message(2, 2, 0, img_id);
                long realSize = 0, countSize;
                // The .tmp name is built from the encoded URL inside the image directory, and the
                // suffix is stripped again after the transfer.
                url_local = filePath + FileUtil.encode(url_img) + ".tmp";
                File file = new File(url_local);
                // Resumes only when the .tmp file exists and its length equals the saved progress
                // exactly: saved 4000 with a 4000-byte file resumes at 4000, while a 3500-byte
                // file is deleted and recreated empty with downSize reset to 0.
                if (file.isFile() && file.length() == downSize) {
                    Log.d(TAG, "downloadFile img_id:" + img_id + " download progress");
                } else {
                    file.delete();
                    file.createNewFile();
                    file.setReadable(true, false);
                    file.setWritable(true, true);
                    downSize = 0;
                }
                // Fetch the remaining bytes, resuming after what is already in the .tmp file
                classname: {
                    URL url = new URL(url_img);
                    URLConnection conn = url.openConnection();
                    // Sent only when resuming; "bytes=4000-" asks for everything from byte 4000 to
                    // the end.
                    if (downSize > 0) {
                        conn.setRequestProperty("Range", "bytes=" + downSize + "-");
                    }
                    // getContentLength gives this response's body length, or -1 when unknown; on a
                    // resume that body is only the rest, so the saved bytes are added: 4000 saved
                    // plus 6000 returned expects 10000.
                    realSize = conn.getContentLength();
                    if (downSize == 0) {
                        countSize = realSize;
                    } else {
                        countSize = realSize + downSize;
                    }
                    // When no bytes remain, no stream is opened and the file is renamed as is.
                    if (realSize == 0)
                        break classname;
                    is = conn.getInputStream();
                    if (downSize > 0 && conn.getHeaderField("Content-Range") == null) {
                        // The whole body was returned, so write it from the start.
                        downSize = 0;
                        countSize = realSize;
                    }
                    byte[] buf = new byte[1024];
                    int len;
                    // "rw" mode keeps the bytes already on disk, and the seek puts new bytes right
                    // after the resumed part, or at 0 after a reset.
                    saveFile = new RandomAccessFile(url_local, "rw");
                    saveFile.seek(downSize);
                    long temp = 0;
                    while ((len = is.read(buf)) != -1) {
                        saveFile.write(buf, 0, len);
                        downSize += len;
                        int p = (int) Math.round(downSize * 1.0 / realSize * 100);
                        if (p > 100) {
                        }
                        long time = System.currentTimeMillis();
                        // temp starts at 0, so the first chunk saves progress at once and later
                        // chunks at most once a second; between saves the stored progress can
                        // trail the file length.
                        if (time - temp >= 1000) {
                            updateDB(2, url_img, downSize, url_local);
                            temp = time;
                        }
                        if (!Settings.ExchangeDownStatus) {
                            // Stopped: keep the partial file and progress for a later resume
                            updateDB(2, url_img, downSize, url_local);
                            return;
                        }
                    }
                }
                // url_local now holds the final path, which is what gets stored when the image is
                // accepted.
                url_local = url_local.substring(0, url_local.lastIndexOf(".tmp"));
                boolean abletouse = true;
                try {
                    file.renameTo(new File(url_local));
                } catch (Exception e) {
                    Log.d(TAG, "downloadFile img_id:" + img_id + " rename file failed "
                            + e.getMessage());
                }
                // With Settings.checkImg off the file is marked done without any check.
                if (!Settings.checkImg) {
                    Log.d(TAG, "downFile img_id:" + img_id + "download success");
                    updateDB(1, url_img, downSize, url_local);
                    message(2, 3, 100, img_id);
                } else {
                    File bitmapfile = new File(url_local);
                    // The file must exist and, when the length was known, match countSize; an
                    // unknown length of -1 skips the size part. A failure resets the row to state
                    // 0 with progress 0 and an empty path, so the next run starts over.
                    if (!bitmapfile.isFile() || (realSize >= 0 && bitmapfile.length() != countSize)) {
                        abletouse = false;
                        Log.d(TAG, "downloadFile img_id:" + img_id
                                + "download success but file size check failed"
                                + bitmapfile.length() + "!=" + countSize);
                        updateDB(0, url_img, 0, "");
                        message(2, 4, 0, img_id);
                    }
                    if (abletouse) {
                        // A non-empty type other than "img" is checked by MD5 only when an md5 is
                        // given, and passes otherwise; an empty type or "img" is checked by
                        // decoding it as a bitmap.
                        if (!TextUtils.isEmpty(obj.resource_type) && !"img".equals(resource_type)) {
                            if (!TextUtils.isEmpty(obj.md5)) {
                                String code = MD5Util.md5(bitmapfile);
                                String urlcode = MD5Util.md5("abcd");
                                Log.d(TAG, "downloadFile cehck MD5 md5:" + (obj.md5) + " md5Result:"
                                        + code + " urlMd5:" + urlcode);
                                if (!(obj.md5).equals(code)) {
                                    abletouse = false;
                                    Log.d(TAG, "downloadFile img_id:" + img_id
                                            + "download success but md5 check failed");

                                    updateDB(0, url_img, 0, "");
                                    message(2, 4, 0, img_id);
                                }
                            }
                        }
                        else
                        {
                            Bitmap bitmap = null;
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = DEFAULT_IN_SAMPLE_SIZE;
                                bitmap = BitmapFactory.decodeFile(url_local, options);
                                // Decoding starts at 1/32 scale to keep memory low; a null result
                                // halves the factor until it reaches 1, so there are at most six
                                // decodes.
                                while (bitmap == null && options.inSampleSize > 1) {
                                    Log.w(TAG, "downloadFile decodeFile inSampleSize:"
                                            + options.inSampleSize);
                                    options.inSampleSize /= 2;
                                    bitmap = BitmapFactory.decodeFile(url_local, options);
                                }
                                if (bitmap != null)
                                    Log.w(TAG,
                                            "downloadFile decodeFile bitmap.width:" + bitmap.getWidth()
                                                    + " bitmap.height:" + bitmap.getHeight());
                            } catch (Exception e) {
                                Log.w(TAG, "downloadFile Exception " + e);
                            } catch (OutOfMemoryError error) {
                                Log.w(TAG, "downloadFile Exception " + error);
                            }
                            // A null or broken bitmap fails the check; otherwise the bitmap served
                            // only as a probe and is recycled.
                            if (bitmap == null || Utils.isBrokenBitmap(bitmap)) {
                                abletouse = false;
                                Log.d(TAG, "downloadFile img_id:" + img_id
                                        + "download success but bitmap decode failed" + url_local);

                                updateDB(0, url_img, 0, "");
                                message(2, 4, 0, img_id);
                            }else if(!bitmap.isRecycled()){
                                bitmap.recycle();
                            }
                        }
                    }
                    // Still true only when every enabled check passed; the row gets state 1 with
                    // the final byte count, the final path and a down_time.
                    if (abletouse) {
                        Log.d(TAG, "downFile img_id:" + img_id + "Download success, verification succeeded");
                        updateDB(1, url_img, downSize, url_local);
                        message(2, 3, 100, img_id);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "downFile img_id:" + img_id + "download fialed" + e.getMessage());
                // Any exception marks the row state 0 but keeps the byte count and current path,
                // and sets hasdownfail so the final report shows that a failure happened.
                updateDB(0, url_img, downSize, url_local);
                hasdownfail = 1;
                message(2, 4, 0, img_id);
            } finally {
                // Runs after every exit from the try, including the early returns, so the file and
                // stream are closed whenever they were opened.
                try {
                    if (saveFile != null) {
                        saveFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Matches rows by url_img, so every row with that URL is updated together; progress is stored
     * as text and down_time is set only for state 1.
     */
    private void updateDB(int state , String imgURL, int downSize, String filePath) {
        ContentValues values = new ContentValues();
        values.put("url_local", filePath);
        values.put("down_progress", downSize + "");
        values.put("down_status", state);
        if (state == 1) {
            values.put("down_time", System.currentTimeMillis());
        }
        ContentResolver cr = mContext.getContentResolver();
        Log.d(TAG, "updateDB");
        cr.update(Values.TABLE_IMGS_URI, values, "url_img=?", new String[] { imgURL });

    }

    /**
     * Runs on the Handler's thread; while tasks remain it reposts itself after 200 ms, removing
     * any pending copy first so only one is queued, and once the pool has terminated it sends the
     * final message with hasdownfail, resets it, renews update times for the collected type ids
     * and clears the run flag.
     */
    private Runnable checkDownload = new Runnable() {
        @Override
        public void run() {
            if (executorService.isTerminated()) {
                Log.i(TAG, "stop download");
                message(1, 5, MaxCount, hasdownfail);
                hasdownfail = 2;
                MagazineManager.getInstance(mContext).renewUpdateTime(mSubTypeIds);
                Settings.ExchangeDownStatus = false;
            } else {
                if (mHandler != null) {
                    Log.d(TAG,"*****wy checkDownload status after 200ms");
                    mHandler.removeCallbacks(checkDownload);
                    mHandler.postDelayed(checkDownload, 200);
                }
            }
        }
    };
}
