// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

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
}
