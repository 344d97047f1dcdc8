// Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect): no QQ client is installed here, nobody signs in and nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

/**
 * Keeps the token and open id the app sets. Sign-in and sharing need the QQ client, which is not here:
 * they answer the listener with onError at once.
 */
public class Tencent {

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Hands a QQ activity's result to the listener; false, since no QQ activity was ever started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Same as onActivityResultData for the result's data alone: nothing of QQ's is in it here. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static UiError noClient() {
        return new UiError(-1, "QQ is not installed", "no QQ client is installed on this device");
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(noClient());
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        listener.onError(noClient());
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        mToken.setAccessToken(accessToken, expiresInSeconds);
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(noClient());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(noClient());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(noClient());
    }
}
