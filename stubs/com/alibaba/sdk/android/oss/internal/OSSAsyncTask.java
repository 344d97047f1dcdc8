// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss.internal;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** An asynchronous request under way. */
public class OSSAsyncTask<T extends OSSResult> {

    private final Future<T> mFuture;

    public OSSAsyncTask(Future<T> future) {
        mFuture = future;
    }

    public boolean isCompleted() {
        return mFuture.isDone();
    }

    public void waitUntilFinished() {
        try {
            mFuture.get();
        } catch (Exception ignored) {
            // the outcome is for getResult() and the callback
        }
    }

    /** Waits for the request and returns its result, or throws what it failed with. */
    public T getResult() throws ClientException, ServiceException {
        try {
            return mFuture.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClientException("interrupted while waiting", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ClientException) {
                throw (ClientException) cause;
            }
            if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            }
            throw new ClientException(String.valueOf(cause), cause);
        }
    }
}
