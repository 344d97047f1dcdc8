// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss;

/** The storage refused the request: HTTP status and OSS error code (404 NoSuchKey, 400 InvalidDigest...). */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;
    private final String mErrorCode;

    public ServiceException(int statusCode, String message, String errorCode) {
        super(message);
        mStatusCode = statusCode;
        mErrorCode = errorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
