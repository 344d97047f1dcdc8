// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {

    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    HeadObjectResult headObject(HeadObjectRequest request) throws ClientException, ServiceException;

    GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException;

    OSSAsyncTask<GetObjectResult> asyncGetObject(GetObjectRequest request,
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback);
}
