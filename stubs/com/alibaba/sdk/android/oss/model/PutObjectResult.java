// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult extends OSSResult {

    public PutObjectResult(ObjectMetadata metadata) {
        super(metadata);
    }

    public String getETag() {
        return getMetadata().getETag();
    }
}
