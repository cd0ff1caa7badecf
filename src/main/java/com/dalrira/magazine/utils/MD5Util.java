/*
 * Computes MD5 digests of files and of UTF-8 strings as lowercase hex text. Both md5 overloads
 * pass the raw digest bytes to toHexString. The file overload closes its stream and channel
 * through closeQuietly. A missing MD5 algorithm is rethrown as an unchecked RuntimeException.
 */
package com.dalrira.magazine.utils;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {
    private static final String TAG = "MD5Util";

    private MD5Util() {
    }

    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each byte yields two characters, high nibble first. Masking with 0x0f undoes sign extension,
     * so byte 0xAB (-85) gives "ab". A null array gives an empty string.
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder(2 * b.length);
        for (byte aB : b) {
            ret.append(hexDigits[(aB >> 4) & 0x0f]);
            ret.append(hexDigits[aB & 0x0f]);
        }
        return ret.toString();
    }

    public static String md5(File f) throws IOException {
        FileInputStream is = null;
        FileChannel ch = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(f);
            ch = is.getChannel();
            // The whole file, up to f.length() bytes, is memory-mapped read-only and hashed in one
            // update. A file that cannot be opened throws FileNotFoundException from the stream
            // constructor.
            digest.update(ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length()));
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            // These run even when hashing throws, and any IOException still reaches the caller.
            closeQuietly(is);
            closeQuietly(ch);
        }
    }

    public static String md5(String content) {
        // Null or empty content returns an empty string, not the digest of zero bytes.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                Log.d(TAG, "closeQuietly ignored:" + e.getMessage());
            }
        }
    }
}
