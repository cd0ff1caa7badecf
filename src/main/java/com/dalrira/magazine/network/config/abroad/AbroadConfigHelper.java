/*
 * Reads channel codes from config payloads and stores each non-empty one through
 * Helper.setChannelCode. The payload is either an array of Bundles or a pair of JSON arrays: rows,
 * plus a header that names each column. The magazine type is parsed only so it can be logged. Both
 * parse overloads return at once on a null context. Each wraps its work in a catch, so a malformed
 * payload only logs a warning. When several rows carry a code, each is passed to Helper in row
 * order.
 */
package com.dalrira.magazine.network.config.abroad;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrira.magazine.abroad.Helper;
import com.dalrira.magazine.utils.NLog;

import org.json.JSONArray;

@Deprecated
public class AbroadConfigHelper {

    private static final String TAG = "AbroadConfigHelper";

    /**
     * Every element must be a Bundle, or the cast throws and the outer catch skips all remaining
     * elements. A null array throws from the length read, which sits outside the try.
     */
    public static void parse(Context context, Parcelable[] valueArray) {
        if (context == null) {
            return;
        }
        int length = valueArray.length;
        NLog.v(TAG, "parse valueArray.length = " + length);
        try {
            for (int i = 0; i < length; i++) {
                Bundle bundle = (Bundle) valueArray[i];
                // "-999" is the fallback for a missing key, so a missing magazine_type parses to
                // -999. A non-numeric value throws and ends the loop for the remaining bundles.
                int magazineType = Integer.parseInt(bundle.getString("magazine_type", "-999"));
                NLog.v(TAG, "parse magazine_type = " + magazineType);
                
                String channelCode = bundle.getString("channel_code", "-999");
                NLog.v(TAG, "parse magazine_type = " + magazineType);
                // Excluding the fallback and empty strings means a bundle without channel_code
                // leaves the stored code untouched.
                if (channelCode != null && !channelCode.isEmpty() && !channelCode.equals("-999")) {
                    Helper.setChannelCode(context, channelCode);
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }
    }
    
    /**
     * valueItem holds column names, and each entry of valueArray is a JSONArray row whose
     * positions line up with them. For example, names ["channel_code","magazine_type"] and row
     * ["abc","3"] store channel code "abc".
     */
    public static void parse(Context context, JSONArray valueArray, JSONArray valueItem) {
        final String MAGAZINE_TYPE = "magazine_type";
        final String CHANNEL_CODE = "channel_code";
        if (context == null) {
            return;
        }
        int length = valueArray.length();
        NLog.v(TAG, "parseConfig valueArray.length = " + length);
        try {
            int itemNum = valueItem.length();
            String[] Item = new String[itemNum];
            // Names are copied to strings so getIndex can match them by equality.
            for (int i = 0; i < itemNum; i++) {
                Item[i] = valueItem.get(i).toString();
            }
            for (int i = 0; i < length; i++) {
                JSONArray apiInfo = (JSONArray) valueArray.get(i);
                NLog.d(TAG, "parse apiInfo=" + apiInfo.toString());
                // Each field has its own try, so a bad magazine_type in a row does not stop that
                // row's channel_code from being stored.
                if (getIndex(Item, MAGAZINE_TYPE) >= 0) {
                    try {
                        int magazineType = Integer.parseInt(apiInfo.get(getIndex(Item, MAGAZINE_TYPE)).toString());
                        NLog.v(TAG, MAGAZINE_TYPE + " is " + magazineType);
                    } catch (Exception e) {
                        NLog.v(TAG, MAGAZINE_TYPE + " Exception " + e);
                    }
                }
                if (getIndex(Item, CHANNEL_CODE) >= 0) {
                    try {
                        String channelCode = apiInfo.get(getIndex(Item, CHANNEL_CODE)).toString();
                        if (!TextUtils.isEmpty(channelCode)) {
                            Helper.setChannelCode(context, channelCode);
                        }
                    } catch (Exception e) {
                        NLog.v(TAG, "CHANNEL_CODE Exception " + e);
                    }
                }
            }
        } catch (Exception e) {
            NLog.w(TAG, "parse exception: " + e);
        }
    }

    /**
     * Linear search that returns the first position whose name equals key, or -1 when absent; a
     * duplicated name resolves to its first occurrence.
     */
    private static int getIndex(String[] item, String key) {
        int i = 0;
        for (String _item : item) {
            if (key.equals(_item)) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }
}
