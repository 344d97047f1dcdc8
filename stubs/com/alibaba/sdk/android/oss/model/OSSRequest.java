// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

/** A request about one object of a bucket. */
public abstract class OSSRequest {

    private final String mBucketName;
    private final String mObjectKey;

    protected OSSRequest(String bucketName, String objectKey) {
        mBucketName = bucketName;
        mObjectKey = objectKey;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public String getObjectKey() {
        return mObjectKey;
    }
}
