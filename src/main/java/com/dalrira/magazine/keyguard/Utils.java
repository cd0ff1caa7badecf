/*
 * Helpers for the keyguard code: searching a view tree by id or resource name, reading a
 * dimension, opening another package's Context, and reading, locating, downloading and saving icon
 * images. downloadAndSaveImage ties the file helpers together: it downloads one URL through
 * DownloadImageUtils and, on success, writes the bitmap with savaImage into the folder from
 * getImagePath under a name built from the URL's hashCode. The lookups return null or -1 instead
 * of throwing when they fail.
 */
package com.dalrira.magazine.keyguard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.magazine.interfaces.IDownloadImagResult;
import com.dalrira.magazine.keyguard.advert.DownloadImageUtils;
import com.dalrira.magazine.utils.FileUtil;
import com.dalrira.magazine.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Utils {
    private static final String TAG = "kg_Utils";
    public static final boolean DEBUG = true;

    private static Utils sInstance;

    private Utils() {
    }

    /**
     * Created on first call with no locking; later calls return the same object.
     */
    public static Utils getInstance() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match; a null view or an id of zero or less returns null at once.
     */
    public View findViewById(View view, int id) {
        View result = null;
        if (view != null && id > 0) {
            if (view.getId() == id) {
                result = view;
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                final int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    result = findViewById(vg.getChildAt(i), id);
                    if (result != null) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves the name through ResIdentifier.getId; an exception or a non-positive id gives null.
     */
    public View findViewByName(View parent, String name) {
        int id = -1;
        try {
            id = ResIdentifier.getId(name);
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, name + " not found");
        }
        if (id > 0) {
            return findViewById(parent, id);
        }
        return null;
    }

    /**
     * Uses getDimensionPixelSize, which rounds the size to whole pixels; any failure, such as an
     * unknown id, returns -1.
     */
    public int getDimensionPixelOffset(Context context, int resId) {
        int offset = -1;
        try {
            offset = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
        }
        return offset;
    }

    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        try {
            // CONTEXT_INCLUDE_CODE lets the context load that package's classes; a package that is
            // not installed yields null.
            pkgContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            if (DEBUG) Log.d(TAG, "getPackageContext exception:" + e);
        }
        return pkgContext;
    }

    /**
     * Null when the file is missing or BitmapFactory cannot decode it.
     */
    public static Bitmap readImage(String path){
        Bitmap bitmap = null;
        File imageFile = new File(path);
        if (imageFile.exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    /**
     * The returned folder path ends with "/": on mounted external storage it is the external files
     * dir plus "/.magazine/icon/", otherwise the private directory from getDir("icon"). It is null
     * if the external files dir is unavailable.
     */
    public static String getImagePath(Context context){
        String imageFolderName = null;
        if (FileUtil.isExternalStorageMounted()) {
            imageFolderName = null;
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                imageFolderName = file.getAbsolutePath() + "/.magazine/icon/";
            }
        } else {
            imageFolderName = context.getDir("icon", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        }

        if (imageFolderName != null) {

            try {
                File file = new File(imageFolderName);
                // Creates the whole chain, including the hidden ".magazine" level; the result is
                // not checked.
                file.mkdirs();
            } catch (Exception e) {
                if (DEBUG) Log.w(TAG, "Exception " + e);
            }
        }
        if (DEBUG) Log.d(TAG, "getImagePath imageFolderName:" + imageFolderName);
        return imageFolderName;
    }

    /**
     * Does nothing when the file does not exist.
     */
    public static void deleteImage(String path,String fileName){
        File file = new File(path + "/" + fileName);
        if(file.exists()){
            file.delete();
        }
    }

    public static void downloadAndSaveImage(final Context context, final String iconUrl) {
        // Null or empty URLs are skipped; the map holds a single "icon" entry, and that key is
        // read back on completion.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            HashMap<String, String> imageInfoMap = new HashMap<String, String>();
            imageInfoMap.put("icon", iconUrl);
            DownloadImageUtils.getInstance().downloadImages(imageInfoMap, new IDownloadImagResult() {

                @Override
                public void onImageDownloadFail() {

                }

                @Override
                public void onImageDownloadComplete(HashMap<String, Bitmap> bitmapMap) {
                    Bitmap bitmap = bitmapMap.get("icon");
                    if(bitmap != null) {
                        // The path is looked up when the download completes, and the name can be
                        // negative, e.g. "-1234.png" if hashCode is -1234.
                        Utils.savaImage(bitmap, Utils.getImagePath(context), iconUrl.hashCode() + ".png");
                    }
                }
            });
        }
    }

    /**
     * Returns at once for a null path; mkdir creates only the last folder level. A ".png" name
     * gives PNG and anything else JPEG at quality 100. Write errors are logged and the stream is
     * always closed.
     */
    public static void savaImage(Bitmap bitmap, String path, String imageName) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()){
            file.mkdir();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path + "/" + imageName);
            bitmap.compress(imageName.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            if(DEBUG)Log.d(TAG,"savaImage  Exception= "+e);
        } finally {
            try {
                if (outputStream != null){
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
