// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    /** Registers the app with the Weibo client; false when there is none. */
    boolean registerApp();
}
