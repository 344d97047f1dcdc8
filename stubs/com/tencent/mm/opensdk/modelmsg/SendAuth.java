// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** A sign-in request: the scope asked for and a state echoed back. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public Req(Bundle bundle) {
        }
    }

    /** The answer to a sign-in request: the code to exchange for a token. */
    public static class Resp extends BaseResp {
        public String code;
    }
}
