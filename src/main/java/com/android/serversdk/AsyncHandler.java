package com.android.serversdk;

import java.net.HttpURLConnection;

/**
 * One async RestClient call: the callback, the prepared connection and the body to send. The
 * worker replaces dataOut with the response.
 */
class AsyncHandler
{
    RestClientResponseCallback cb;
    HttpURLConnection con;
    String dataOut;

    AsyncHandler(RestClientResponseCallback cb, HttpURLConnection con, String dataOut)
    {
        this.cb = cb;
        this.con = con;
        this.dataOut = dataOut;
    }
}
