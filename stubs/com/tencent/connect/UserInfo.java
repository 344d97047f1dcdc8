// Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect): no QQ client is installed here, nobody signs in and nothing is shared.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Asks QQ for the signed-in user's profile; with no QQ here the listener gets onError. */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not installed", "no QQ user is signed in on this device"));
    }
}
