// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): no WeChat client is installed here, nobody signs in and nothing is sent.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat client, 0 when there is none. */
    int getWXAppSupportAPI();

    /** Hands the request to the WeChat client; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Hands the WeChat client's answer in this intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
