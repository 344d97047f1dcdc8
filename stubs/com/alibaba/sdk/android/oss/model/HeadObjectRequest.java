// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

/** Asks for an object's headers only. */
public class HeadObjectRequest extends OSSRequest {

    public HeadObjectRequest(String bucketName, String objectKey) {
        super(bucketName, objectKey);
    }
}
