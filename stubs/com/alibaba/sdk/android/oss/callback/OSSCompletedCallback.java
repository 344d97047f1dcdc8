// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

/** Told on a background thread how an asynchronous request ended; on failure one of the exceptions is null. */
public interface OSSCompletedCallback<T1 extends OSSRequest, T2 extends OSSResult> {

    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
