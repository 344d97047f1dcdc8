/*
 * Callback contract with success and failure methods taking untyped variable arguments.
 */
package com.weldario.mark.common.net;

public interface ICallBack {
    void onSuccess(Object... params);
    void onFailed(Object... params);
}
