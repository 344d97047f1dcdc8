/*
 * Contract for sending a request, plainly or as POST, and cancelling it.
 */
package com.weldario.mark.common.net;

/**
 * 一次网络请求
 */
public interface IRequest {

    void request(MHttpIntent intent, IRequestCallBack callBack);

    void requestByPost(MHttpIntent intent, IRequestCallBack callBack);

    void cancel();
}
