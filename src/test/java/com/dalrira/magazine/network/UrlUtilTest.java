package com.dalrira.magazine.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The URL overloads the detail loaders and the Gson protocols build their requests with. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @Test
    public void featureParamsReplaceCommonOnesAndNoSlashDropsThePathSlash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> feature = new HashMap<>();
        feature.put("v", "6");
        feature.put("last_time", "12");
        String url = UrlUtil.getUrl("https://mgz.magazine.example/", "mgz", "detail", "1080x1920", "[]", feature, context);
        assertTrue(url, url.startsWith("https://mgz.magazine.example/mgz/detail/?"));
        Uri uri = Uri.parse(url);
        assertEquals("6", uri.getQueryParameter("v"));
        assertEquals("12", uri.getQueryParameter("last_time"));
        assertEquals(32, uri.getQueryParameter("sign").length());

        HashMap<String, String> params = new HashMap<>();
        params.put("a", "mgz");
        params.put("c", "getdeleted");
        params.put("t", "1");
        String noSlash = UrlUtil.API_URL("https://magazine-api.example/", params, true);
        assertTrue(noSlash, noSlash.startsWith("https://magazine-api.example/mgz/getdeleted?t=1&sign="));
    }
}
