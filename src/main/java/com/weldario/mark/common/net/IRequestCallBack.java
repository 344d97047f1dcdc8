/*
 * Callback that is first handed its request, then told of a network result, a local load or a
 * failure reason.
 */
package com.weldario.mark.common.net;

/**
 * MHttpRequest的回调，在主线程调用
 */
public interface IRequestCallBack {

    void setHttpMHttpRequest(MHttpRequest request);

    void onSuccess(MHttpRequest request);

    void onLocalLoad(MHttpRequest request);

    void onFailed(String failReason);
}
