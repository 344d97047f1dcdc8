/*
 * Runs a template-based note editor whose content lives in a WebView page and is read back through
 * its JavaScript `cj_editor` object. onCreate sets the theme, binds views, reads intent extras and
 * starts a ten-second auto-save timer on newer devices. It then waits for any picked images to be
 * merged into a path string before postExecute builds an add or edit controller, an optional
 * reflective extra controller and the EditorThemeManager that the rest of the class relies on.
 * Auto-save, saving when state is stored, and the exit dialog's save all end in a request for the
 * editor's HTML. The static isAutoSaved flag is set before each background save and cleared by
 * closeTask.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.weldario.app.note.controller.WebTemplateEditorAddController;
import com.weldario.app.note.controller.WebTemplateEditorBaseController;
import com.weldario.app.note.controller.WebTemplateEditorEditController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.connection.DataServiceConnection;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.DraftManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.DataService;
import com.weldario.multiphoto.ImageItem;
import com.weldario.multiphoto.crop.CropImageActivity;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.compoment.MyAsyncTask;
import com.weldario.webeditor.manager.EditorThemeManager;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class WebTemplateEditActivity extends BaseActivity {

    public ValueAnimatorHelper layoutEditTemplate;
    public ValueAnimatorHelper layoutOtherDetails;
    public ImageView iv_back_to_last_operate;
    public ImageView iv_go_to_next_operate;
    //更多
    public ImageView iv_other_detail;
    public LinearLayout ll_edit_top;
    public DiaryWriteViewer dwv_template_view;
    public EditorThemeManager editorManager;

    public ArrayList<String> tagList = new ArrayList<String>();
    public ArrayList<String> dataInfoIds;
    public TextView my_notebook_name;
    public TextView my_tags;
    /**
     * Read from the "isNew" extra, defaulting to true; it chooses between the add and edit
     * controllers and is also handed to the editor builder.
     */
    public boolean isNew;
    public boolean isCopy;
    public boolean isOnlySaveRecord;
    /**
     * Starts from the "editorNewAddForNotebookList" extra and is replaced by the bookId returned
     * from the notebook picker (request 1001).
     */
    public String mBookId;
    public String tagName;
    public TextView tv_back;
    public ImageView iv_change_template;
    /**
     * //时间戳
     */
    public long createTime = System.currentTimeMillis();
    /**
     * 如果是后台合成，需要分解收到图片
     */
    public String asynTag = "";
    public TextView tv_tag_num;
    public TextView tv_create_time;
    public RelativeLayout iv_edit_add_tag;

    //可能会用到的对话框
    public TextView info_text_count;
    public TextView details_panel_cancel;
    private LinearLayout view_bottom;
    private LinearLayout toolbar_container;
    private HorizontalYJToolbar yj_web_toolbar;
    public LinearLayout layout_edit_template;
    public LinearLayout ll_edit_notebook;
    public LinearLayout ll_edit_tags;

    public View timeView;
    public TextView tv_calendar_china;
    public LinearLayout ll_picker_time;
    public TextView tv_note_save;
    private MaterialDialog materialDialog;

    //是否保存过，本地草稿
    public static boolean isAutoSaved = false;
    // 图片合成path
    private String imgs = "";
    //传入的主题的名字
    public String mBaseThemeName = "";
    //模板名字
    public String mThemeName = "";
    //草稿ID
    public String mDataId = "";

    /**
     * Posted through the inherited main handler once postExecute has built the controllers and
     * editor manager; processMainHandleMessage passes it to super and does not act on it here.
     */
    public static final int NOTE_EDIT_DATA_INIT_OK = 10021;
    private static final String TAG = "WebTemplateEditActivity";
    private PluginReceiver receiver;
    /**
     * Guards unRegisterReceiver so unregisterReceiver runs only while the receiver is actually
     * registered, since unregistering an unknown receiver throws IllegalArgumentException.
     */
    private boolean isReceiverRegisted = false;
    private ProgressDialog mTaskDialog;

    /**
     * Message code the auto-save TimerTask posts to the main handler every ten seconds.
     */
    private static final int TIME_DOWN = 3;
    public Timer timer;
    public TimerTask task;
    private ProgressDialog mTaskSaveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses the current day or night theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webeditor);
        // Views must be bound before initGetIntentData, which may make iv_change_template visible.
        initView();
        if (getIntent().getBooleanExtra("init", false)) {
            initFromLauncher();
        }
        //手机版本大于4.4需要自动保存草稿
        initTimerTask();
        initGetIntentData();
        // Images chosen in the picker arrive as a serializable list; when present they are
        // processed on a new cached thread pool and postExecute runs only after the resulting path
        // has been stored in imgs, so the editor builder receives it.
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_result_items");
        if (images != null) {
            MyAsyncTask mTask = new MyAsyncTask(this);
            mTask.executeOnExecutor(Executors.newCachedThreadPool(), images);
            mTask.setListener(new MyAsyncTask.PostExecuteListener() {
                @Override
                public void postExecuteExe(String path) {
                    imgs = path;
                    postExecute();
                }
            });
        } else {
            postExecute();
        }
    }


    private void initGetIntentData() {

        // Defaults to true, so an intent without "isNew" opens the add controller.
        isNew = getIntent().getBooleanExtra("isNew", true);

        isCopy = getIntent().getBooleanExtra("isCopy", false);
        mBookId = getIntent().getStringExtra("editorNewAddForNotebookList");
        tagName = getIntent().getStringExtra("tagName");
        createTime = getIntent().getLongExtra("createTime", System.currentTimeMillis());

        mBaseThemeName = getIntent().getStringExtra("baseThemeName");
        mThemeName = getIntent().getStringExtra("themeName");


        dataInfoIds = getIntent().getStringArrayListExtra("dataInfoIds");
        mDataId = getIntent().getStringExtra("dataInfoId");
        // A tag passed in by the caller seeds tagList; a null or empty tag name leaves the list
        // empty.
        if (tagName != null && !tagName.isEmpty()) {
            tagList.add(tagName);
        }
        // The template-change button is shown only when the base theme name equals one of
        // EditorConst.THEME_NAME; a null mBaseThemeName never matches because equals(null) is
        // false.
        for (String s : EditorConst.THEME_NAME) {
            if (s.equals(mBaseThemeName)) {
                iv_change_template.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 定时保存
     */
    private void initTimerTask() {
        // Auto-save is armed only above API 19; on older devices timer and task stay null and
        // closeTask skips cancelling them.
        if (Build.VERSION.SDK_INT > 19) {
            CommLog.e("web", "手机版本大于");
            AsyncTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    timeDown();
                    // Runs on the background thread right after timeDown creates the timer and
                    // task: first run after 10 000 ms, then every 10 000 ms.
                    timer.schedule(task, 10 * 1000, 10 * 1000);
                }
            });
        }
    }


    /**
     * Used only when the intent carries "init" true: prepares plugin resources, starts DataService
     * so it keeps running on its own, then binds to it with a connection built from the current
     * user info.
     */
    private void initFromLauncher() {
        // 初始化PluginResource
        PluginResource pluginResource = PluginResource.getInstance();
        pluginResource.initPluginResource(this);

        // 启动DataService
        Intent intent = new Intent(this, DataService.class);
        startService(intent);
        DataServiceConnection connection = new DataServiceConnection(
                UserManager.getInstance().getUserInfo());
        Intent intent2 = new Intent(this, DataService.class);
        bindService(intent2, connection, BIND_AUTO_CREATE);
        MobclickAgent.onEvent(this, "点击快捷方式新增主题");
    }

    /**
     * Reached exactly once per onCreate, either directly or from the image task's listener. The
     * controller is created first, then the optional extra controller, then the editor manager,
     * which initVoice and onKeyDown need, and only then is the init message posted.
     */
    private void postExecute() {
        if (isNew) {
            baseController = new WebTemplateEditorAddController(this);
        } else {
            baseController = new WebTemplateEditorEditController(this);
        }
        initControllerReflect();
        initEditorManager();
        sendMainHandlerMessage(NOTE_EDIT_DATA_INIT_OK, null);
        setCreateTime();
        // While the voice plugin is still downloading, initialization waits for the plugin
        // broadcast and shows a progress dialog; otherwise the voice feature is set up
        // immediately.
        if (DownLoadPlugin.isDownloading) {
            // 插件正在下载，注册广播接收者，如果下载完成则初始化插件
            registerReceiver();
            // 设置下载插件Dialog
            showLoadPluginDialog();
        } else {
            // 初始化插件
            initVoice();
        }
    }

    /**
     * 新增
     * 编辑
     * 启动controller,redirect,notice
     */
    private void initControllerReflect() {
        // Builds the class name from the application id; for example an id of
        // com.weldario.app.note loads
        // com.weldario.app.note.controller.WebEditorGoneCalendarController. Any failure, such as
        // the class not existing or lacking a constructor taking this activity, is printed and
        // skipped, leaving only the main controller.
        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                Class<?> mClass = Class.forName(packageName + ".controller.WebEditorGoneCalendarController");
                Constructor mConstructor = mClass.getConstructor(WebTemplateEditActivity.class);
                Object mInstance = mConstructor.newInstance(WebTemplateEditActivity.this);
                otherControllers.add((BaseController) mInstance);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // 注册广播接收者
    private void registerReceiver() {
        // Listens for the "com.weldario.mark.app.VOICE_PLUGIN" broadcast that PluginReceiver
        // handles.
        receiver = new PluginReceiver();
        IntentFilter filter = new IntentFilter(
                "com.weldario.mark.app.VOICE_PLUGIN");
        registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    // 关闭广播接收者
    public void unRegisterReceiver() {
        // Repeated calls do nothing after the first, because the flag is cleared; both
        // PluginReceiver and onDestroy call it.
        if (receiver != null && isReceiverRegisted) {
            unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    // 显示下载插件Dialog
    private void showLoadPluginDialog() {
        // Back can cancel the dialog but an outside touch cannot; cancelling only hides it, and
        // the receiver stays registered, so voice still initializes when the broadcast arrives.
        mTaskDialog = new ProgressDialog(this);
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(getResources()
                .getString(R.string.init_voice_plugin));
        mTaskDialog.show();
    }

    // 关闭下载插件Dialog
    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    public void showSaveDialog() {
        // Each call creates a new dialog and overwrites the field, so dismissSaveDialog closes
        // only the most recent one.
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


    // 广播接收器：读取完毕成功与否的Extra数据
    private class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without "isLoaded" true are ignored and the receiver keeps listening.
            boolean isLoad = intent.getBooleanExtra("isLoaded", false);
            if (isLoad) {
                // Voice is initialized before the dialog is closed and the receiver unregistered,
                // so only the first successful broadcast acts.
                WebTemplateEditActivity.this.runOnUiThread(new Runnable() {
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

    private void initVoice() {
        editorManager.initVoice();
    }

    private void timeDown() {
        // The task only posts TIME_DOWN, so the actual save runs on the main thread, where WebView
        // calls must be made.
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                sendMainHandlerMessage(TIME_DOWN, 0);
            }
        };
    }

    /**
     * 绑定控件
     */
    private void initView() {
        view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
        dwv_template_view = (DiaryWriteViewer) findViewById(R.id.dwv_diary_view);
        toolbar_container = (LinearLayout) findViewById(R.id.toolbar_container);
        yj_web_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_web_toolbar);
        tv_note_save = (TextView) findViewById(R.id.tv_note_save);
        ll_edit_top = (LinearLayout) findViewById(R.id.ll_edit_top);
        iv_edit_add_tag = (RelativeLayout) findViewById(R.id.iv_edit_add_tag);
        tv_tag_num = (TextView) findViewById(R.id.tv_tag_num);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        View view_edit_bg = findViewById(R.id.view_edit_bg);
        View view_template_bg = findViewById(R.id.view_template_bg);
        tv_back = (TextView) findViewById(R.id.tv_exit);
        iv_change_template = (ImageView) findViewById(R.id.iv_change_template);
        layout_edit_template = (LinearLayout) findViewById(R.id.layout_edit_template);
        ViewGroup layout_diary_other_details = (ViewGroup) findViewById(R.id.layout_diary_other_details);
        iv_back_to_last_operate = (ImageView) findViewById(R.id.iv_back_to_last_operate);
        iv_go_to_next_operate = (ImageView) findViewById(R.id.iv_go_to_next_operate);
        iv_other_detail = (ImageView) findViewById(R.id.iv_other_detail);
        details_panel_cancel = (TextView) findViewById(R.id.details_panel_cancel);
        info_text_count = (TextView) findViewById(R.id.info_text_count);
        my_notebook_name = (TextView) findViewById(R.id.my_notebook_name);
        my_tags = (TextView) findViewById(R.id.my_tags);
        ll_edit_notebook = (LinearLayout) findViewById(R.id.ll_edit_notebook);
        ll_edit_tags = (LinearLayout) findViewById(R.id.ll_edit_tags);
        // Inflated with no parent and not attached here, so it can later be placed into a dialog
        // or picker.
        timeView = LayoutInflater.from(this).inflate(R.layout.layout_modify_create_time_edit, null);
        tv_calendar_china = (TextView) timeView.findViewById(R.id.tv_calendar_china);
        // Each animated panel is paired with its background view; onResume, onKeyDown and
        // onKeyDown's panel checks rely on these helpers' open state.
        layoutEditTemplate = new ValueAnimatorHelper(layout_edit_template, view_template_bg);
        layoutOtherDetails = new ValueAnimatorHelper(layout_diary_other_details, view_edit_bg);
    }

    //设置创建时间
    private void setCreateTime() {
        // Formats createTime using the pattern in R.string.month_day.
        tv_create_time.setText(CommUtils.formatDate(createTime, getResources().getString(R.string.month_day)));
    }

    //初始化编辑控件
    private void initEditorManager() {
        // Must run after imgs and isNew hold their final values. The builder receives them at
        // build time, so reassigning these fields afterwards does not change what was passed.
        editorManager = new EditorThemeManager.Builder(this, dwv_template_view)
                .registerToolbar(yj_web_toolbar)
                .setToolbarContainer(toolbar_container)
                .withBottomView(view_bottom)
                .isNew(isNew)
                .setImagePathString(imgs)
                .withTemplateChangeButton(iv_change_template)
                .setNoteSave(tv_note_save)
                .setOnlySaveRecord(isOnlySaveRecord)
                .setSystemThemeValue(NightModeToggle.getCurrentSystemTheme())
                .setCreatTime(createTime)
                .build();
    }


    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // On TIME_DOWN the flag is set before asking the page for its HTML with the 'asyn'
        // argument, so the flag is already true when that request is made.
        switch (msg.what) {
            case TIME_DOWN:
                CommLog.e("web", "自动保存");
                isAutoSaved = true;
                dwv_template_view.loadUrl("javascript:cj_editor.getHTML('asyn')");
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002：编辑标签返回
        if (requestCode == 1002
                && data != null) {
            // The old tags are cleared before the returned list is read.
            tagList.clear();
            //tagNames
            ArrayList<String> tagResult = (ArrayList<String>) data.getSerializableExtra("tagNames");
            if (tagResult != null) {
                tagList.addAll(tagResult);
                tv_tag_num.setText(tagList.size() + "");
                String tagData = "";
                // Builds a display string with a space before each tag and a comma after every tag
                // but the last; for example ["a","b"] becomes " a, b".
                for (int i = 0; i < tagList.size(); i++) {
                    String tag = tagList.get(i);
                    if (i == (tagList.size() - 1)) {
                        tagData = tagData + " " + tag;
                    } else {
                        tagData = tagData + " " + tag + ",";
                    }
                }
                my_tags.setText(tagData);
            }
        // 1001：选择笔记本返回
        } else if (requestCode == 1001
                && data != null) {
            mBookId = data.getStringExtra("bookId");
            // The label changes only when the lookup returns a notebook with a non-null name;
            // mBookId is updated regardless.
            NoteBookInfo noteBook = NotebookManager.getNoteBookInfo(mBookId);
            if (noteBook != null && noteBook.bookname != null) {
                my_notebook_name.setText(noteBook.bookname);
            }
        } else if (editorManager != null && editorManager.onActivityResult(requestCode, resultCode, data)) {
            //相应图片放大的requestCode
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared crop flag each time the editor comes back to the foreground, and
        // closes the template panel if it was left open.
        CropImageActivity.crop_need_back = false;
        CommUtils.checkHtmlTagContent();
        if (layoutEditTemplate.getIsOpenChangeLayout()) {
            layoutEditTemplate.showChangeLayout(false);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //系统切后台自动保存
        isAutoSaved = true;
        dwv_template_view.loadUrl("javascript:cj_editor.getHTML('asyn')");
        CommLog.e("webEditor", "主题界面隐藏，需要保存");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: hide the editor's bottom panels when the keyboard is
        // closed and they are shown, else close the details panel, else close the template panel,
        // else exit. For back the method returns false; other keys go to super.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!LayoutManager.keyBoardIsOpen && LayoutManager.bottomIsShow) {
                editorManager.layoutManager.hideAllLayout();
            } else if (layoutOtherDetails.getIsOpenChangeLayout()) {
                layoutOtherDetails.showChangeLayout(false);
            } else if (layoutEditTemplate.getIsOpenChangeLayout()) {
                layoutEditTemplate.showChangeLayout(false);
            } else {
                // When the save button is invisible the timer is stopped and the activity finishes
                // without a prompt; otherwise the user is asked whether to save.
                if (tv_note_save.getVisibility() == View.INVISIBLE) {
                    closeTask();
                    finish();
                } else {
                    showExitDialog();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 内容是否保存的提示Dialog
     */
    public void showExitDialog() {
        // Save closes this dialog, shows the saving progress, stops auto-save and asks the editor
        // manager for the HTML without finishing the activity. Don't save releases the current
        // draft and finishes.
        materialDialog = new MaterialDialog.Builder(this)
                .content(getResources().getString(R.string.exit_is_save))
                .positiveText(getResources().getString(R.string.save))
                .negativeText(getResources().getString(R.string.no_save))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismissExitDialog();
                        showSaveDialog();
                        closeTask();
                        editorManager.getHtmlForEditor();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteData();
                        dismissExitDialog();
                        finish();
                    }
                })
                .show();
    }

    public void deleteData() {
        // currentJsonInfo is static on the base controller; when it is null there is no draft to
        // release.
        if (WebTemplateEditorBaseController.currentJsonInfo != null) {
            DraftManager.releaseDraftNote(WebTemplateEditorBaseController.currentJsonInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including a pending TIME_DOWN, so none reach the destroyed
        // WebView.
        mainHandler.removeCallbacksAndMessages(null);
        CropImageActivity.crop_need_back = false;
        LayoutManager.mConfig = null;
        closeTask();
        //动态插件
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
       dismissSaveDialog();
    }

    private void dismissExitDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    /**
     * Cancelling a Timer is permanent, so after this runs auto-save stays off for the rest of this
     * activity instance.
     */
    public void closeTask() {
        //用户保存的判断时机，关闭定时器
        isAutoSaved = false;
        if (task != null && timer != null) {
            task.cancel();
            timer.cancel();
        }
    }
}
