// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }
        };
    }
}
