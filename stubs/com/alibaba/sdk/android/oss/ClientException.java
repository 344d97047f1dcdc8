// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss;

/** A failure on this side: the request could not be carried out (for example the local store failed). */
public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
