package com.weldario.mark.common.net;

import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpUtils异步请求的回调：成功时obj为返回的字符串
 */
public abstract class IOkHttpCallback {

    public abstract void onSuccess(Response response, Object obj);

    public void onFailure(Request request, Exception e) {
    }
}
