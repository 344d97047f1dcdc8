// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

/** Stores a file's or a byte array's content under bucket/key, with optional headers (Content-Type...). */
public class PutObjectRequest extends OSSRequest {

    private String mUploadFilePath;
    private byte[] mUploadData;
    private ObjectMetadata mMetadata;

    public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath) {
        super(bucketName, objectKey);
        mUploadFilePath = uploadFilePath;
    }

    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        super(bucketName, objectKey);
        mUploadData = uploadData;
    }

    public String getUploadFilePath() {
        return mUploadFilePath;
    }

    public byte[] getUploadData() {
        return mUploadData;
    }

    public ObjectMetadata getMetadata() {
        return mMetadata;
    }

    public void setMetadata(ObjectMetadata metadata) {
        mMetadata = metadata;
    }
}
