/*
 * Downloads a batch of thumbnail images, resuming partial downloads, recording progress in a
 * content-provider table and reporting to an optional Handler. beginDownFiles gets the pending
 * entries from MagazineManager, submits one DownloadThread per entry to a fixed thread pool, shuts
 * the pool down and posts checkDownload. checkDownload polls every 200 ms until the pool has
 * terminated, then sends a final message. Each task calls downloadFile, which reads its stored
 * state, streams to a .tmp file, renames it, optionally checks it as a bitmap and writes the
 * outcome through updateDB. The static Settings.TypeDownStatus flag is shared as a run/stop
 * switch: clearing it stops submission, skips queued tasks and aborts running transfers.
 */
package com.dalrira.magazine.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.dalrira.magazine.MagazineManager;
import com.dalrira.magazine.been.SSPbean;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;
import com.dalrira.magazine.utils.Utils;
import com.dalrira.magazine.utils.Values;
import com.dalrira.magazine.widget.HandlerArg;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncDownTypeFile {
    private static final String TAG = "SyncDownTypeFile";

    private Context context;
    private Handler mHandler;
    private ExecutorService executorService;
    /**
     * Number of entries in the current batch, sent as arg2 of every what=1 message.
     */
    private int MaxCount;
    /**
     * Directory prefix joined directly to the encoded URL, so it must already end with a path
     * separator for files to land inside it.
     */
    private String mTypesImagePath;
    private MagazineManager.DownImgsCallBack mCallback;

    /**
     * The pool is shut down at the end of beginDownFiles, so each instance runs a single batch.
     */
    public SyncDownTypeFile(Context context, int threadCount ,Handler handler ,MagazineManager.DownImgsCallBack callback) {
        this.context = context;
        this.mHandler = handler;
        executorService = Executors.newFixedThreadPool(threadCount);
        mTypesImagePath = Settings.getTypesImagePath(context);
        mCallback=callback;
    }

    /**
     * Wraps obj together with the callback in a HandlerArg and does nothing without a handler. The
     * codes used are what=1 for the batch (arg1 1 = started, 5 = finished) and what=2 for one
     * entry (arg1 1 = started, 3 = done, 4 = failed).
     */
    private void message(int id,int arg1,int arg2,Object obj) {
        if(mHandler!=null){
            Message uiMessage = mHandler.obtainMessage();
            uiMessage.what = id;
            uiMessage.arg1=arg1;
            uiMessage.arg2=arg2;
            HandlerArg arg = new HandlerArg();
            arg.mArg = obj;
            arg.mCallBack  = mCallback;
            uiMessage.obj = arg;
            mHandler.sendMessage(uiMessage);
        }
    }

    /**
     * Clears TypeDownStatus and returns without messages when there is no image path or nothing to
     * fetch. For example, with three pending entries it sends message(1,1,3) and submits three
     * tasks.
     */
    public void beginDownFiles(){
        if(mTypesImagePath==null){
            Log.d(TAG, "beginDownFiles mTypesImagePath is null");
            Settings.TypeDownStatus = false;
            return;
        }
        ArrayList<SSPbean> ssp = MagazineManager.getInstance(context).getNeedToDownload();

        if(ssp == null || ssp.size()==0){
            Settings.TypeDownStatus=false;
            return ;
        }
        Settings.TypeDownStatus = true;
        MaxCount = ssp.size();
        message(1,1,MaxCount,null);
        Log.d(TAG, "beginDownFiles need download : " + MaxCount + " pictrue");
        // Rechecking the flag here stops further submission if a stop happens mid-loop.
        for (int i = 0; i < MaxCount && Settings.TypeDownStatus; i++) {
            Log.v(TAG, "beginDownFiles Settings.TypeDownStatus = " + Settings.TypeDownStatus);
            executorService.submit(new DownloadThread(ssp, i));
        }
        // Shutdown lets already queued tasks finish but accepts no new ones, which is what lets
        // isTerminated in checkDownload eventually become true.
        executorService.shutdown();
        if (mHandler != null) {
            // The poll runs on the handler's thread, so the finish message is sent from there.
            mHandler.post(checkDownload);
        }
    }

    private void downloadFile(int type_id,String url_img,String mTypesImagePath,int count) {
        // Locks on the interned URL, so all tasks for an equal URL wait for each other before
        // touching its .tmp file.
        synchronized (url_img.intern()) {
            Cursor cursor=null;
            InputStream in=null;
            RandomAccessFile saveFileSteam=null;

            Log.d(TAG, "downloadFile type_id ："+type_id+" url_img = "+url_img);
            int progress_already = 0;//已经下载的字节数
            String url_local = "";
            try {
                // Only the first row for this type_id is read, and a missing row leaves progress
                // at 0.
                cursor = context.getContentResolver().query(Values.TABLE_SS_URI, null, "type_id=?", new String[]{String.valueOf(type_id)}, null);
                Log.d(TAG, "downloadFile type_id ："+type_id+" url_img = "+url_img);
                if(cursor!=null){
                    if (cursor.moveToNext()) {
                        progress_already = cursor.getInt(cursor.getColumnIndex("down_progress"));
                        int status = cursor.getInt(cursor.getColumnIndex("down_status"));
                        // Status 1 means completed, so it reports done without touching the
                        // network.
                        if(status==1){
                            Log.d(TAG, "downloadFile type_id ："+type_id+" already exists");
                            message(2,3,100,type_id);
                            cursor.close();
                            return;
                        }
                    }
                    cursor.close();
                }

                Log.d(TAG, "downloadFile begin download type_id = "+type_id);
                message(2,1,0,type_id);

                url_local = mTypesImagePath + FileUtil.encode(url_img) + ".tmp";
                Log.d(TAG, "downloadFile image local url : [" + url_local+"]");

                File thumb = new File(url_local);
                // Resume only when the .tmp file exists and its length equals the stored progress.
                // For example, stored progress 5000 with a 5000-byte file sends Range bytes=5000-.
                // Any mismatch recreates an empty file and starts from zero.
                if (thumb.isFile() && thumb.length() == progress_already) {
                    Log.d(TAG, "downloadFile type_id = "+type_id+",Downloaded, execute resume");//已下载,执行续传
                } else {
                    thumb.delete();
                    thumb.createNewFile();
                    thumb.setReadable(true, false);
                    progress_already = 0;
                }

                URL url = new URL(url_img);
                URLConnection conn = url.openConnection();
                if (progress_already > 0)
                    conn.setRequestProperty("Range", "bytes=" + progress_already + "-");

                // With a Range header this is the remaining length rather than the whole file, and
                // -1 when the server gives none.
                int fileMax= conn.getContentLength();//文件大小
                // A 200 instead of a partial response means the server ignored Range and sends the
                // whole body, so writing restarts at offset zero.
                if (progress_already > 0 && conn instanceof HttpURLConnection
                        && ((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
                    progress_already = 0;
                }
                Log.d(TAG, "downloadFile type_id = "+type_id+"("+url_img+"),\n                   Progress already exists ："+progress_already+",Total file size ："+fileMax);
                // Expected final file size. For example, 5000 bytes already saved plus 3000
                // remaining gives 8000.
                long progress_total = progress_already == 0?fileMax:fileMax + progress_already;
                // When the reported length is zero, no stream is opened and
                // the existing file goes straight to renaming and checking.
                if(fileMax == 0){//说明下载已经完成了
                    in=null;
                    saveFileSteam=null;
                }else{
                    in = conn.getInputStream();
                    byte[] buffer = new byte[1024];// 设置一个，每次 装载信息的容器
                    saveFileSteam = new RandomAccessFile(url_local, "rw");
                    // Truncating to the resume point discards any bytes beyond it, such as old
                    // data when restarting after a 200 response.
                    saveFileSteam.setLength(progress_already);
                    saveFileSteam.seek(progress_already);
                    int len = 0;// 每次读取到的数据的长度
                    int progress = 0;
                    long ntime=0;
                    // len不等于-1循环执行(说明存在字节)
                    while ((len = in.read(buffer)) != -1 ) {
                        saveFileSteam.write(buffer, 0, len);
                        progress_already += len;

                        progress = (int) Math.round(((double) progress_already * 1.0 / fileMax * 100.0));
                        // write progress to the database at most once per second
                        if (System.currentTimeMillis() - ntime >= 1000L) {
                            updateDB(2,url_img, progress_already, url_local);
                            ntime =System.currentTimeMillis();
                        }
                        // A stop saves the current progress and returns, leaving the .tmp file for
                        // a later resume and sending no per-entry message. The finally block still
                        // closes the streams.
                        if(!Settings.TypeDownStatus){//终止状态
                            updateDB(2,url_img, progress_already, url_local);
                            return;
                        }
                    }
                }
                // Drops the .tmp suffix to get the final file name used for the rename, the check
                // and the database.
                url_local = url_local.substring(0, url_local.lastIndexOf(".tmp"));
                try {
                    thumb.renameTo(new File(url_local));
                }catch (Exception ex){
                    Log.d(TAG, "downloadFile img_id:"+type_id+" Renamed fail"+ex.getMessage());
                }

                boolean checked=true;
                if(Settings.checkImg){
                    Bitmap bitmap=null;
                    try {
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        // Decodes at 1/32 of the width and height to keep memory low, since only
                        // decodability matters here.
                        options.inSampleSize = 32;
                        bitmap=BitmapFactory.decodeFile(url_local, options);
                        File thumb2=new File(url_local);
                        Log.d(TAG, "downloadFile img_id:"+type_id+" Pictures of the existence of："+thumb2.exists()+"\n,Whether the image is a file："+thumb2.isFile()+",bitmap="+bitmap);
                    }catch (OutOfMemoryError e){
                        Log.e(TAG, "downloadFile img_id:"+type_id+",Verification fails，（OutOfMemoryError）");
                    }catch (Exception e){
                        Log.e(TAG, "downloadFile img_id:"+type_id+",Verification fails （Exception）");
                    }
                    if(bitmap!=null && !Utils.isBrokenBitmap(bitmap)){
                        File file=new File(url_local);
                        // A decodable image still fails if its size differs from the expected
                        // total from the server, when the server reported a length.
                        if(file.isFile() && (fileMax < 0 || file.length()==progress_total)){
                            checked=true;
                            Log.d(TAG, "downloadFile img_id:"+type_id+",Download success, verification succeeds");
                        }else{
                            checked=false;
                            Log.d(TAG, "downloadFile img_id:"+type_id+",Successful download, the file size validation failure:"+file.length()+" != "+progress_total);
                        }
                        // Recycling frees the pixel memory of the test bitmap right away.
                        if(!bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                    }else{
                        checked=false;
                        Log.d(TAG, "downloadFile img_id:"+type_id+",Successful download, Bitmap validation failure:"+url_local);
                    }
                }
                if(checked){
                    if(!Settings.checkImg){
                        Log.d(TAG, "downloadFile img_id:"+type_id+" Successful download");
                    }
                    // Status 1 stores the final path, the byte count and a completion time.
                    updateDB(1,url_img,progress_already,url_local);
                    message(2,3,100,type_id);
                }else{
                    // A failed check resets progress and path, so the next attempt starts from an
                    // empty .tmp file.
                    updateDB(0,url_img,0,"");
                    message(2, 4, 0, type_id);
                }

            } catch (Exception e) {
                Log.d(TAG, "downloadFile img_id:"+type_id+", download failed "+e);
                // On an exception, progress and the .tmp path are kept so a later run can resume
                // from them.
                updateDB(0,url_img,progress_already,url_local);
                message(2, 4, 0, type_id);
            }finally {
                if (saveFileSteam != null) {
                    try {
                        saveFileSteam.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                if (cursor != null){
                    cursor.close();
                }
            }
        }
    }

    /**
     * Rows are matched by thumb_url, while downloadFile reads them by type_id, so every row
     * sharing the URL gets the same state. Status values used are 0 = failed, 1 = done and 2 = in
     * progress.
     */
    private void updateDB(int status_local,String url_img,int progress_already,String url_local){
        //只更新状态和进度和路径
        ContentValues cs = new ContentValues();
        cs.put("url_local", url_local);
        cs.put("down_progress", progress_already + "");
        cs.put("down_status", status_local);
        if(status_local==1){
            cs.put("down_time", System.currentTimeMillis());
        }
        context.getContentResolver().update(Values.TABLE_SS_URI, cs, "thumb_url=?", new String[]{String.valueOf(url_img)});
    }

    /**
     * Holds the shared entry list and the index of the one entry this task downloads.
     */
    private class DownloadThread implements Runnable {
        private ArrayList<SSPbean> ssp;
        int index=0;
        public DownloadThread(ArrayList<SSPbean> ssp, int index) {
            super();
            this.ssp = ssp;
            this.index=index;
        }
        @Override
        public void run() {
            // Queued tasks that start after a stop return at once without messages.
            if(!Settings.TypeDownStatus)
                return;
            // Each task resends the batch-start message with the same total.
            message(1,1,MaxCount,null);
            Log.d(TAG, "beginDownFiles DownThread type_id = "+ssp.get(index).getType_id());
            downloadFile(ssp.get(index).getType_id(), ssp.get(index).getThumb_url(),mTypesImagePath,index);
        }
    }

    /**
     * Reschedules itself every 200 ms on the handler until all tasks have ended.
     */
    private Runnable checkDownload=new Runnable() {
        @Override
        public void run() {
            if (executorService.isTerminated()) {
                Log.d(TAG, "beginDownFiles download over !! ");
                // Clearing the flag marks the batch as over for other readers of Settings.
                Settings.TypeDownStatus = false;
                message(1, 5, MaxCount, null);
            } else {
                if(mHandler!=null) {
                    Log.d(TAG, "*****wy checkDownload status after 200ms");
                    // Removing pending copies first keeps only one poll queued at a time.
                    mHandler.removeCallbacks(checkDownload);
                    mHandler.postDelayed(checkDownload, 200);
                }
            }
        }
    };
}
