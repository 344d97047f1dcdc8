/*
 * Downloads images kept on OSS and checks object metadata through one lazily created client. init
 * stores the endpoint and default bucket and drops the current instance, so the next getInstance
 * builds a client with the new values; init is expected before the first getInstance, since the
 * endpoint is read only in the constructor. Keys are normalised by stripping leading slashes, and
 * an empty bucket falls back to the default one. getObjectHeadInfo blocks and returns null on any
 * error, while asyncGetImage works through an SDK callback and only logs failures.
 */
package com.weldario.mark.model.manager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

/**
 * 阿里云OSS访问：笔记里存在OSS上的图片（oss://bucket/路径）按需下载到本地
 */
public class OSSManager {

    private static final String TAG = "OSSManager";

    /**
     * Read only when a new client is constructed, so a changed endpoint takes effect through the
     * reset in init.
     */
    private static String sEndpoint = "";
    private static String sBucket = "";
    /**
     * Shared instance; both init and getInstance are synchronized on the class so a reset cannot
     * interleave with a creation.
     */
    private static OSSManager _om = null;

    private final OSS oss;

    private OSSManager() {
        oss = new OSSClient(CommUtils.getContext(), sEndpoint, new OSSPlainTextAKSKCredentialProvider("", ""));
    }

    /**
     * 设置OSS服务地址和默认bucket
     */
    public static synchronized void init(String endpoint, String bucket) {
        sEndpoint = endpoint;
        sBucket = bucket;
        // Clearing the instance forces the next getInstance to build a client bound to the new
        // endpoint.
        _om = null;
    }

    public static synchronized OSSManager getInstance() {
        if (_om == null) {
            _om = new OSSManager();
        }
        return _om;
    }

    /**
     * 查询对象的头信息（ETag等），对象不存在或查询失败时返回null
     *
     * @param bucket    bucket，为空时用默认bucket
     * @param objectKey 对象路径，可带开头的"/"
     */
    public ObjectMetadata getObjectHeadInfo(String bucket, String objectKey) {
        // Null or slash-only keys become empty and return null before any network call.
        String key = toObjectKey(objectKey);
        if (key.isEmpty()) {
            return null;
        }
        try {
            // This is the SDK's blocking head call, so it runs on the caller's thread; client,
            // service and argument errors are all logged and end in null.
            return oss.headObject(new HeadObjectRequest(toBucket(bucket), key)).getMetadata();
        } catch (ClientException e) {
            CommLog.e(TAG, "head " + key + ": " + e.toString());
        } catch (ServiceException e) {
            CommLog.e(TAG, "head " + key + ": " + e.getStatusCode() + " " + e.getErrorCode());
        } catch (IllegalArgumentException e) {
            CommLog.e(TAG, "head " + key + ": " + e.toString());
        }
        return null;
    }

    /**
     * 后台下载对象保存到本地文件（先写临时文件，完整下载后再替换）
     *
     * @param bucket    bucket，为空时用默认bucket
     * @param objectKey 对象路径，可带开头的"/"
     * @param localPath 本地保存路径
     */
    public void asyncGetImage(String bucket, String objectKey, final String localPath) {
        final String key = toObjectKey(objectKey);
        // Invalid input is ignored silently, with no callback to report it.
        if (key.isEmpty() || localPath == null || localPath.isEmpty()) {
            return;
        }
        GetObjectRequest request = new GetObjectRequest(toBucket(bucket), key);
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                File target = new File(localPath);
                // The download goes to localPath plus ".download" first, so a partial download
                // never overwrites an existing image.
                File temp = new File(localPath + ".download");
                if (FileUtils.saveStreamToFile(result.getObjectContent(), temp)) {
                    // The old file is removed before the rename; if the rename then fails, the
                    // temp is deleted too and no file is left at localPath.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        CommLog.e(TAG, "cannot save " + key + " to " + localPath);
                        temp.delete();
                    }
                } else {
                    // A failed stream save leaves no temp file behind.
                    temp.delete();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Failures are only logged; the caller gets no notification and simply finds no
                // file.
                if (serviceException != null) {
                    CommLog.e(TAG, "get " + key + ": " + serviceException.getStatusCode() + " " + serviceException.getErrorCode());
                } else if (clientException != null) {
                    CommLog.e(TAG, "get " + key + ": " + clientException.toString());
                }
            }
        });
    }

    private static String toBucket(String bucket) {
        // For example null or "" becomes the default bucket from init, while "photos" is used as
        // given.
        return (bucket == null || bucket.isEmpty()) ? sBucket : bucket;
    }

    /**
     * OSS对象路径不以"/"开头
     */
    private static String toObjectKey(String objectKey) {
        String key = objectKey == null ? "" : objectKey;
        // For example "//img/a.png" becomes "img/a.png"; null becomes "", which both public
        // methods reject.
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return key;
    }
}
