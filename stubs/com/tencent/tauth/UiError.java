// Stand-in for the Tencent QQ SDK (com.tencent.tauth, com.tencent.connect): no QQ client is installed here, nobody signs in and nothing is shared.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
