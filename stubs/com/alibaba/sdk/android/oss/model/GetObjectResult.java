// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

/** An object's content, to read (and close) once, with its headers. */
public class GetObjectResult extends OSSResult {

    private final InputStream mObjectContent;

    public GetObjectResult(ObjectMetadata metadata, InputStream objectContent) {
        super(metadata);
        mObjectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return mObjectContent;
    }

    public long getContentLength() {
        return getMetadata().getContentLength();
    }
}
