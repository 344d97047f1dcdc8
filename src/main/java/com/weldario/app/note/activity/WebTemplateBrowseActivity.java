/*
 * Shows a preview of one theme template in a web view and, when the user picks it, opens the next
 * step for that template. onCreate reads the notebook, tag, time and theme extras, then loads the
 * template's index.html through Jsoup. jQuery is put at the start of the body and the theme and
 * browsedPage scripts at the end, and the result is loaded into the view. After each page load two
 * editor JavaScript calls are made. The use button forwards the extras either to multi-photo
 * selection or to the template editor, then finishes this screen and the one held in the static
 * activity field.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldario.app.note.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebTemplateBrowseActivity extends BaseActivity {
	private DiaryWriteViewer dwv_template_view;
	/**
	 * Static and set elsewhere; the use button finishes it when it is present and then clears it.
	 */
	public static Activity activity;
	private String mBookId;
	private String mTagName;
	private long createTime;
	private String baseTemplatePath;
	private String jsBasePath;
	private String jsbrowsedPagePath;
	private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n";
	private String themeScript;
	/**
	 * Stays null when parsing fails, and then nothing is loaded.
	 */
	Document loadDoc = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_web_template_browse);
		mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
		mTagName = getIntent().getStringExtra("tagName");
		createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
		String mBaseTheme = getIntent().getStringExtra("baseThemeName");
		String mThemeName = getIntent().getStringExtra("themeName");

		initView(mBaseTheme, mThemeName);
		loadBrowseTemplate(mBaseTheme, mThemeName);
		initListener();
	}


	private void initListener() {
		dwv_template_view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Both calls go out after each page finish; setDate gets the current clock time in
				// milliseconds, not the createTime extra.
				dwv_template_view.loadUrl("javascript:cj_editor.init('','android')");
				dwv_template_view.loadUrl("javascript:cj_editor.setDate(" + System.currentTimeMillis() + ")");
			}
		});
	}

	private void initView(final String mBaseTheme, final String mThemeName) {
		dwv_template_view = (DiaryWriteViewer) findViewById(R.id.dwv_template_view);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				WebTemplateBrowseActivity.this.finish();
			}
		});
		findViewById(R.id.tv_template_use).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap is ignored whenever CommUtils.isCheckClickTime() returns false.
				if (!CommUtils.isCheckClickTime()) {
					return;
				}
				// Only the "PictureStoryOne" template goes to multi-photo selection, with story
				// and multi-select flags and the current system theme; every other template opens
				// WebTemplateEditActivity as a new note.
				if ("PictureStoryOne".equals(mThemeName)) {
					Intent intent = new Intent(WebTemplateBrowseActivity.this, PhotoMutiSelectActivity.class);
					intent.putExtra("baseThemeName", mBaseTheme);
					intent.putExtra("themeName", mThemeName);
					intent.putExtra("editorNewAddForNotebookList", mBookId);
					intent.putExtra("tagName", mTagName);
					intent.putExtra("createTime", createTime);
					intent.putExtra("isStory", true);
					intent.putExtra("moreSelect", true);
					intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
					startActivity(intent);
				} else {
					Intent intentAdd = new Intent(WebTemplateBrowseActivity.this, WebTemplateEditActivity.class);
					intentAdd.putExtra("isNew", true);
					intentAdd.putExtra("editorNewAddForNotebookList", mBookId);
					intentAdd.putExtra("tagName", mTagName);
					intentAdd.putExtra("createTime", createTime);
					intentAdd.putExtra("baseThemeName", mBaseTheme);
					intentAdd.putExtra("themeName", mThemeName);
					startActivity(intentAdd);
				}
				if (activity != null) {
					activity.finish();
				}
				activity = null;
				WebTemplateBrowseActivity.this.finish();
			}
		});
	}

	public void loadBrowseTemplate(String baseTheme, String templateName) {
		// For base theme "A" and template "B" this gives THEME_PATH/A/B/; browsedPage.js is then
		// read from THEME_PATH/A/B/js/ and theme.js from THEME_PATH/A/.
		baseTemplatePath = ResourceManager.THEME_PATH + File.separator + baseTheme + File.separator + templateName + File.separator;
		jsBasePath = baseTemplatePath + "js";
		jsbrowsedPagePath = "<script src=\"file://" + jsBasePath + "/browsedPage.js\"></script>\n";
		themeScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + baseTheme + "/theme.js\"></script>\n";
		File file = new File(baseTemplatePath + "index.html");
		// When index.html is missing the method returns without loading, and the view stays empty.
		if (file.exists()) {
			initloadUrl(file);
		}
	}

	private void initloadUrl(File file) {
		try {
			loadDoc = Jsoup.parse(file, "UTF-8", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != loadDoc) {
			// jQuery goes at the very start of the body so the theme and browsedPage scripts
			// appended at the end can use it.
			loadDoc.body().prepend(jqueryScript);
			loadDoc.body().append(themeScript);
			loadDoc.body().append(jsbrowsedPagePath);
			// The base URL is the template folder, so relative resources in the page resolve
			// against that directory.
			dwv_template_view.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
		}
	}
}
