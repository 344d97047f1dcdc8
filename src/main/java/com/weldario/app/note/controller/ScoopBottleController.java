/*
 * Hosts a web page in the activity's WebView and loads it only after a login token has been
 * written into the WebView cookie store. initView configures the WebView and requests the token;
 * the token callback posts GET_TOKEN, whose handling writes the cookie and posts CALL_INIT_DATA,
 * which runs initData to show the progress bar and load dataUrl. The page can ask for a reload
 * through the "JSInterface" bridge, which posts JS_CALL_RELOAD back through the same message
 * switch. The clients set in initEventListener drive the progress bar and swap in a local error
 * page when a load fails.
 */
package com.weldario.app.note.controller;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.note.activity.ScoopBottleActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.model.manager.UserManager;

/**
 * 类说明：捞瓶子
 *
 */
public class ScoopBottleController extends BaseController {

    /**
     * Set in initView; every other method dereferences it, so initView must run before them.
     */
    private ScoopBottleActivity activity;
    private static final int JS_CALL_RELOAD = 10;//页面js调用重新加载

    public ScoopBottleController(BaseActivity act) {
        super(act);
    }

    private static final int GET_TOKEN = 123;
    private static final int CALL_INIT_DATA = 125;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        activity = (ScoopBottleActivity) currAct;
        activity.mWebView.getSettings().setJavaScriptEnabled(true);
        activity.mWebView.getSettings().setAppCacheEnabled(true);
        activity.mWebView.getSettings().setDomStorageEnabled(true);
        activity.mWebView.getSettings().setBlockNetworkImage(false);
        activity.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Page scripts reach the bridge as JSInterface.clickOnAndroidAndCallReload().
        activity.mWebView.addJavascriptInterface(new SBJavaScriptInterface(), "JSInterface");//供页面js调用本地方法
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The token arrives asynchronously, so onSuccess only forwards msg[0] as a GET_TOKEN
        // message. On failure nothing is posted, and the page is not loaded from this path.
        UserManager.getInstance().getToken(new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(GET_TOKEN, msg[0]);
            }

            @Override
            public void onFailed(Object... msg) {

            }
        });
    }

    @Override
    protected void initData() {
        operateProgressBar(true);
        activity.mWebView.loadUrl(activity.dataUrl);
    }

    @Override
    protected void initEventListener() {
        activity.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView; returning true stops the system
                // from handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                operateProgressBar(false);
                // The error page comes from the APK's assets folder, so it can show without a
                // network.
                activity.mWebView.loadUrl("file:///android_asset/error_page.html");
            }
        });
        activity.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden without first being set to 100; intermediate values
                // only move the bar.
                if (newProgress == 100) {
                    operateProgressBar(false);
                } else {
                    activity.colorProgress.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirming at once and returning true means no dialog appears and the page's
                // alert() completes as though dismissed.
                result.confirm();
                return true;
            }

        });
    }

    private void operateProgressBar(boolean isVisble) {
        if (isVisble) {
            activity.colorProgress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's layout space, so the page below does not shift when the
            // bar hides.
            activity.colorProgress.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case JS_CALL_RELOAD:
                //重新加载
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
                break;
            case GET_TOKEN:
                //获取token，同步cookies
                activity.tokenOrCookies = (String) msg.obj;
                // With a null token no cookie is written and no CALL_INIT_DATA is posted, so
                // dataUrl stays unloaded.
                if (null != activity.tokenOrCookies) {
                    // The cookie is written before the load is posted, so the first request for
                    // dataUrl already carries it.
                    synCookies(activity, "www.notes.example", "yijin_token=" + activity.tokenOrCookies);
                    //获取到token后加载数据。
                    sendMainHandlerMessage(CALL_INIT_DATA, null);
                }
                break;
            case CALL_INIT_DATA:
                initData();
                break;
            // Any unrecognised message code reloads dataUrl the same way as JS_CALL_RELOAD.
            default:
                operateProgressBar(true);
                activity.mWebView.loadUrl(activity.dataUrl);
                break;
        }
    }

    public static void synCookies(Context context, String url, String cookie) {
        // createInstance must run before CookieSyncManager.getInstance() below, whose sync() then
        // pushes the cookie store to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Earlier session cookies are cleared before the new name=value pair is set for the host.
        cookieManager.removeSessionCookie();//移除
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
        cookieManager.getCookie(url);
        CookieManager.getInstance().getCookie(url);
    }

    class SBJavaScriptInterface {

        /**
         * Bridge methods run off the main thread, so the reload is posted as a message instead of
         * touching the WebView here.
         */
        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            //页面点击按钮调用数据重新加载数据方法
            sendMainHandlerMessage(JS_CALL_RELOAD, null);
        }
    }
}
