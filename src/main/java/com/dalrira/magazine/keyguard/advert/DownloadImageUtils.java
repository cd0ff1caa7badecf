/*
 * Downloads a batch of images off the main thread and returns the decoded bitmaps through an
 * IDownloadImagResult callback. downloadImages() starts an AsyncTask whose background step fetches
 * each URL into memory over HttpURLConnection and decodes it. The post-execute step runs on the
 * main thread and calls onImageDownloadComplete with a key-to-bitmap map, or onImageDownloadFail
 * when nothing decoded. Keys from the input map carry over to the output, and entries whose
 * download or decode fails are left out. A lazily created shared instance is offered alongside the
 * public constructor.
 */
package com.dalrira.magazine.keyguard.advert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.dalrira.magazine.interfaces.IDownloadImagResult;
import com.dalrira.magazine.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadImageUtils {
    private final String TAG = "DownloadImageUtils";

    private static DownloadImageUtils mInstance;

    public DownloadImageUtils(){

    }

    public static DownloadImageUtils getInstance(){
        if (mInstance == null){
            mInstance = new DownloadImageUtils();
        }
        return mInstance;
    }

    /**
     * Both arguments travel as Object varargs: index 0 is the URL map and index 1 is the callback,
     * and the task casts them back in that order.
     */
    public void downloadImages(HashMap<String, String> url, IDownloadImagResult result){
        new DownloadImageTask().execute(url, result);
    }

    private class DownloadImageTask extends AsyncTask<Object,Void,HashMap<String, Bitmap>>{
        IDownloadImagResult mResult = null;

        @Override
        protected HashMap<String, Bitmap> doInBackground(Object... params) {
            try{
                // The callback is read first so that onPostExecute can report failure even when
                // the URL map is null or empty.
                mResult = (IDownloadImagResult) params[1];

                HashMap<String, String> urls = (HashMap<String, String>) params[0];
                if (urls == null || urls.isEmpty()){
                    return null;
                }

                int size = urls.size();
                HashMap<String, Bitmap> pics = new HashMap<>();
                // Images are fetched one after another, so the total time is the sum of each
                // download.
                for (Map.Entry<String, String> urlMap : urls.entrySet()) {
                    String key = urlMap.getKey();
                    String url = urlMap.getValue();

                    Bitmap pic = downloadPicture(url);
                    if (pic != null) {
                        pics.put(key,pic);
                    }
                }
                return pics;
            }catch (Exception e){
                Log.e(TAG, "doInBackground Exception:" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final HashMap<String, Bitmap> results) {
            // A null or empty map counts as failure. Example: three URLs with none decoded leads
            // to onImageDownloadFail.
            if (results != null && results.size() > 0){
                mResult.onImageDownloadComplete(results);
            }else{
                mResult.onImageDownloadFail();
            }
        }
    }

    /**
     * Decodes a Drawable straight from the URL stream; any error logs its message and returns
     * null.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(
                    new URL(imageUrl).openStream(), "image.jpg");
        }catch (Exception e) {
            Log.d(TAG,e.getMessage());
        }
        return drawable;
    }

    private Bitmap downloadPicture(String imgUrl) {
        Bitmap bitmap = null;

        Log.d(TAG,"downloadPicture imgUrl:" + imgUrl);
        URL url = null;
        try {
            // A malformed URL leaves url null; openConnection below then throws, the generic catch
            // logs it, and the method returns null.
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            Log.d(TAG,"downloadPicture MalformedURLException:" + e);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Allows 5 seconds to connect and 10 seconds per read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            int contentLength = conn.getContentLength();
            // Only responses that declare a length are read; when the length is unknown (-1) the
            // result is a null bitmap.
            if(contentLength != -1) {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                byte[] pt = new byte[512];
                int len = 0;
                int tl = 0;
                // Reads at most 512 bytes per pass and never past contentLength, stopping early if
                // the stream ends. Example: a length of 1300 is read as 512, 512 and 276 bytes.
                while(tl < contentLength
                        && (len = is.read(pt, 0, Math.min(pt.length, contentLength - tl))) > 0) {
                    bs.write(pt, 0, len);
                    tl = tl+ len;
                }
                byte[] data = bs.toByteArray();
                // decodeByteArray returns null for data it cannot decode, so that entry is dropped
                // by the caller.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (IOException e) {
            Log.d(TAG,"downloadPicture IOException:" + e);
        } catch (Exception e) {
            Log.d(TAG,"downloadPicture Exception:" + e);
        } finally {
            // Disconnects on every path once a connection object exists.
            if(conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
