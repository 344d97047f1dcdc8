// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo access token: user id, token, refresh token, phone number and when it expires (ms). */
public class Oauth2AccessToken {

    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mPhoneNum = "";
    private long mExpiresTime;

    public Oauth2AccessToken() {
    }

    /** Reads a token from the values a sign-in hands back ("uid", "access_token", "expires_in" in seconds...). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(values.getString("uid", ""));
        token.setToken(values.getString("access_token", ""));
        token.setRefreshToken(values.getString("refresh_token", ""));
        token.mPhoneNum = values.getString("phone_num", "");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
