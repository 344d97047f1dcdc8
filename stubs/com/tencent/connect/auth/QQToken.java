// Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect): no QQ client is installed here, nobody signs in and nothing is shared.
package com.tencent.connect.auth;

/** The access token (and when it expires) and the open id of a signed-in QQ user. */
public class QQToken {

    private String mAccessToken;
    private String mOpenId;
    private long mExpireTimeMillis;

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        mAccessToken = accessToken;
        mExpireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTimeMillis;
    }
}
