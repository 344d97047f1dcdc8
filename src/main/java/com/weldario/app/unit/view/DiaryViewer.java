/*
 * A WebView set up to display diary content, with JavaScript, DOM storage and wide-viewport layout
 * enabled. While a page loads it records each resource URL the page requests. When the page
 * finishes, it hands that list to ResourceManager, injects the stored title through the page's
 * zss_editor.init_title function, and then notifies an optional LoadFinishListener. Because the
 * title is injected at that point, setDiaryTitle must be called before the page completes.
 */
package com.weldario.app.unit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.mark.model.manager.ResourceManager;

import java.util.ArrayList;

/**
 * 笔记内容展示控件
 */

@SuppressLint("SetJavaScriptEnabled")
public class DiaryViewer extends android.webkit.WebView {
	static {

		// This setting has to take effect before any WebView exists, hence the static initializer;
		// it makes the view render the whole document rather than only the visible area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.enableSlowWholeDocumentDraw();
		}
	}

	/**
	 * Every resource URL reported since this view was built, in request order and including
	 * repeats.
	 */
	private ArrayList<String> loadFileList = new ArrayList<String>();
	
	private LoadFinishListener loadFinishListener;
	private String mContents;

	public interface LoadFinishListener {
		void loadFinish();
	}

	/**
	 * Values replayed into the page on each onPageFinished; these defaults are used until
	 * setDiaryTitle replaces them.
	 */
	private String mTitle = "";
	private String mState = "0";
	private String mTitleHeight = "64";
	
	/**
	 * 初始化相关参数
	 */
	public DiaryViewer(Context context) {
		this(context, null);
	}

	public DiaryViewer(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public DiaryViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getSettings().setUseWideViewPort(true);
		getSettings().setSavePassword(true);
		getSettings().setSaveFormData(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setSupportMultipleWindows(true);// 多窗口
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setBlockNetworkImage(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		if(Build.VERSION.SDK_INT >= 21 ) {
			// From API 21 on, HTTP resources are allowed inside HTTPS pages; older versions allow
			// that by default.
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	
		this.setWebChromeClient(new WebChromeClient());

		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Order matters: the resource list is handed over first, then the title is
				// injected, and only then is the listener told the load is done.
				ResourceManager.getInstance().checkLoadFileList(getLoadFileList());
				ResourceManager.getInstance().checkLoadJsFileList(getLoadFileList());
				
				loadDiaryTitle(mTitle, mState, mTitleHeight);
				
				if(loadFinishListener != null) {
					loadFinishListener.loadFinish();
				}
			}

			/**
			 * 当资源文件时回调函数
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				if(url != null && !url.isEmpty()) {
					loadFileList.add(url);					
				}
			}
		});
	}
	
	/**
	 * 获取控件的滚动高度
	 * 
	 * @return
	 */
	public int getPageHeight() {
		// Full scrollable content height in pixels, not the on-screen height of the view.
		return computeVerticalScrollRange();
	}

	/**
	 * 获取控件滚动宽度
	 * 
	 * @return
	 */
	public int getPageWidth() {
		return computeHorizontalScrollRange();
	}

	public void setLoadFinishListener(LoadFinishListener loadFinishListener) {
		this.loadFinishListener = loadFinishListener;
	}

	/**
	 * 加载css
	 * 
	 * @param cssFile
	 */
	public void loadCSS(final String cssFile) {
		String jsCSSImport = "(function() {" + "    var head  = document.getElementsByTagName(\"head\")[0];" + "    var link  = document.createElement(\"link\");" + "    link.rel  = \"stylesheet\";" + "    link.type = \"text/css\";" + "    link.href = \"" + cssFile + "\";" + "    link.media = \"all\";" + "    head.appendChild(link);" + "}) ();";
	}

	/**
	 * 获取加载的文件列表
	 * 
	 * @return ArrayList
	 */
	public ArrayList<String> getLoadFileList() {
		return loadFileList;
	}

	/**
	 * 将 int类型的 color 转换为 十六进制字符串
	 * 
	 * @param color
	 * @return
	 */
	private String convertHexColorString(int color) {
		// Masks off the alpha byte and pads to six hex digits, e.g. 0xFF336699 becomes #336699 and
		// 0x0000FF becomes #0000FF.
		return String.format("#%06X", Integer.valueOf(0x00FFFFFF & color));
	}

	/**
	 * 执行js函数
	 * 
	 * @param trigger  js函数
	 */
	private void load(String trigger) {
		// evaluateJavascript exists only from KitKat; before that the string goes through loadUrl,
		// which runs it only in javascript: URL form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			evaluateJavascript(trigger, null);
		} else {
			loadUrl(trigger);
		}
	}

	public void loadDiaryTitle(String title, String state, String height) {
		// Each argument is escaped and wrapped in double quotes, e.g. the title say "hi" arrives
		// as say \"hi\"; a null argument becomes the text null inside the quotes.
		loadUrl("javascript:zss_editor.init_title(\"" + escapeJsString(title) +"\", \"" + escapeJsString(state) + "\", \"" + escapeJsString(height) + "\")");
	}

	/**
	 * 转义js字符串字面量中的特殊字符
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the ones added by the later replacements are not
		// doubled again; % becomes %25 because the script is sent as a javascript: URL, which is
		// percent-decoded before it runs.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("%", "%25");
	}
	
	public void setDiaryTitle(String title, String state, String height) {
		mTitle = title;
		mState = state;
		mTitleHeight = height;
	}
	
	/**
	 * 异步执行js
	 */
	private class waitLoad extends AsyncTask<Void, Void, Void> {
		private String mTrigger;
		public waitLoad(String trigger) {
			mTrigger = trigger;
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		/**
		 * End of task.
		 */
		@Override
		protected void onPostExecute(Void result) {
			load(mTrigger);			
		}

		/**
		 * In case of any wait need.
		 */
		@SuppressWarnings("unused")
		private synchronized void sleep(long delta) {
			try {
				// Waits on the task object's own monitor; an interrupt just ends the wait early.
				wait(delta);
			} catch (InterruptedException e) {

			}
		}

	}
}
