/*
 * Contract for sending an HTTP request whose result reaches an ICallback.
 */
package com.dalrira.magazine.network.http;

import java.util.Map;

public interface IHttpEngine {

     void request(int method, String url, Map<String, String> params, final ICallback iCallback);

}
