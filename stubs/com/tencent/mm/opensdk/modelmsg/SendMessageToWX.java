// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** A share request: the message and where it goes (a chat or the moments timeline). */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
