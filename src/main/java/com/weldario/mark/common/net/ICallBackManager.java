package com.weldario.mark.common.net;

/**
 * Listener with only a success method; unlike ICallBack it has no failure path.
 */
public interface ICallBackManager {
    /**
     * request through http method listener
     */
    void onSuccess(Object... params);
}
