/*
 * Callback whose success handler is required, while its failure and error handlers do nothing
 * unless overridden.
 */
package com.weldario.mark.common.net;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpUtils异步请求的回调：成功时obj为返回的字符串；连不上时onFailure，服务器返回错误码时onError
 */
public abstract class IOkHttpCallback {

    public abstract void onSuccess(Response response, Object obj);

    public void onFailure(Request request, Exception e) {
    }

    public void onError(Response response, int code, Exception e) {
    }
}
