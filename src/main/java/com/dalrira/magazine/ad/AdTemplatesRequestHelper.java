/*
 * Coordinates the template refresh. request keeps a weak reference to the context and reuses one
 * lazily created protocol to load templates. On success, sCallback runs downloadPic on a pool
 * thread. downloadPic reads every template from the DB and fetches background and border images
 * when the local copy is absent, missing or has a different MD5. It writes back only the entries
 * whose local paths changed and then broadcasts a refresh.
 */
package com.dalrira.magazine.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dalrira.common.utils.CollectionUtils;
import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.common.Settings;
import com.dalrira.magazine.network.BaseProtocol;
import com.dalrira.magazine.utils.ContextHelper;
import com.dalrira.magazine.utils.MD5Util;
import com.dalrira.magazine.utils.NLog;
import com.dalrira.magazine.utils.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 广告模板请求及下载帮助类
 */
public class AdTemplatesRequestHelper {
    private final static String TAG = "AdTemplatesRequestHelper";
    /**
     * Built from the first context passed to request; later calls reuse it even with a different
     * context.
     */
    private static AdTemplatesProtocol sProtocol;
    /**
     * Held weakly so the helper does not keep a context alive; if it has been collected,
     * downloadPic receives null and returns early.
     */
    private static WeakReference<Context> sContext;
    /**
     * Download directory, built once by getTemplatePath and then reused for the life of the
     * process.
     */
    private static String sPath;

    private static BaseProtocol.OnCompleteCallback sCallback = new BaseProtocol.OnCompleteCallback() {
        @Override
        public void onComplete(boolean successful, String data) {
            // On failure nothing is downloaded; images already stored stay as they are.
            if(!successful){
                NLog.w(TAG, "AdTemplate request fail!");
                return;
            }
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if(sContext == null){
                        return;
                    }
                    downloadPic(sContext.get());
                }
            });
            NLog.d(TAG, "request complete status: %b, data: %s", successful, data);
        }
    };

    public static void request(Context ctx){
        if(ctx == null){
            return;
        }
        // Replaced on every call, so the download step uses the most recent context.
        sContext = new WeakReference<>(ctx);
        if(sProtocol == null) {
            sProtocol = new AdTemplatesProtocol(ctx);
        }
        sProtocol.load(0, sCallback);
    }

    /**
     * 下载图片List
     */
    @WorkerThread
    public static void downloadPic(Context ctx){
        if(ctx == null){
            NLog.w(TAG, "ctx is error!");
            return;
        }
        List<AdTemplateEntry> list = AdTemplatesDbHelper.getTemplates(ctx);
        if(CollectionUtils.isEmpty(list)){
            NLog.d(TAG, "#downloadPic templates is empty");
            return;
        }
        List<AdTemplateEntry> updates = new ArrayList<>();
        String localUrl, newUrl, sMd5;
        // Background and border are checked independently; an entry is queued for the DB write if
        // either one got a new local path.
        for(AdTemplateEntry entry : list){
            boolean update = false;
            //bg
            localUrl = entry.getBgLocalUrl();
            newUrl = entry.getBgUrl();
            sMd5 = entry.getBgMd5();
            // A non-empty result means a file was just downloaded; null or "" keeps the stored
            // local path.
            String bg = download(ctx, localUrl, newUrl, sMd5);
            if(!TextUtils.isEmpty(bg)){
                entry.setBgLocalUrl(bg);
                update = true;
            }
            //border
            localUrl = entry.getBorderLocalUrl();
            newUrl = entry.getBorderUrl();
            sMd5 = entry.getBorderMd5();
            String border = download(ctx, localUrl, newUrl, sMd5);
            if(!TextUtils.isEmpty(border)){
                entry.setBorderLocalUrl(border);
                update = true;
            }
            if(update){
                updates.add(entry);
            }
            NLog.d(TAG, "#downloadPic bg local url:%s, border local url: %s, update: %b", bg, border, update);
        }
        // The DB write and the broadcast happen only when at least one image path changed.
        if(!CollectionUtils.isEmpty(updates)){
            AdTemplatesDbHelper.updateTemplates(ctx, updates);
            //发送更新广播
            sendRefreshBroadcast(ctx);
        }else{
            NLog.d(TAG, "#downloadPic not update");
        }
    }

    /**
     * Downloads when there is no local path, when the local file is gone, or when its MD5 differs
     * from the server's. For example, an existing file with server MD5 "abc" and local MD5 "def"
     * is fetched again, while an empty server MD5 keeps the existing file. Returns null when
     * nothing was downloaded.
     */
    private static String download(@NonNull Context ctx, String localUrl, String sUrl, String sMd5){
        String ret = null;
        NLog.d(TAG, "#download download url: %s, local url: %s sMd5: %s", sUrl, localUrl, sMd5);
        if(TextUtils.isEmpty(localUrl)){
            if(!TextUtils.isEmpty(sUrl)){
                ret = DownloadUtil.downloadFile(sUrl, getTemplatePath(ctx));
            }
        }else{
            File localFile = new File(localUrl);
            //不存在直接从服务端下载
            if(!localFile.exists() && !TextUtils.isEmpty(sUrl)){
                ret = DownloadUtil.downloadFile(sUrl, getTemplatePath(ctx));
            }
            if(localFile.exists()){ //存在，则跟服务端传过来的md5对比
                try {
                    String lMd5 = MD5Util.md5(localFile);
                    NLog.d(TAG, "#download md5: %s", lMd5);
                    // Both hashes must be non-empty to differ, so a missing server MD5 never
                    // causes a re-download of an existing file.
                    boolean isDiff = !TextUtils.isEmpty(lMd5) &&
                            !TextUtils.isEmpty(sMd5) && !sMd5.equals(lMd5);
                    if(isDiff && !TextUtils.isEmpty(sUrl)){
                        ret = DownloadUtil.downloadFile(sUrl, getTemplatePath(ctx));
                    }
                } catch (IOException e) {
                    // If the local MD5 cannot be computed, ret stays null and the current file is
                    // kept.
                    NLog.w(TAG, "cal local md5 fail" + e.getMessage());
                }
            }
        }
        return ret;
    }

    private static String getTemplatePath(@NonNull Context ctx){
        // The path ends with "/" because DownloadUtil appends the file name directly; the
        // directory is created if it does not exist.
        if(TextUtils.isEmpty(sPath)) {
            sPath = Settings.getImagePath(ctx) + "ad_templates/";
            File f = new File(sPath);
            if(!f.exists()){
                f.mkdirs();
            }
        }
        return sPath;
    }

    public static void sendRefreshBroadcast(@NonNull Context ctx){
        Intent intent = new Intent();
        // Receivers listening for this action are told that template images changed; it is sent
        // through ContextHelper.sendBroadcastAsUser.
        intent.setAction("com.dalrira.magazine.api.action.ACTION_REFRESH_AD_TEMPLATES");
        ContextHelper.sendBroadcastAsUser(ctx, intent);
    }

}
