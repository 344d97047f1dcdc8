// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.modelbase;

/** An answer from the WeChat client. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
