/*
 * Shows the email registration web page in a WebView and connects it to the app. A progress bar
 * follows page loading, and when there is no network or loading fails, a bundled error page is
 * shown in its place. JavaScript alerts appear as toasts. An object registered as "JSInterface"
 * lets the page reload itself, switch the host activity to login, or open the terms of service in
 * WebViewActivity. Each bridge call is posted to mHandler before it touches views or the activity.
 */
package com.weldario.app.unit.fragment;

import android.content.Intent;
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
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.view.SampleColorProgressBar;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;

public class RegisterMailFragment extends BaseFragment implements View.OnClickListener {

	private WebView webview_container;
	private LoginRegisterActivity activity;
	private SampleColorProgressBar sb_progress;
	private boolean receiverError = false;
	/**
	 * Created together with the fragment, so posted Runnables run on the thread that created it,
	 * where views can be changed.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host has to be LoginRegisterActivity, because the bridge calls its goLoginFrg.
		activity = (LoginRegisterActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_webview_unit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initData();
	}

	private void init(View view) {
		sb_progress = (SampleColorProgressBar) view.findViewById(R.id.sb_progress);
		webview_container = (WebView) view.findViewById(R.id.webview_container);
		// JavaScript must be on both for the page itself and for the page to call the JSInterface
		// bridge.
		webview_container.getSettings().setJavaScriptEnabled(true);
		webview_container.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_container.setWebViewClient(new WebViewClient() {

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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the bar, then replaces the failed page with the bundled error page.
				operateProgressBar(false);
				webview_container.loadUrl("file:///android_asset/error_page.html");
				receiverError = true;
			}
		});
		webview_container.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reaching 100 only hides the bar; lower values update it, but do not make it
				// visible again.
				if (newProgress == 100) {
					operateProgressBar(false);
				} else {
					sb_progress.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Showing the text as a toast and confirming the result lets the page's alert()
				// return without a dialog.
				ToastUtil.makeText(activity, message);
				result.confirm();
				return true;
			}
		});
		// 添加一个Java对象给webview
		webview_container.addJavascriptInterface(new MailJavaScriptInterface(), "JSInterface");

	}

	private void initData() {
		// Without a connection the remote page is never requested, and the error page loads
		// straight away.
		if (CommUtils.hasInternet()) {
			operateProgressBar(true);
			webview_container.loadUrl("https://m.notes-service.example/sdk_email/email_reg/index.php");
		} else {
			operateProgressBar(false);
			webview_container.loadUrl("file:///android_asset/error_page.html");
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSelected() {
	}

	@Override
	public void refresh() {
	}

	// 进度条的框架显示与隐藏
	private void operateProgressBar(boolean b) {

		if (b) {
			sb_progress.setVisibility(View.VISIBLE);
		} else {
			sb_progress.setVisibility(View.INVISIBLE);
		}
	}

	class MailJavaScriptInterface {

		@JavascriptInterface
		public void clickOnAndroidAndCallReload() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					operateProgressBar(true);
					webview_container.loadUrl("https://m.notes-service.example/sdk_email/email_reg/index.php");
					receiverError = true;
				}
			});

		}

		@JavascriptInterface
		public void clickOnAndroidCallLogin() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					activity.goLoginFrg();
				}
			});
		}

		@JavascriptInterface
		public void goTearmsOfService() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The terms URL is made from the H5_BASE_URL string resource plus a fixed
					// path, and is passed with its title under the "dataUrl" and "dataTitle"
					// extras.
					String userServiceProvisionUrl = activity.getResources().getString(R.string.H5_BASE_URL) + "useragreement/index.html";
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("dataUrl", userServiceProvisionUrl);
					intent.putExtra("dataTitle", activity.getResources().getString(R.string.title_service_terms));
					activity.startActivity(intent);
				}
			});

		}
	}

}
