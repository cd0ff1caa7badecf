package com.dalrira.magazine.network.http;

/**
 * Callback that receives the raw string outcome of a request.
 */
public interface ICallback {

    /**
     * 请求成功
     *
     * @param response
     */
     void onSuccess(String response);

    /**
     * 请求失败
     *
     * @param errorMsg
     */
     void onFailure(String errorMsg);


}
