/*
 * Editor screen for a collected web excerpt. It builds an editor manager around a web-based
 * writing view and registers the toolbar. It chooses an add or edit controller from the isNew
 * extra. If the voice plugin is still downloading, it waits for a broadcast before starting voice
 * input. On each resume it normalises line breaks in the clipboard text. Shared static layout
 * flags on LayoutManager are read for back handling and reset when the screen is destroyed.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.controller.WebMarkAddController;
import com.weldario.app.note.controller.WebMarkEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.EditorMarkManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;

/**
 *
 * 编辑网页文章的edittext页面
 *
 */
public class WebCollectEditorActivity extends BaseActivity {

	public DiaryWriteViewer dwv_diary_view;
	public EditorMarkManager editorManager;
	private LinearLayout view_bottom;
	public static final int MARK_EDIT_DATA_INIT_OK = 1001;
	private HorizontalYJToolbar yj_web_toolbar;

	private boolean isNew;

	public TextView tv_note_save;
	public ImageView iv_back_to_last_operate, iv_go_to_next_operate;
	public long createTime = -1; // 处理时间
	public String selectText;
	public String dataTitle;
	public String baseName = "DigestTheme";
	public String digestName = "DigestOne";
	public String mJson = "";
	public String originalId;
	public String commentId;
	public LinearLayout toolbar_container;
	public TextView tv_create_time, tv_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_collect_webeditor);
		// A missing extra counts as a new excerpt.
		isNew = getIntent().getBooleanExtra("isNew", true);
		// A JSON template whose content and source fields hold the literal markers "(select)" and
		// "(title)", and whose note field holds a localised prompt string.
		mJson = "{\"yinji_title\":\"\",\"yinji_templates_digest_content\":{\"type\":\"text\",\"value\":\"(select)\",\"attachment\":\"false\"},"
				+ "\"yinji_templates_digest_from\":{\"type\":\"text\",\"value\":\"(title)\",\"attachment\":\"true\"},"
				+ "\"yinji_templates_think\":{\"type\":\"text\",\"value\":\"" + getResources().getString(R.string.collect_mark_my_think)
				+ "\",\"attachment\":\"true\"}}";
		initView();
		// initView must run first, because the editor manager and the toolbar registration take
		// the views it looks up.
		initEditorManager();
		initToolbar();

		// Both controllers are followed by the same init message to the main handler; only the
		// controller class differs.
		if (isNew) {
			baseController = new WebMarkAddController(this);
			sendMainHandlerMessage(MARK_EDIT_DATA_INIT_OK, null);
		} else {
			baseController = new WebMarkEditController(this);
			sendMainHandlerMessage(MARK_EDIT_DATA_INIT_OK, null);
		}
		initCollectMark();
		setCreateTime();
		// Starts voice input now, or, while DownLoadPlugin reports a download in progress, shows a
		// progress dialog and defers voice setup to PluginReceiver.
		if (DownLoadPlugin.isDownloading) {
			registerReceiver();
			showLoadPluginDialog();
		} else {
			initVoice();
		}
	}

	private void initCollectMark() {
		tv_create_time.setTextColor(getResources().getColor(R.color.half_black));
	}

	private PluginReceiver receiver;
	/**
	 * Guards unRegisterReceiver so that the receiver's own call and onDestroy do not unregister
	 * twice.
	 */
	private boolean isReceiverRegisted = false;

	private void registerReceiver() {
		receiver = new PluginReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
		registerReceiver(receiver, filter);
		isReceiverRegisted = true;
	}

	public void unRegisterReceiver() {
		if (receiver != null && isReceiverRegisted) {
			unregisterReceiver(receiver);
			isReceiverRegisted = false;
		}
	}

	private ProgressDialog mTaskDialog;

	private void showLoadPluginDialog() {
		mTaskDialog = new ProgressDialog(this);
		mTaskDialog.setCancelable(true);
		mTaskDialog.setCanceledOnTouchOutside(false);
		mTaskDialog.setMessage(getResources().getString(R.string.init_voice_plugin));
		mTaskDialog.show();
	}

	private void dismissLoadPluginDialog() {
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
		}
	}

	private void initVoice() {
		editorManager.initVoice();
	}

	private void initToolbar() {
		if (yj_web_toolbar != null) {
			editorManager.registerToolbar(yj_web_toolbar);
		}
	}

	private void initView() {
		view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
		dwv_diary_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);
		yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
		// Hides the toolbar's children at positions 1, 2 and 4, so the layout's child order must
		// stay fixed.
		yj_web_toolbar.getChildAt(1).setVisibility(View.GONE);
		yj_web_toolbar.getChildAt(2).setVisibility(View.GONE);
		yj_web_toolbar.getChildAt(4).setVisibility(View.GONE);
		tv_note_save = (TextView) findViewById(R.id.tv_note_save);
		toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
		iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
	}

	private void setCreateTime() {
		// createTime starts at -1 and is not changed in this file before being formatted here.
		tv_create_time.setText(CommUtils.formatDate(createTime, getResources().getString(R.string.month_day)));
	}

	private void initEditorManager() {
		editorManager = new EditorMarkManager(this, view_bottom, dwv_diary_view, isNew, tv_note_save);
	}

	private MaterialDialog materialDialog;

	@Override
	protected void processMainHandleMessage(Message msg) {

		super.processMainHandleMessage(msg);
		int what = msg.what;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the bottom panel when it is showing and the keyboard is closed.
			// Otherwise it closes at once if the save button is invisible, or asks whether to
			// save.
			if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
				editorManager.layoutManager.hideAllLayout();
			} else {
				if (tv_note_save.getVisibility() == View.INVISIBLE) {
					finish();
				} else {
					showExitDialog();
				}
			}
			break;
		default:
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	public void showExitDialog() {
		materialDialog = new MaterialDialog.Builder(this).content(getResources().getString(R.string.exit_is_save))
				.positiveText(getResources().getString(R.string.save)).negativeText(getResources().getString(R.string.no_save))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
						WebCollectEditorActivity.this.dismissExitDialog();
						// Saving goes through the editor manager's HTML retrieval, and the
						// activity is not finished here.
						editorManager.getHtmlForEditor();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
						WebCollectEditorActivity.this.dismissExitDialog();
						finish();
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkHtmlTagContent();
	}

	private void checkHtmlTagContent() {
		// Rewrites clipboard text once: the filtered text's line feeds become CRLF, a space is
		// appended, and the MD5 of the trimmed result is stored. On the next resume, the trimmed
		// clipboard matches that hash and is left alone. For example, "a\nb" becomes "a\r\nb "
		// with the hash of "a\r\nb"; this prevents repeated expansion to "\r\r\n" and extra
		// spaces.
		ClipboardManager mClipManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		String md5 = CommUtils.getPreference("checkHtmlTagContent");
		if (mClipManager != null && mClipManager.hasPrimaryClip()) {
			ClipData mClip = mClipManager.getPrimaryClip();
			ClipData.Item item = mClip.getItemAt(0);
			CharSequence contents = item.getText();
			if (item != null && contents != null && contents.toString() != null) {
				String html = contents.toString();
				html = CommUtils.filterUnicodeFromUTF8(html);
				if (md5 != null && md5.equals(CommUtils.md5(html.trim()))) {
				} else {
					html = html.replace("\n", "\r\n");
					ClipData clipdata = ClipData.newPlainText(null, html + " ");
					mClipManager.setPrimaryClip(clipdata);
					CommUtils.savePreference("checkHtmlTagContent", CommUtils.md5(html.trim()));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearWebview();
		// Resets the static LayoutManager flags so that the next editor screen does not inherit
		// this one's keyboard or panel state.
		LayoutManager.bottomIsShow = false;
		LayoutManager.keyBoardIsOpen = false;
		LayoutManager.webIsFocus = false;

		// When unregistering the font download receiver fails, its flag is cleared so that it is
		// not treated as registered again.
		if (DownLoadFont.receiver != null && DownLoadFont.receiver.getRegisteFlag()) {
			try {
				unregisterReceiver(DownLoadFont.receiver);
			} catch (IllegalArgumentException e) {
				DownLoadFont.receiver.setRegisteFlag(false);
				e.printStackTrace();
				return;
			}
			CommLog.e("注销了DownLoadFont");
		}
		dismissLoadPluginDialog();
		unRegisterReceiver();
		dismissExitDialog();
	}

	private void dismissExitDialog() {
		if (materialDialog != null && materialDialog.isShowing()) {
			materialDialog.dismiss();
		}
	}

	/**
	 * Errors while tearing down the web view are ignored so that onDestroy can continue.
	 */
	public void clearWebview() {
		try {
			dwv_diary_view.removeAllViews();
			dwv_diary_view.destroy();
		} catch (Exception e) {

		}
	}

	private class PluginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only when the broadcast reports the plugin loaded; voice setup, dialog
			// dismissal and unregistering then run on the UI thread.
			boolean isLoad = intent.getBooleanExtra("isLoaded", false);
			if (isLoad) {
				WebCollectEditorActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initVoice();
						dismissLoadPluginDialog();
						unRegisterReceiver();
					}
				});

			}
		}
	}

}
