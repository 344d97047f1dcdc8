// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

/** The answer to a request, with the object's headers. */
public abstract class OSSResult {

    private final ObjectMetadata mMetadata;

    protected OSSResult(ObjectMetadata metadata) {
        mMetadata = metadata;
    }

    public ObjectMetadata getMetadata() {
        return mMetadata;
    }

    /** HTTP status of the answer: results are only made for successful requests. */
    public int getStatusCode() {
        return 200;
    }
}
