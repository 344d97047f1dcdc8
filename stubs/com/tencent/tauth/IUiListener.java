// Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect): no QQ client is installed here, nobody signs in and nothing is shared.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
