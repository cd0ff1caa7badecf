/*
 * Decodes a string with AESUtility.decode, passing the PKEY_OAD key name and the secret and IV
 * stored under that same key.
 */
package com.dalrira.magazine.utils.arithmetic;

public class EncryptDataUtils {
    private static final String TAG = "EncryptDataUtils";

    /**
     * 解码数据
     */
    public static String getDecodeData(String data) {
        return AESUtility.decode(data,
                AESUtility.PKEY_OAD,
                AESUtility.PSECRETS.get(AESUtility.PKEY_OAD),
                AESUtility.IV.get(AESUtility.PKEY_OAD));
    }
}
