/*
 * Reads the background image stored in a zip archive, either as a decoded Bitmap or as raw bytes.
 * Both paths go through getInputStreamFromFile, which opens the archive and returns a stream whose
 * close also closes the archive. URLs with VLIFE_FILE_URL_PREFIX are recognised by isVlifeFile and
 * need the prefix stripped before opening.
 */
package com.dalrira.magazine.vlife;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrira.magazine.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VlifeBitmapDecoder {
    private static final String TAG = "VlifeBitmapDecoder";

    private static final String BG_FILE_NAME = "bg.default";
    public static final String VLIFE_FILE_URL_PREFIX = "vfile:";

    public static boolean isVlifeFile(String urlString) {
        // Matching ignores case and surrounding whitespace, so " VFile:/a.zip" counts; a null URL
        // throws NullPointerException.
        if (urlString.trim().toLowerCase().startsWith(VLIFE_FILE_URL_PREFIX)) return true;
        return false;
    }
    
    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        InputStream inputStream = getInputStreamFromFile(pathName);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);

            return bitmap;
        } finally {
            try { if(inputStream != null) inputStream.close(); } catch (IOException ioe) {}
        }
    }

    public static byte[] getByteArrayFromFile(String urlString) {
        // The first six characters are dropped unconditionally, so "vfile:/sd/x.zip" becomes
        // "/sd/x.zip"; callers must pass a prefixed URL.
        urlString = urlString.substring(VLIFE_FILE_URL_PREFIX.length());
        InputStream is = getInputStreamFromFile(urlString);

        return getByteArrayFromInputStream(is);
    }

    private static byte[] getByteArrayFromInputStream(InputStream is) {
        byte[] content = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // If no stream was found, is is null and read throws NullPointerException, which the
            // catch below logs, so the method returns null.
            while((len=is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            content = baos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "Error in getByteArrayFromInputStream : " + e);
        } finally {
            try { if(is != null) is.close(); } catch (IOException ioe) {}
        }
        return content;
    }

    private static InputStream getInputStreamFromFile(String pathName) {
        InputStream inputStream = null;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(pathName);
            Enumeration entries = zipFile.entries();
            if (entries != null) {
                while (entries.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) entries.nextElement();
                    if (ze.isDirectory()) {
                        continue;
                    }
                    // Only the first non-directory entry whose full name equals bg.default
                    // matches; "dir/bg.default" does not.
                    if (ze.getName().equals(BG_FILE_NAME)) {
                        final ZipFile owner = zipFile;
                        // The wrapper keeps the ZipFile open while the entry is read and closes it
                        // after the stream, even if closing the stream fails.
                        inputStream = new FilterInputStream(zipFile.getInputStream(ze)) {
                            @Override
                            public void close() throws IOException {
                                try {
                                    super.close();
                                } finally {
                                    owner.close();
                                }
                            }
                        };
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error in getInputStreamFromFile file - " + pathName + " : " + e);
        } finally {
            // The archive is closed here only when no stream was handed out, covering a missing
            // entry and an IOException after opening.
            if (inputStream == null && zipFile != null) {
                try { zipFile.close(); } catch (IOException ioe) {}
            }
        }

        return inputStream;
    }
}
