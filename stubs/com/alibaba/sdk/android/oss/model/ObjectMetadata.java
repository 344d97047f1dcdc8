// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.model;

import java.util.Map;
import java.util.TreeMap;

/** An object's HTTP headers: Content-Type, Content-MD5 (base64), Content-Length and the ETag (MD5 as upper-case hex). */
public class ObjectMetadata {

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_MD5 = "Content-MD5";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String ETAG = "ETag";

    private final Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /** All headers, by name. */
    public Map<String, String> getRawMetadata() {
        return mHeaders;
    }

    public String getETag() {
        return mHeaders.get(ETAG);
    }

    public String getContentType() {
        return mHeaders.get(CONTENT_TYPE);
    }

    public void setContentType(String contentType) {
        mHeaders.put(CONTENT_TYPE, contentType);
    }

    public String getContentMD5() {
        return mHeaders.get(CONTENT_MD5);
    }

    public void setContentMD5(String contentMd5) {
        mHeaders.put(CONTENT_MD5, contentMd5);
    }

    public long getContentLength() {
        String length = mHeaders.get(CONTENT_LENGTH);
        return length == null ? 0 : Long.parseLong(length);
    }
}
