package com.dalrira.magazine.utils.arithmetic;

import java.util.Collections;
import java.util.Map;

/**
 * The strings EncryptDataUtils hands here are hidden by their authors. This project holds no key,
 * secret or IV for them and no working decoder: PSECRETS and IV are empty and decode returns
 * null whatever it is given, so nothing of the hidden text is revealed.
 */
public class AESUtility {

    public static final String PKEY_OAD = "oad";

    public static final Map<String, String> PSECRETS = Collections.emptyMap();

    public static final Map<String, String> IV = Collections.emptyMap();

    private AESUtility() {
    }

    public static String decode(String data, String key, String secret, String iv) {
        return null;
    }
}
