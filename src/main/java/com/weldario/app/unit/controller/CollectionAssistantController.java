/*
 * Opens the collection assistant web page after placing the user's token in a cookie. initView
 * configures the WebView and its progress bar, then initData requests the token. Both the success
 * and failure callbacks post GET_TOKEN to the main handler. There, processMainHandleMessage writes
 * the cookie when a token exists and loads the page in either case. The activity supplies the
 * WebView, progress bar, URL and cookie constants, and it receives the token in tokenOrCookies.
 */
package com.weldario.app.unit.controller;

import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.manager.UserManager;

/**
 * 微信收集助手：取到用户的 token，写进网页的 cookie（yijin_token），再打开收集助手网页；
 * 顶部细进度条显示网页加载进度。
 */
public class CollectionAssistantController extends BaseController {

    private static final int GET_TOKEN = 126;

    private CollectionAssistantActivity mActivity;

    public CollectionAssistantController(CollectionAssistantActivity act) {
        super(act);
    }

    @Override
    protected void initView() {
        mActivity = (CollectionAssistantActivity) currAct;
        WebSettings settings = mActivity.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
        mActivity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the bar on a load error rather than waiting for progress to reach 100.
                mActivity.colorProgress.setVisibility(View.INVISIBLE);
            }
        });
        mActivity.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100 and only 100 hides the bar, so a value like 40 shows
                // the bar at 40 percent.
                if (newProgress == 100) {
                    mActivity.colorProgress.setVisibility(View.INVISIBLE);
                } else {
                    mActivity.colorProgress.setVisibility(View.VISIBLE);
                    mActivity.colorProgress.setProgress(newProgress);
                }
            }
        });
        initData();
    }

    @Override
    protected void initData() {
        UserManager.getInstance().getToken(new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                // The token is the first callback argument. Routing it through the main handler
                // keeps the cookie and WebView work inside processMainHandleMessage.
                sendMainHandlerMessage(GET_TOKEN, objects[0]);
            }

            @Override
            public void onFailed(Object... objects) {
                // A failure still posts GET_TOKEN, with null, so the page loads anyway, just
                // without the cookie.
                sendMainHandlerMessage(GET_TOKEN, null);
            }
        });
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        if (msg.what == GET_TOKEN) {
            mActivity.tokenOrCookies = (String) msg.obj;
            if (mActivity.tokenOrCookies != null) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // The cookie is set as COOKIE_KEY=token for COOKIE_URL before loadUrl, so the
                // first page request can carry it. flush then writes the cookie store to
                // persistent storage.
                cookieManager.setCookie(CollectionAssistantActivity.COOKIE_URL,
                        CollectionAssistantActivity.COOKIE_KEY + "=" + mActivity.tokenOrCookies);
                cookieManager.flush();
            }
            loadPage();
        }
    }

    private void loadPage() {
        // With no connection only a toast warns the user; the load is still attempted.
        if (!CommUtils.hasInternet()) {
            ToastUtil.makeText(mActivity, R.string.net_error);
        }
        mActivity.colorProgress.setVisibility(View.VISIBLE);
        mActivity.mWebView.loadUrl(mActivity.dataUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView held by the activity; it must not be used after this.
        mActivity.mWebView.destroy();
    }
}
