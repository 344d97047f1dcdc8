/*
 * Hosts a WebView whose address comes from the "dataUrl" extra or from shared text. The
 * "URL_Channel" extra picks the setup. Three channels first ask UserManager for a token, which
 * returns through the main handler as GET_TOKEN. That step writes the token as a cookie, then
 * posts CALL_INIT_DATA to load the page. Channel-specific JavaScript bridges let the page close
 * the screen or trigger ShareTemplateLock actions. Back input steps through web history before
 * leaving, and a controller class named after the package is attached by reflection.
 */
package com.weldario.app.unit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ShareTemplateLock;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

import java.lang.reflect.Constructor;

public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {
    public ImageView iv_back, iv_big_pic_share;
    public TextView tv_title, tv_save, tv_cancel;
    public String dataUrl, dataTitle, tokenOrCookies, channel;
    /**
     * Distinct message codes for processMainHandleMessage: one carries the fetched token, the
     * other asks for the page load.
     */
    private static final int GET_TOKEN = 123, CALL_INIT_DATA = 125;
    public WebView webview_container;
    private boolean receiverError = false;
    /**
     * Created with the activity on the main thread. Bridge calls, which the WebView delivers off
     * that thread, post UI work through it.
     */
    private Handler mHandler = new Handler();
    private SampleColorProgressBar sb_progress;
    private ShareTemplateLock shareTemplateLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_web_view);
        // The channel chooses the startup path below; a null channel with a null dataUrl falls
        // through to share-intent handling.
        channel = getIntent().getStringExtra("URL_Channel");
        dataUrl = getIntent().getStringExtra("dataUrl");
        initView();
        if (channel != null && channel.equals("fromEMailBind")) {
            // The token callback hands its first argument to the main handler, where it is cast to
            // String. onFailed does nothing, so nothing is loaded on this path if the token
            // request fails.
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... object) {
                    sendMainHandlerMessage(GET_TOKEN, object[0]);
                }

                @Override
                public void onFailed(Object... object) {

                }
            });
        } else if (channel != null && channel.equals("fromOpenPermission")) {
            // On this channel the page can close the activity through a bridge. The back icon is
            // rebound to finish directly, replacing the history-aware listener set in initView.
            webview_container.addJavascriptInterface(new PermissionPageFinsh(), "PermissionPageFinsh");
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... object) {
                    sendMainHandlerMessage(GET_TOKEN, object[0]);
                }

                @Override
                public void onFailed(Object... object) {

                }
            });
        } else if (channel != null && channel.equals("fromGetMoreSpace")) {
            // ShareTemplateLock is created only on this channel, before the two bridges that call
            // it are added, so those bridges and onResume always find it set.
            shareTemplateLock = new ShareTemplateLock(this);
            shareTemplateLock.setPageIsSpaceSize(true, webview_container);
            webview_container.addJavascriptInterface(new BindWX(), "BindWX");
            webview_container.addJavascriptInterface(new CopyAndNotifyWX(), "CopyAndNotifyWX");
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            UserManager.getInstance().getToken(new ICallBack() {
                @Override
                public void onSuccess(Object... object) {
                    sendMainHandlerMessage(GET_TOKEN, object[0]);
                }

                @Override
                public void onFailed(Object... object) {

                }
            });
        } else if (dataUrl == null) {
            // No channel and no URL: the activity was most likely opened with shared content, so a
            // link is pulled from it.
            handleSendText(getIntent()); // Handle text being sent
        } else {
            initData();
        }
        // The title is set on every path; a missing extra simply gives a null text.
        dataTitle = getIntent().getStringExtra("dataTitle");
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(dataTitle);

        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                // Same reflective lookup as the other screens:
                // "<package>.controller.WebViewController" with a constructor taking this
                // activity. Any failure is printed and ignored.
                Class<?> controllerClz = Class.forName(packageName.concat(".controller.WebViewController"));
                Constructor<?> constructor = controllerClz.getConstructor(new Class[]{WebViewActivity.class});
                BaseController controller = (BaseController) constructor.newInstance(this);
                otherControllers.add(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The condition matches the one that created shareTemplateLock. Returning to this screen
        // resumes the binding flow and reloads the page so it shows the current state.
        if (channel != null && channel.equals("fromGetMoreSpace")) {
            shareTemplateLock.bindOAuthResume();
            webview_container.reload();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_big_pic_share = (ImageView) findViewById(R.id.iv_big_pic_share);
        sb_progress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
        // The WebView is configured here, before onCreate's branches add their bridges to it.
        webview_container = (WebView) findViewById(R.id.webview_container);
        webview_container.getSettings().setJavaScriptEnabled(true);
        webview_container.getSettings().setAppCacheEnabled(true);
        webview_container.getSettings().setDomStorageEnabled(true);
        webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_container.getSettings().setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webview_container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webview_container.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // A load error hides the progress bar, which would otherwise stay visible because the
            // 100% update may never arrive.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                operateProgressBar(false);
                receiverError = true;
            }
        });

        webview_container.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {//显示网页加载进度
                // The bar is hidden once loading reaches 100; smaller values only move it. It is
                // made visible beforehand by operateProgressBar(true).
                if (newProgress == 100) {
                    operateProgressBar(false);
                } else {
                    sb_progress.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastUtil.makeText(CommUtils.getContext(), message);
                result.confirm();
                return true;
            }
        });
        // This bridge is added on every path, so the reload and logging calls below are always
        // available to the page.
        webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");
    }

    private void initData() {
        // Offline, the bundled error page loads instead and the progress bar is not shown. The
        // JSInterface reload call retries dataUrl later.
        if (CommUtils.hasInternet()) {
            operateProgressBar(true);
            webview_container.loadUrl(dataUrl);
        } else {
            webview_container.loadUrl("file:///android_asset/error_page.html");
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        // The back icon walks back through web history first and leaves the activity only when
        // none is left.
        if (clickId == R.id.iv_back) {
            if (webview_container.canGoBack()) {
                webview_container.goBack();
            } else {
                onBackPressed();
            }
        } else if (clickId == R.id.iv_big_pic_share) {
            ShareContentUtils.showContentShareWindow(this, v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed;
        // The hardware back key follows the same rule; returning true marks the event as consumed
        // so the activity stays.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview_container.canGoBack()) {
            webview_container.goBack();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after super so it replaces the default exit transition.
        overridePendingTransition(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_tra_f_right_t_left_hide);
    }

    private void operateProgressBar(boolean willShow) {
        if (willShow) {
            sb_progress.setVisibility(View.VISIBLE);
        } else {
            sb_progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * CookieSyncManager.createInstance has to run before its getInstance call. Session cookies are
     * cleared first, then the given cookie is set for the url and flushed by sync. For example,
     * token "abc" becomes the cookie "yijin_token=abc".
     */
    public void synCookies(Context context, String url, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_TOKEN:
                tokenOrCookies = (String) msg.obj;
                // A null token skips the cookie, but the page is still loaded.
                if (tokenOrCookies != null) {
                    String cookies = "yijin_token=" + tokenOrCookies;
                    String domain = "m.app.example";
                    synCookies(this, domain, cookies);
                }
                // The load goes out as its own message, so initData runs after the cookie has
                // already been written.
                sendMainHandlerMessage(CALL_INIT_DATA, null);
                break;
            case CALL_INIT_DATA:
                initData();
                break;
        }
    }

    private void handleSendText(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with type "text/plain" is handled. Other intents, or text without a
        // URL, leave the WebView empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
                if (sharedText != null) {
                    // Load the URL found in the shared text
                    String url = CommUtils.separateUrl(sharedText);
                    if (url != null && !url.isEmpty()) {
                        dataUrl = url;
                        initData();
                    }
                }
            }
        }
    }

    /**
     * Bridge exposed to pages as "JSInterface". Its methods run on a WebView thread, so UI work is
     * posted to mHandler.
     */
    class MailJavaScriptInterface {
        @JavascriptInterface
        public void clickOnAndroidAndCallReload() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reload repeats the initData online path without rechecking connectivity.
                    operateProgressBar(true);
                    webview_container.loadUrl(dataUrl);
                    receiverError = true;
                }
            });
        }

        @JavascriptInterface
        public void showSource(String html) {
            // Passes page HTML to the app log under the "HTML" tag.
            CommLog.d("HTML", html);
        }
    }

    /**
     * Bridge added only for the "fromOpenPermission" channel; it lets the page close this
     * activity.
     */
    class PermissionPageFinsh {
        @JavascriptInterface
        public void permissionPageFinsh() {
            finish();
        }
    }

    class BindWX {
        @JavascriptInterface
        public void bindWX() {
            // The bridge thread is not the UI thread, so the binding call is moved onto it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareTemplateLock.bindWx();
                }
            });
        }
    }

    class CopyAndNotifyWX {
        @JavascriptInterface
        public void copyAndNotifyWX() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stored user info decides the action: a non-empty userwx leads into
                    // goToWeiXin with a prepared string. Otherwise a toast asks the user to
                    // complete the first step.
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    if (userInfo.userwx != null && !userInfo.userwx.isEmpty()) {
                        shareTemplateLock.goToWeiXin(WebViewActivity.this.getString(R.string.share_template_yin_ji_mi_quan));
                    } else {
                        CommUtils.showToast(getString(R.string.share_template_step_first));
                    }
                }
            });
        }
    }
}
