/*
 * Keeps one shared instance, created on the first getInstances call, whose code field starts out
 * empty.
 */
package com.weldario.mark.common.entity;

/**
 * 第三方授权回调带回来的数据（微信授权码）
 */
public class OAuthModel {

    private static OAuthModel instance;

    public String WXEntryOAuthCode = "";

    public static OAuthModel getInstances() {
        if (instance == null) {
            instance = new OAuthModel();
        }
        return instance;
    }
}
