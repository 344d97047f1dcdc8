/*
 * Shows a web page in a WebView under a title bar with a colour progress bar. The activity finds
 * its views, sets the title, stores the page address in dataUrl and then builds
 * ScoopBottleController with itself; nothing in this class loads dataUrl. The hardware back key
 * moves back through the page history before leaving the activity.
 */
package com.weldario.app.note.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.ScoopBottleController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseActivity;

public class ScoopBottleActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    public TextView tv_title;
    public WebView mWebView;
    
    public String dataUrl;
    public SampleColorProgressBar colorProgress;
    
    /**
     * Public and not assigned in this class.
     */
    public String tokenOrCookies;
    /**
     * Host and cookie name constants; this class does not use them itself.
     */
    public static final String COOKIE_URL = "www.notes-vendor.example";
    public static final String COOKIE_KEY = "yijin_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_scoop_bottle);
        initView();
        // Built after initView so the public views and dataUrl are already set when the controller
        // receives the activity.
        baseController = new ScoopBottleController(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        colorProgress = (SampleColorProgressBar) findViewById(R.id.sb_progress);
        mWebView = (WebView) findViewById(R.id.webview_container);

        ivBack.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.title_scoop_bottle));
        dataUrl = "https://www.notes-vendor.example/bottle_share/index.php";
    }

    @Override
    public void onClick(View v) {
        // The title-bar back icon leaves through onBackPressed without stepping back in the page
        // history.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays while the page can still go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            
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
