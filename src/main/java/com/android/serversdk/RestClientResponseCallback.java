package com.android.serversdk;

import org.json.JSONObject;

/**
 * Receives the result of an async RestClient call on the main thread; null when the call failed.
 */
public interface RestClientResponseCallback
{
    void resHandler(JSONObject json);
}
