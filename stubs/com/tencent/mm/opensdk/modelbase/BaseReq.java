// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.modelbase;

/** A request to the WeChat client. */
public abstract class BaseReq {
    public String transaction;
}
