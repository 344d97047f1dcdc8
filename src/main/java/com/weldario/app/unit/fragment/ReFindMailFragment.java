/*
 * Shows the email password-reset flow as a web page in a WebView with JavaScript on. initData
 * shows the progress bar and loads the page; the WebChromeClient advances and hides the bar, while
 * the WebViewClient keeps link navigation inside the view and swaps in a bundled error page when
 * loading fails. The page can ask for a reload through the JSInterface bridge.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.ToastUtil;

public class ReFindMailFragment extends BaseFragment implements View.OnClickListener{
	
	private ReFindPasswordActivity activity;
	private WebView webview_container;
	private SampleColorProgressBar sb_progress;
	private boolean receiverError = false;
	/**
	 * Bound to the thread that created the fragment; the JavaScript bridge posts through it before
	 * touching views.
	 */
	private Handler mHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ReFindPasswordActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_webview_unit, container,false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        init(v);
        initData();
    }
    private void init(View v){
    	sb_progress = (SampleColorProgressBar) v.findViewById(R.id.sb_progress);
    	webview_container = (WebView) v.findViewById(R.id.webview_container);
    	webview_container.getSettings().setJavaScriptEnabled(true);
    	webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    	webview_container.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			view.loadUrl(url);
    			return true;
    		}
    		
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    		}
    		
    		@Override
    		public void onReceivedError(WebView view, int errorCode,
    				String description, String failingUrl) {
    			super.onReceivedError(view, errorCode, description, failingUrl);
    			// On a load error the bar is hidden, the asset page error_page.html is shown and
    			// receiverError is set.
    			operateProgressBar(false);
    			webview_container.loadUrl("file:///android_asset/error_page.html");
    			receiverError = true;
    		}
    	});
    	webview_container.setWebChromeClient(new WebChromeClient(){
    		@Override
    		public void onProgressChanged(WebView view, int newProgress) {
    			// At 100 the bar is hidden rather than filled; only operateProgressBar(true) shows
    			// it again.
    			if(newProgress == 100){
    				sb_progress.setVisibility(View.INVISIBLE);
    			}else{
    				sb_progress.setProgress(newProgress);
    			}
    		}
    		
    		@Override
    		public boolean onJsAlert(WebView view, String url,
    				String message, JsResult result) {
    			ToastUtil.makeText(activity, message);
    			result.confirm();
    			return true;
    		}
    	});
    	webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");
    }
    private void initData(){
    	operateProgressBar(true);
    	webview_container.loadUrl("https://m.notes-app.example/sdk_email/email_resetpwd/index.php");
    }
    
    
    
    @Override
    public void onClick(View v) {
    }
    
    public void onSelected(){
    	
    }
    
    public void refresh(){
    	
    }
    class MailJavaScriptInterface {
		@JavascriptInterface
		public void clickOnAndroidAndCallReload() {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					operateProgressBar(true);
					webview_container.loadUrl("https://m.notes-app.example/sdk_email/email_resetpwd/index.php");
		    		receiverError = true;
				}
			});
		}
	}
    private void operateProgressBar(boolean state){
    	if(state){
    		sb_progress.setVisibility(View.VISIBLE);
    	}else{
    		sb_progress.setVisibility(View.INVISIBLE);
    	}
    }
}
