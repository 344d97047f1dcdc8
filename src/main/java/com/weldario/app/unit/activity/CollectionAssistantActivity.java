/*
 * Shows a web page in a titled screen with a back icon and a colour progress bar. It hands itself
 * to CollectionAssistantController after the views, the title and dataUrl are set. The hardware
 * back key first steps back through the web view's history and leaves the screen only when there
 * is none.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.CollectionAssistantController;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseActivity;

/**
 * 功能：微信收集助手
 */
public class CollectionAssistantActivity extends BaseActivity implements View.OnClickListener {

    public SampleColorProgressBar colorProgress;
    public WebView mWebView;
    public String tokenOrCookies;//验证用
    public String dataUrl;//加载内容的url
    private ImageView ivBack;
    /**
     * Public constants for the web view's cookie key and cookie domain; nothing in this class
     * reads them.
     */
    public static final String COOKIE_KEY = "yijin_token";//webview参数key
    public static final String COOKIE_URL = "m.notes.example";//webview参数url
    public TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_collection_assistant);
        initView();
        tv_title.setText(getResources().getString(R.string.title_collection_assistant));
        // Assigned before the controller is built, so dataUrl is already set when the activity is
        // passed to it.
        dataUrl = "https://m.notes.example/sdk_wxlove/index.php";
        baseController = new CollectionAssistantController(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        //SampleColorProgressBar
        colorProgress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
        mWebView = (WebView) findViewById(R.id.webview_container);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {//返回按钮
            onBackPressed();
        }
    }

    /**
     * description：处理返回键
     *              <p>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key path checks the web history. The back icon calls onBackPressed directly and
        // closes the screen even when the page could go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
