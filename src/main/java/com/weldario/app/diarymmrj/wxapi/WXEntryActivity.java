/*
 * WeChat callback activity with no layout. onCreate hands its launch intent to the application's
 * shared WeChat API with this activity as the handler, then finishes at once. A successful
 * authorization response leaves its code in the OAuthModel singleton for other screens to read.
 */
package com.weldario.app.diarymmrj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.entity.OAuthModel;

/**
 * 微信回调页：微信把授权结果交给它，授权成功时把授权码放进OAuthModel，由登录、绑定页接着用
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YinjiApplication.getWXapi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled logins and other response types leave the previously stored code
        // untouched.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            OAuthModel.getInstances().WXEntryOAuthCode = ((SendAuth.Resp) resp).code;
        }
    }
}
