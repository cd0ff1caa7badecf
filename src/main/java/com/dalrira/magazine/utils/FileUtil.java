package com.dalrira.magazine.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalrira.magazine.platform.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder {@code name} in the app's cache dir, made when missing.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists() && !dir.mkdirs()) {
            NLog.w(TAG, "getCacheDir cannot make %s", dir);
        }
        return dir;
    }

    /**
     * The files directly in dir whose name ends with "." + ext.
     */
    public static ArrayList<File> getFileList(File dir, String ext) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            String suffix = "." + ext;
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    list.add(file);
                }
            }
        }
        return list;
    }

    /**
     * "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * "a/b/c.jpg" gives "c".
     */
    public static String getFileNameNoExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A file name for a url: the url's MD5 in hex.
     */
    public static String encode(String url) {
        return MD5Util.md5(url);
    }

    public static boolean copy(String srcPath, String destPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            NLog.w(TAG, "copy %s failed: %s", srcPath, e);
            return false;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Copies the asset at assetPath to destPath, replacing what is there.
     */
    public static boolean copyAsset(Context context, String assetPath, String destPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            NLog.w(TAG, "copyAsset %s failed: %s", assetPath, e);
            return false;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Copies the theme package shipped as an asset to destPath, readable by the installer.
     */
    public static boolean copyCoolShowAsset(Context context, String assetPath, String destPath) {
        if (!copyAsset(context, assetPath, destPath)) {
            return false;
        }
        new File(destPath).setReadable(true, false);
        return true;
    }

    private static boolean writeStream(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            IOUtil.closeQuietly(out);
        }
        return true;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /**
     * Deletes the file or the whole directory at path.
     */
    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && IOUtil.deleteFileOrDir(new File(path));
    }

    public static boolean writeFileFromString(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            NLog.w(TAG, "writeFileFromString %s failed: %s", file, e);
            return false;
        } finally {
            IOUtil.closeQuietly(writer);
        }
    }

    /**
     * A JPEG copy of the image at imagePath in the public Pictures folder, for sharing; null when
     * it cannot be made.
     */
    public static File saveBitmapToFile(String imagePath) {
        return saveBitmapToFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imagePath);
    }

    /**
     * Same as saveBitmapToFile(String), in the platform's share folder.
     */
    public static File saveBitmapToFile(Context context, String imagePath) {
        return saveBitmapToFile(Platform.get().getDiff().getShareRootPath(context), imagePath);
    }

    private static File saveBitmapToFile(File dir, String imagePath) {
        if (dir == null || TextUtils.isEmpty(imagePath)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            NLog.w(TAG, "saveBitmapToFile cannot decode %s", imagePath);
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, getFileNameNoExtension(imagePath) + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            NLog.w(TAG, "saveBitmapToFile %s failed: %s", file, e);
            return null;
        } finally {
            IOUtil.closeQuietly(out);
            bitmap.recycle();
        }
    }

    /**
     * A JPEG copy of the image at imagePath added to the media store, for sharing; null when it
     * cannot be made.
     */
    public static Uri saveBitmapToMediaStore(Context context, String imagePath) {
        Bitmap bitmap = TextUtils.isEmpty(imagePath) ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            NLog.w(TAG, "saveBitmapToMediaStore cannot decode %s", imagePath);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileNameNoExtension(imagePath) + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = uri == null ? null : resolver.openOutputStream(uri);
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot write " + uri);
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            NLog.w(TAG, "saveBitmapToMediaStore failed: %s", e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            IOUtil.closeQuietly(out);
            bitmap.recycle();
        }
    }

    /**
     * Removes a share copy: a file uri's file, or a media store entry with its file.
     */
    public static void deleteShareUriAndFilePath(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            deleteFile(uri.getPath());
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            NLog.w(TAG, "deleteShareUriAndFilePath query failed: %s", e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        resolver.delete(uri, null, null);
        deleteFile(path);
    }
}
