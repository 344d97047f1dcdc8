/*
 * Saves the four fields of an Oauth2AccessToken (uid, token, refresh token and expiry time) under
 * one key each in a private SharedPreferences file. readAccessToken rebuilds the token from those
 * keys on a later launch.
 */
package com.weldario.app.unit.wbapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把微博登录得到的 Token 保存在 SharedPreferences 中，下次启动时读出
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /** 保存 Token */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing and leaves any saved token in place.
        if (context == null || token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads in this process see the new
        // values at once.
        pref.edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** 读出保存的 Token，没有保存过时返回一个无效的空 Token */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // Starts from a blank token so that a null context still gives a non-null result.
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        // Missing keys come back as empty fields and a zero expiry time.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
