// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/** Single sign-on through the Weibo client: there is none here, so the listener hears so at once. */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("the Weibo client is not installed"));
    }

    /** Takes the Weibo client's activity result: none was ever asked for here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
