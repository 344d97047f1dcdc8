/*
 * A WebView that switches on JavaScript, DOM storage and wide-viewport layout, and installs a
 * client that records each non-empty resource URL the page loads. When a page finishes, the
 * recorded list goes to ResourceManager's two check methods first, and only then is the optional
 * listener notified.
 */
package com.weldario.webeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.mark.model.manager.ResourceManager;

import java.util.ArrayList;

/**
 * 富文本编辑器WEB展示
 */
public class DiaryWriteViewer extends WebView {

    private WebViewClientListener webViewClientListener;
    /**
     * Holds URLs in load order, duplicates included; nothing here clears it, so entries from
     * earlier page loads remain.
     */
    private ArrayList<String> loadFileList = new ArrayList<>();

    static {

        // Placed in the static initializer so it runs before any instance is built, since the
        // platform requires this call before WebViews are created.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    public DiaryWriteViewer(Context context) {
        this(context, null);
    }

    public DiaryWriteViewer(Context context, AttributeSet attrs) {
        // Passes the platform's default WebView style so every constructor ends in the configuring
        // one.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DiaryWriteViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getSettings().setUseWideViewPort(true);

        getSettings().setSavePassword(true);
        getSettings().setSaveFormData(true);// 保存表单数据
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptEnabled(true);

        getSettings().setLoadWithOverviewMode(true); //缩放至屏幕的大小
        getSettings().setBlockNetworkImage(false);
        getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局

        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setting exists only from API 21, hence the version check.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                //更新需要替换更新的htm或是js文件
                ResourceManager.getInstance().checkLoadFileList(DiaryWriteViewer.this.getLoadFileList());
                // Both checks receive the same live list and finish before the listener fires.
                ResourceManager.getInstance().checkLoadJsFileList(DiaryWriteViewer.this.getLoadFileList());

                if (webViewClientListener != null) {
                    webViewClientListener.onPageFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the URL itself instead of handing it
                // elsewhere.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!(url == null || url.isEmpty())) {
                    loadFileList.add(url);
                }
            }
        });
    }


    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        this.webViewClientListener = webViewClientListener;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what onPageFinished
     * passes on.
     */
    public ArrayList<String> getLoadFileList() {
        return loadFileList;
    }

    public interface WebViewClientListener {
        void onPageFinished();
    }
}
