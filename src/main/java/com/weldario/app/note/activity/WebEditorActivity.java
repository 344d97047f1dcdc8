/*
 * Runs the screen that adds a new note or edits an existing one inside a web-based editor view.
 * onCreate reads the intent extras into fields, binds the views, picks the add or edit controller
 * from isNew, may add one more controller by reflection, and then builds the EditorManager around
 * the web view and toolbar. Voice input starts at once, or waits for a plugin broadcast while a
 * download is still running. The three static save flags are shared by every instance, and
 * closeTask resets them. The back key closes open panels first, and only then exits or asks
 * whether to save.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.controller.WebEditorAddController;
import com.weldario.app.note.controller.WebEditorBaseController;
import com.weldario.app.note.controller.WebEditorEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataServiceConnection;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.EditorManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * @Description：新增/编辑笔记界面
 **/
public class WebEditorActivity extends BaseActivity {

	/*====================================公共参数 Start====================================*/
	public static final int NOTE_EDIT_DATA_INIT_OK = 21001;

	/**
	 * 是否可以进行自动保存
	 */
	public static boolean isCanAutoSave = true;
	/**
	 * 是否自动保存
	 */
	public static boolean isAutoSaved = true;
	/**
	 * 是否自动保存的草稿未编辑
	 */
	public static boolean isAutoSavedDraft = false;

	public boolean isCopy;
	public boolean isOnlySaveRecord;
	public ArrayList<String> dataInfoIds;
	/**
	 * Read from the intent and true when the extra is absent; it chooses between the add and edit
	 * controllers and is passed into the EditorManager builder.
	 */
	private boolean isNew;
	/**
	 * Starts as "" but initGetIntentData overwrites it with getStringExtra, which yields null when
	 * the intent has no "dataInfoId".
	 */
	public String mDataId = "";
	public String mBookId;
	/*====================================公共参数 End====================================*/

	/*====================================控制器参数 Start====================================*/

	public EditorManager editorManager;

	/**
	 * Animates the template panel against its background view; onKeyDown and onResume read its
	 * open state to decide whether to close it.
	 */
	public ValueAnimatorHelper layoutEditTemplate;
	public ValueAnimatorHelper layoutOtherDetails;
	public LinearLayout layout_edit_template;

	/*====================================控制器参数 End====================================*/

	/*====================================WebEditor参数 Start====================================*/

	public DiaryWriteViewer dwv_diary_view;



	public ImageView iv_back_to_last_operate;
	public ImageView iv_go_to_next_operate;
	public RelativeLayout iv_edit_add_tag;
	public LinearLayout ll_edit_tags;

	public ImageView iv_other_detail;
	public ImageView iv_change_template;
	public TextView tv_note_save;

	public TextView my_tags;
	public TextView details_panel_cancel;
	public TextView tv_calendar_china;

	public TextView tv_exit;
	/*====================================WebEditor参数 End====================================*/
	private LinearLayout view_bottom;
	public TextView tv_create_time;

	public View timeView;
	public ImageView iv_edit_add_notebook;
	public TextView my_notebook_name;
	public TextView tv_tag_num;
	public TextView info_text_count;
	public LinearLayout ll_edit_notebook;
	private HorizontalYJToolbar yj_web_toolbar;
	private LinearLayout toolbar_container;


	public String tagName;
	public ArrayList<String> tagList;
	/**
	 * This default is replaced in initGetIntentData by the "createTime" extra, or by the clock
	 * again when that extra is absent.
	 */
	public long createTime = System.currentTimeMillis();


	private MaterialDialog materialDialog;
	private LinearLayout ll_edit_top;

	private ProgressDialog mTaskDialog;
	private ProgressDialog mTaskSaveDialog;
	/**
	 * Guards unRegisterReceiver so the plugin receiver is unregistered at most once; a second
	 * unregister would throw IllegalArgumentException.
	 */
	private boolean isReceiverRegisted = false;
	private PluginReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout inflates with the current day or night
		// theme.
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_webeditor);
		// Created before initGetIntentData because that method may add the incoming tag to it.
		tagList = new ArrayList<>();
		boolean isFromLauncher = getIntent().getBooleanExtra("init", false);
		if (isFromLauncher) {
			initFromLauncher();
		}
		initGetIntentData();
		// Must come before the controllers and setCreateTime, since both use the view fields it
		// assigns.
		initView();

		if (isNew) {
			baseController = new WebEditorAddController(this);
		} else {
			baseController = new WebEditorEditController(this);
		}

		initControllerReflect();
		// Needs both tv_create_time from initView and createTime from the intent, so it has to run
		// after them.
		setCreateTime();
		initEditorManager();

		sendMainHandlerMessage(NOTE_EDIT_DATA_INIT_OK, null);
		// While the plugin download is still running, voice setup is put off until PluginReceiver
		// gets a loaded broadcast; meanwhile a progress dialog is shown.
		if (DownLoadPlugin.isDownloading) {
			registerReceiver();
			showLoadPluginDialog();
		} else {
			initVoice();
		}
		// Runs last because it writes flags on editorManager, which is null until
		// initEditorManager returns.
		saveFromShare();
	}
	/**
	 * Runs only when the intent carries init=true; it starts DataService and also binds to it with
	 * the current user info, prepares plugin resources and logs an analytics event.
	 */
	private void initFromLauncher() {
		PluginResource pluginResource = PluginResource.getInstance();
		pluginResource.initPluginResource(this);
		Intent serviceIntent = new Intent(this, DataService.class);
		startService(serviceIntent);
		DataServiceConnection dataConnection = new DataServiceConnection(UserManager.getInstance().getUserInfo());
		Intent bindIntent = new Intent(this, DataService.class);
		bindService(bindIntent, dataConnection, Context.BIND_AUTO_CREATE);
		MobclickAgent.onEvent(this, "点击快捷方式新增笔记");
	}

	private void initGetIntentData() {
		isNew = getIntent().getBooleanExtra("isNew", true);
		isCopy = getIntent().getBooleanExtra("isCopy", false);
		mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
		tagName = getIntent().getStringExtra("tagName");
		createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());
		dataInfoIds = getIntent().getStringArrayListExtra("dataInfoIds");
		mDataId = getIntent().getStringExtra("dataInfoId");
		// A non-empty tagName becomes the first entry of tagList, for example "work" gives
		// ["work"]; null or "" leaves the list empty.
		if (tagName != null && !tagName.isEmpty()) {
			tagList.add(tagName);
		}
	}

	/**
	 * 通过反射加载可选的控制器（类不存在时忽略）
	 */
	private void initControllerReflect() {
		// Builds the class name from the application package, for example "com.weldario.app.note"
		// gives "com.weldario.app.note.controller.WebEditorGoneCalendarController".
		String packageName = this.getPackageName();
		if (!packageName.equals("")) {
			try {
				Class<?> clazz = Class.forName(packageName + ".controller.WebEditorGoneCalendarController");
				// The loaded class needs a public constructor that takes this activity; any
				// failure here, such as a missing class or constructor, is only printed and the
				// editor goes on without it.
				Constructor<?> constructor = clazz.getConstructor(WebEditorActivity.class);
				Object instance = constructor.newInstance(this);
				otherControllers.add((BaseController) instance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setCreateTime() {
		// Formats the creation time with the pattern held in the month_day string resource.
		tv_create_time.setText(CommUtils.formatDate(createTime, getResources().getString(R.string.month_day)));
	}

	private void saveFromShare() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				editorManager.isSaveTextFromShare = true;
			} else if (type.startsWith("image/")) {
				editorManager.isSaveImageFromShare = true;
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				editorManager.isSaveMoreImageFromShare = true;
			}
		}
	}

	private void registerReceiver() {
		receiver = new PluginReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
		registerReceiver(receiver, filter);
		isReceiverRegisted = true;
	}

	private void unRegisterReceiver() {
		// Skips the call when nothing was registered or it was already removed.
		if (receiver != null && isReceiverRegisted) {
			unregisterReceiver(receiver);
			isReceiverRegisted = false;
		}
	}

	private class PluginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isLoad = intent.getBooleanExtra("isLoaded", false);
			// A broadcast without isLoaded=true is ignored, so the progress dialog stays up and
			// the receiver remains registered.
			if (isLoad) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initVoice();
						dismissLoadPluginDialog();
						// Unregistering after the first loaded broadcast keeps initVoice from
						// running a second time.
						unRegisterReceiver();
					}
				});
			}
		}
	}

	private void showLoadPluginDialog() {
		mTaskDialog = new ProgressDialog(this);
		// The back key can cancel the dialog but an outside touch cannot; cancelling leaves the
		// receiver registered, so voice still starts when the broadcast arrives.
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

	public void showSaveDialog() {
		// Each call creates a new dialog and replaces the reference, so dismissSaveDialog only
		// reaches the latest one.
		mTaskSaveDialog = new ProgressDialog(this);
		mTaskSaveDialog.setCancelable(true);
		mTaskSaveDialog.setCanceledOnTouchOutside(false);
		mTaskSaveDialog.setMessage(getResources().getString(R.string.saving));
		mTaskSaveDialog.show();
	}

	public void dismissSaveDialog() {
		if (mTaskSaveDialog != null && mTaskSaveDialog.isShowing()) {
			mTaskSaveDialog.dismiss();
		}
	}

	private void initVoice() {
		editorManager.initVoice();
	}

	private void initView() {
		view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
		dwv_diary_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);

		yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
		toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);
		tv_note_save = (TextView) findViewById(R.id.tv_note_save);
		ll_edit_top = (LinearLayout) findViewById(R.id.ll_edit_top);
		iv_edit_add_notebook = (ImageView) findViewById(R.id.iv_edit_add_notebook);
		iv_edit_add_tag = (RelativeLayout) findViewById(R.id.iv_edit_add_tag);
		tv_tag_num = (TextView) findViewById(R.id.tv_tag_num);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		View view_edit_bg = findViewById(R.id.view_edit_bg);
		View view_template_bg = findViewById(R.id.view_template_bg);
		iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
		iv_change_template.setVisibility(View.VISIBLE);

		tv_exit = (TextView) findViewById(R.id.tv_exit);
		iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
		iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
		iv_other_detail = (ImageView) findViewById(R.id.iv_other_detail);


		ViewGroup layout_diary_other_details = (ViewGroup) findViewById(R.id.layout_diary_other_details);
		layout_edit_template = (LinearLayout) findViewById(R.id.layout_edit_template);

		details_panel_cancel = (TextView) findViewById(R.id.details_panel_cancel);
		info_text_count = (TextView) findViewById(R.id.info_text_count);
		my_notebook_name = (TextView) findViewById(R.id.my_notebook_name);
		my_tags = (TextView) findViewById(R.id.my_tags);

		ll_edit_notebook= (LinearLayout) findViewById(R.id.ll_edit_notebook);
		ll_edit_tags= (LinearLayout) findViewById(R.id.ll_edit_tags);

		// Inflated with no parent, so it is not attached to this layout; only its
		// tv_calendar_china child is bound here.
		timeView = LayoutInflater.from(this).inflate(R.layout.layout_modify_create_time_edit, null);
		tv_calendar_china = (TextView) timeView.findViewById(R.id.tv_calendar_china);

		layoutEditTemplate = new ValueAnimatorHelper(layout_edit_template, view_template_bg);
		layoutOtherDetails = new ValueAnimatorHelper(layout_diary_other_details, view_edit_bg);

	}






	private void initEditorManager() {
		editorManager = new EditorManager.Builder(this, dwv_diary_view)
				.registerToolbar(yj_web_toolbar)
				.setToolbarContainer(toolbar_container)
				.withBottomView(view_bottom)
				.isNew(isNew)
				.withTemplateChangeButton(iv_change_template)
				.setNoteSave(tv_note_save)
				.setOnlySaveRecord(isOnlySaveRecord)
				.setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
				.setCreatTime(createTime)
				.build();
		if (isNew) {
			// For new notes the measured height of the top bar is turned into a string, for
			// example 120 becomes "120", and passed with an empty title and "1" to setDataTitle.
			String height = CommUtils.getMeasureHeight(ll_edit_top) + "";
			editorManager.setDataTitle("", "1", height);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When data is null this branch is skipped and request 1002 falls through to editorManager
		// in the final else branch.
		if (requestCode == 1002 && data != null) {
			// Cleared before the null check, so a result without "tagNames" empties the tags but
			// leaves the count label unchanged.
			tagList.clear();
			ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("tagNames");
			if (list != null) {
				tagList.addAll(list);
				tv_tag_num.setText("" + tagList.size());
				String tagData = "";
				for (int i = 0; i < tagList.size(); i++) {
					String tag = tagList.get(i);
					// Each tag gets a leading space and all but the last a trailing comma, for
					// example ["a","b"] gives " a, b".
					if (i == (tagList.size() - 1)) {
						tagData += " " + tag;
					} else {
						tagData += " " + tag + ",";

					}
				}
				my_tags.setText(tagData);
			}
		} else if (requestCode == 1001 && data != null) {
			mBookId = data.getStringExtra("bookId");
			NoteBookInfo notebook = NotebookManager.getNoteBookInfo(mBookId);
			if (notebook != null && notebook.bookname != null){
				my_notebook_name.setText(notebook.bookname);
			}
		} else {
			if (editorManager != null) {
				// When editorManager reports the result as handled, the method returns and
				// super.onActivityResult is not called.
				if (editorManager.onActivityResult(requestCode, resultCode, data)) {
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back steps through the layers in order: hide the bottom layout when it shows without the
		// keyboard, then close the details panel, then the template panel, and only then leave.
		// The method returns false for the back key in every branch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
				editorManager.layoutManager.hideAllLayout();
			} else if (layoutOtherDetails.getIsOpenChangeLayout()) {
				layoutOtherDetails.showChangeLayout(false);
			} else if (layoutEditTemplate.getIsOpenChangeLayout()){
				layoutEditTemplate.showChangeLayout(false);
			} else {
				// An INVISIBLE save button means the screen closes at once after resetting the
				// flags; in any other state the exit dialog asks whether to save.
				if (tv_note_save.getVisibility() == View.INVISIBLE) {
					closeTask();
					finish();
				} else {
					showExitDialog();
				}
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	public void showExitDialog() {
		materialDialog = new MaterialDialog.Builder(this)
				.content(getResources().getString(R.string.exit_is_save))
				.positiveText(getResources().getString(R.string.save))
				.negativeText(getResources().getString(R.string.no_save))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(final MaterialDialog materialDialog, DialogAction dialogAction) {
						dismissExitDialog();
						showSaveDialog();
						closeTask();
						// Save only requests the editor's HTML; the saving dialog stays up and the
						// activity is not finished here.
						editorManager.getHtmlForEditor();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(final MaterialDialog materialDialog, DialogAction dialogAction) {
						// Not saving releases the draft of the current note, if any, and then
						// closes the screen.
						deleteData();
						dismissExitDialog();
						WebEditorActivity.this.finish();
					}
				}).show();
	}

	public void deleteData(){
		// currentDataInfo is a static field of the controller base class, so this acts on whatever
		// note the active controller last set there.
		if (null != WebEditorBaseController.currentDataInfo) {
			DraftManager.releaseDraftNote(WebEditorBaseController.currentDataInfo);
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		CommUtils.checkHtmlTagContent();
		// Returning to the screen always closes the template panel if it was left open.
		if (layoutEditTemplate.getIsOpenChangeLayout()) {
			layoutEditTemplate.showChangeLayout(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the draft as auto-saved before asking for the HTML, so that save is handled as an
		// automatic draft when the screen is hidden.
		isAutoSavedDraft = true;
		editorManager.getHtmlForEditor();
		CommLog.e("webEditor", "界面隐藏，需要保存");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message, so none reach the destroyed
		// activity.
		mainHandler.removeCallbacksAndMessages(null);
		closeTask();
		clearWebview();
		// These LayoutManager flags are static, so they are reset here so that the next editor
		// starts with the bottom layout, keyboard and focus states cleared.
		LayoutManager.bottomIsShow = false;
		LayoutManager.keyBoardIsOpen = false;
		LayoutManager.webIsFocus = false;
		if (null != DownLoadFont.receiver && true == DownLoadFont.receiver.getRegisteFlag()) {
			try{
				unregisterReceiver(DownLoadFont.receiver);
			}catch (IllegalArgumentException e){
				DownLoadFont.receiver.setRegisteFlag(false);
				e.printStackTrace();
				return;
			}
			CommLog.e("注销了DownLoadFont");
		}
		dismissLoadPluginDialog();
		unRegisterReceiver();
		dismissExitDialog();
		dismissSaveDialog();
	}

	private void dismissExitDialog() {
		if (materialDialog != null && materialDialog.isShowing()) {
			materialDialog.dismiss();
		}
	}

	public void closeTask() {
		// Puts all three shared static flags back to their starting values: both auto-save flags
		// true and the draft flag false.
		isAutoSaved = true;
		isCanAutoSave = true;
		isAutoSavedDraft = false;
	}


	private void clearWebview() {
		try {
			// Child views are removed before the web view is destroyed; any exception from either
			// call is swallowed.
			dwv_diary_view.removeAllViews();
			dwv_diary_view.destroy();
		} catch (Exception e) {

		}
	}
}
