// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): no Weibo client is installed here, nobody signs in and nothing is shared.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
