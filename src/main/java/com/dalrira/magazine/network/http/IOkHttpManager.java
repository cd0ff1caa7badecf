package com.dalrira.magazine.network.http;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * In OkHttpManager, bad input is reported as a message string, not an exception, in the same
 * return value used for response bodies.
 */
public interface IOkHttpManager {

    /**
     * execute Request and return Response
     * @param request
     * @return Response
     */
    Response execute(Request request);

    /**
     * synchronize get {url} network request
     * @param url
     * @return http request result
     */
    String executeRequest(String url);

    /**
     * asynchronous get {url} network request
     * @param url
     * @param callback is asynchronous callback
     * @return http request result
     */
    String equeueRequest(String url, Callback callback);

    /**
     * synchronize get {request} network request
     * @param request
     * @return http request result
     */
    String executeRequest(Request request);


    /**
     * asynchronous get {request} network request
     * @param request
     * @param callback  is asynchronous callback
     * @return http request result
     */
    String equeueRequest(Request request, Callback callback);


    /**
     * synchronize get {url} {get or post} network request
     * @param method see
     *      {@link OkHttpManager.Method} {@link OkHttpManager.Method#GET} {@link OkHttpManager.Method#POST}
     * @param url
     * @param params descrebe parames for {method}
     * @return http request result
     */
    String executeRequest(int method, String url, Map<String, String> params);


    /**
     * asynchronous get {url} {get or post} network request
     * @param method see
     *      {@link OkHttpManager.Method} {@link OkHttpManager.Method#GET} {@link OkHttpManager.Method#POST}
     * @param url
     * @param params
     * @param callback is asynchronous callback
     * @return http request result
     */
    String equeueRequest(int method, String url, Map<String, String> params, Callback callback);

    /**
     * synchronize post {url} {JSONObject}
     * @param url
     * @param params
     * @param json
     * @return http request result
     */
    String executeJSonObjectRequest(String url, Map<String, String> params, JSONObject json);

    /**
     * asynchronous post {url} {JSONObject}
     * @param url
     * @param params
     * @param json
     * @param callback is asynchronous callback
     * @return http request result
     */
    String equeueJSonObjectRequest(String url, Map<String, String> params, JSONObject json,
                                   Callback callback);


}
