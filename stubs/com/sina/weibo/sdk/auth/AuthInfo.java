// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app key, redirect URL and scope a Weibo sign-in would ask with; with no client here none is made. */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
