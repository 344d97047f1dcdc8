/*
 * Lets the user write a feedback entry in a web-based rich editor and stores it through
 * FeedbackManager. onViewCreated binds the views and exposes InJavaScriptLocalObj to the page as
 * getHtml. It also adds an optional app-specific controller and builds the EditorManager, then
 * starts voice support at once or after the voice plugin broadcast arrives. Pressing save calls
 * editorManager.getHtml(). HTML handed to showSource is checked by checkHtml, may wait for a
 * contact entered in a dialog, and then reaches saveFeedback through the GET_HTML_FINSH message.
 * Results come back as SUBMIT_SUCCESS or SUBMIT_FAILED messages in processMainHandleMessage, which
 * swap the progress dialog for a thank-you dialog or simply close it.
 */
package com.weldario.app.unit.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.FeedBackAddActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.controller.FeedBackAddFragmentController;
import com.weldario.app.unit.view.MyDialog;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.manager.EditorManager;
import com.weldario.webeditor.toolbar.HorizontalYJToolbar;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FeedBackAddFragment extends BaseFragment implements View.OnClickListener {
    //提交成功
    private static final int SUBMIT_SUCCESS = 89;
    //提交失败(提交的内容不合法)
    private static final int SUBMIT_FAILED = 88;
    //提交联系方式，提交反馈内容
    private static final int GET_HTML_FINSH = 10012;

    /**
     * Cast in onCreate, so the fragment must be hosted by FeedBackAddActivity; every dialog,
     * receiver and string lookup in this class goes through it.
     */
    private FeedBackAddActivity activity;

    //页面布局
    private ImageView iv_back;
    private TextView tv_save;
    private LinearLayout view_bottom;//工具栏
    private LinearLayout toolbar_container;//工具栏
    private HorizontalYJToolbar yj_web_toolbar;
    public EditorManager editorManager;

    public DiaryWriteViewer dwv_diary_view;

    /**
     * Shared by the loading dialog and the thank-you dialog; dismissLoadingDialog clears it so the
     * next dialog can take the slot.
     */
    private MaterialDialog mDialog;

    private ProgressDialog mTaskDialog;

    /**
     * Created once and refilled on each save: checkHtml sets its description, and saveFeedback
     * sets its font, content and file list.
     */
    private NoteDataInfo dataInfo = new NoteDataInfo();
    /**
     * Set from the contact dialog and appended to the content in saveFeedback only when non-empty;
     * it stays null for users who never see the dialog.
     */
    private String contact;

    /**
     * Read only in initEditorManager, so it must be set before onViewCreated runs to affect the
     * editor.
     */
    public boolean isOnlySaveRecord;//是否只允许录音笔记 还是既可录音、又可写、又可拍照等
    //接收 声音插件加载完毕
    private PluginReceiver receiver;
    /**
     * Guards unRegisterReceiver so that a second call, or a call when nothing was registered, does
     * nothing.
     */
    private boolean isReceiverRegisted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (FeedBackAddActivity) getActivity();
    }

    @Override
    public void onSelected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_feed_back_add, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        view_bottom = (LinearLayout) view.findViewById(R.id.view_bottom);
        toolbar_container = (LinearLayout) view.findViewById(R.id.toolbar_container);
        dwv_diary_view = (DiaryWriteViewer) view.findViewById(R.id.dwv_diary_view);
        yj_web_toolbar = (HorizontalYJToolbar) view.findViewById(R.id.yj_web_toolbar);
        //加载js交互类
        dwv_diary_view.addJavascriptInterface(new InJavaScriptLocalObj(), "getHtml");
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        baseController = new FeedBackAddFragmentController(this);
        String packageName = activity.getPackageName();
        if (!packageName.equals("")) {
            //加载对应的app的Controller
            try {
                // Builds a class name from the host package, e.g. package a.b gives
                // a.b.controller.FeedBackAddFragmentController, and creates it through a public
                // constructor taking this fragment. If the class or constructor is missing, or
                // construction fails, the exception is printed and only the controller created
                // above is used.
                Class clazz = Class.forName(packageName.concat(".controller.FeedBackAddFragmentController"));
                Constructor constructor = clazz.getConstructor(FeedBackAddFragment.class);
                Object otherController = constructor.newInstance(this);
                otherControllers.add((BaseController) otherController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The editor must exist before the voice branch below, because initVoice does nothing
        // while editorManager is null.
        initEditorManager();


        // While the plugin is still downloading, voice setup is deferred to PluginReceiver and a
        // progress dialog stays up until it fires.
        if (DownLoadPlugin.isDownloading) { //如果插件正在下载中,监听下载完成事件后，在进行语音初化
            registerReceiver();
            showLoadPluginDialog();
        } else {
            initVoice();
        }
    }

    private void initEditorManager() {
        // Wires the toolbar, its container and the bottom view into the editor, passing the
        // record-only flag and the current system theme, then loads the TheClassic template.
        editorManager = new EditorManager.Builder(activity, dwv_diary_view).registerToolbar(yj_web_toolbar)
                .setToolbarContainer(toolbar_container).withBottomView(view_bottom).setOnlySaveRecord(isOnlySaveRecord).setSystemThemeValue(NightModeToggle.getCurrentSystemTheme()).build();
        editorManager.initLoadTemplate("TheClassic");
    }


    private void registerReceiver() {
        receiver = new PluginReceiver();
        // Listens for the voice plugin broadcast action; the flag is set right after registering
        // so unRegisterReceiver knows there is something to remove.
        IntentFilter filter = new IntentFilter("com.weldario.mark.app.VOICE_PLUGIN");
        activity.registerReceiver(receiver, filter);
        isReceiverRegisted = true;
    }

    //解除注册
    public void unRegisterReceiver() {
        if (receiver != null && isReceiverRegisted) {
            activity.unregisterReceiver(receiver);
            isReceiverRegisted = false;
        }
    }

    /**
     * Reacts only when the broadcast carries isLoaded set to true; a false or missing extra leaves
     * the dialog open and the receiver registered.
     */
    private class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLoad = intent.getBooleanExtra("isLoaded", false);
            if (isLoad) {
                // The three steps run on the UI thread because they touch the editor and a dialog;
                // unregistering last means this receiver handles at most one successful load.
                activity.runOnUiThread(new Runnable() {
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

    private void showLoadPluginDialog() {
        mTaskDialog = new ProgressDialog(activity);
        // Back can cancel the dialog but an outside touch cannot; cancelling only hides it and
        // leaves the receiver waiting.
        mTaskDialog.setCancelable(true);
        mTaskDialog.setCanceledOnTouchOutside(false);
        mTaskDialog.setMessage(activity.getString(R.string.feedback_plugin_voice_init));
        mTaskDialog.show();
    }

    private void dismissLoadPluginDialog() {
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    private void initVoice() {
        if (editorManager != null) {
            editorManager.initVoice();
        }
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.iv_back) {
            activity.onBackPressed();
        } else if (clickId == R.id.tv_save) {
            // Starts the save path; nothing is stored here, and the HTML arrives later through
            // showSource.
            editorManager.getHtml();
        }

    }

    /**
     * 保存反馈内容
     *
     * @param html 提交的内容
     */
    private void saveFeedback(String html) {
        //过滤一次utf8拼接过来的unicode
        html = CommUtils.filterUnicodeFromUTF8(html);
        // The progress dialog opens before storing and is closed when SUBMIT_SUCCESS is handled.
        showLoadingDialog();
        if (dataInfo != null) {
            // A null or empty typeface name keeps whatever font name dataInfo already has.
            if (editorManager.getTypeFaceName() != null && !editorManager.getTypeFaceName().isEmpty()) {
                dataInfo.fontName = editorManager.getTypeFaceName();
            }
            dataInfo.dataContent = html;
            // The contact is appended after the editor HTML as a right-floated grey div, prefixed
            // by the feedback_contact string, so it is stored inside the content itself.
            if (contact != null && contact.length() > 0) {
                dataInfo.dataContent += "\n" + "<div style='float:right;padding-top:20dp;font-size:10pt;line-height:25pt;color:#98A8AA'>" + "<br/>" + "<br/>" + activity.getString(R.string.feedback_contact) + contact + "</div>";
            }
            //获取所有的图片链接和音频链接
            ArrayList<String> ImgPathLists = CommUtils.getPicSrc(dataInfo.dataContent);
            // Both lists are taken from the full content, so sources inside the contact div would
            // be included too.
            ArrayList<String> voicePathNameList = CommUtils.getAudioSrc(dataInfo.dataContent);
            //先清掉旧的图片
            dataInfo.filelist.clear();
            // One FileInfo is added per extracted source, images first and then audio.
            if (ImgPathLists.size() > 0) {
                for (String aImgPathLists : ImgPathLists) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(aImgPathLists);
                    dataInfo.filelist.add(fileInfo);
                }
            }
            if (voicePathNameList.size() > 0) {

                for (String aVoicePathNameList : voicePathNameList) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(aVoicePathNameList);
                    dataInfo.filelist.add(fileInfo);

                }
            }
            // SUBMIT_SUCCESS is posted as soon as addFeedbackNew returns.
            FeedbackManager.addFeedbackNew(dataInfo);
            sendMainHandlerMessage(SUBMIT_SUCCESS, null);
        }
    }

    /**
     * 弹框填写联系方式，填写有效后提交反馈
     *
     * @param html 提交的内容
     */
    private void showAddPhoneDialog(final String html) {
        // Modal: neither back nor an outside touch closes it, only the two buttons.
        final MyDialog myDialog = new MyDialog(activity);
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.showDialog(R.layout.layout_feedback_dialog, 0, 0);

        TextView no = (TextView) myDialog.findViewById(R.id.on);
        TextView yes = (TextView) myDialog.findViewById(R.id.yes);
        final EditText et_contact = (EditText) myDialog.findViewById(R.id.et_contact);
        final TextView tv_tip = (TextView) myDialog.findViewById(R.id.tv_tip);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling drops the submission; no loading dialog is open yet, since
                // saveFeedback has not run.
                myDialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contact is stored even when the value is rejected, but saveFeedback only runs
                // after an accepted one.
                contact = et_contact.getText().toString().trim();
                if (contact.length() > 0) {
                    // Entries shorter than 8 characters after trimming are rejected. For example,
                    // "1234567" (7) shows the tip and keeps the dialog open, while "12345678"
                    // submits.
                    if (contact.length() < 8) {
                        tv_tip.setVisibility(View.VISIBLE);
                    } else {
                        myDialog.dismiss();
                        sendMainHandlerMessage(GET_HTML_FINSH, html);
                    }
                } else {
                    tv_tip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 效验内容的合法性
     *
     * @param html 需要检验的内容
     * @return true-合法，false-不合法
     */
    private boolean checkHtml(String html) {
        // Only the visible text of the body counts, so markup with no text, such as a lone image,
        // is treated as empty.
        Document document = Jsoup.parse(html);
        Element element = document.body();
        String content = element.text();
        if (content.isEmpty()) {
            ToastUtil.makeText(activity, R.string.feedback_not_null);
            sendMainHandlerMessage(SUBMIT_FAILED, null);
            return false;
        } else if (content.length() < 5) {
            sendMainHandlerMessage(SUBMIT_FAILED, null);
            ToastUtil.makeText(activity, R.string.feedback_write_more);
            return false;
        } else if (dataInfo != null) {
            // The description keeps at most 32 characters plus "...": 40 characters of text give a
            // 35-character description, and 32 or fewer are used as is.
            if (content.length() > 32) {
                dataInfo.dataDescribe = content.substring(0, 32) + "...";
            } else {
                dataInfo.dataDescribe = content;
            }
            return true;
        }
        // Reached only when dataInfo is null; no message is posted in that case.
        return false;
    }

    private void showLoadingDialog() {
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_please_wait)
                .content(R.string.feedback_dialog_dealing_with)
                .progress(true, 0)
                .show();
    }

    private void dismissLoadingDialog() {
        // Nulling the field makes a repeated call do nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case SUBMIT_SUCCESS://成功提交
                // Dismissing must come before openTipDialog reuses mDialog; in the other order the
                // thank-you dialog would be the one closed.
                dismissLoadingDialog();
                openTipDialog();
                break;
            case SUBMIT_FAILED://提交失败
                dismissLoadingDialog();
                break;
            case GET_HTML_FINSH://从网页中获取完html数据，执行保存的工作
                String html = (String) msg.obj;
                // Reached either straight from showSource or from the contact dialog's confirm
                // button.
                saveFeedback(html);
                break;
        }
    }

    /**
     * 提交完成弹框
     */
    private void openTipDialog() {
        // Cannot be cancelled; OK is the only way out, and it finishes the activity.
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_tks)
                .iconRes(R.mipmap.ico_feedback_ok)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .content(getResources().getString(R.string.feedback_submit_ok_dialog))
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.finish();
                    }
                })
                .show();
    }

    private void showUnLoginDialog() {
        // Unlike openTipDialog, it keeps the builder's default cancel behaviour; OK also finishes
        // the activity.
        mDialog = new MaterialDialog.Builder(activity)
                .title(R.string.feedback_dialog_tks)
                .iconRes(R.mipmap.ico_feedback_ok)
                .content(R.string.feedback_dialog_your_opinion)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        activity.finish();
                    }
                })
                .show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor gets the result first; the fragment's default handling runs only when there
        // is no editor or the editor declines the request.
        if (editorManager == null || !editorManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // On failure checkHtml has already shown a toast and posted SUBMIT_FAILED, so nothing
            // more happens here.
            boolean success = checkHtml(html);

            if (success) {
                // When isDidUser() is true, the contact dialog must be completed first; otherwise
                // the HTML goes straight to saveFeedback.
                if (UserManager.getInstance().isDidUser()) {//当是以游客登录时，提交反馈需要留下反馈信息
                    showAddPhoneDialog(html);
                } else {
                    sendMainHandlerMessage(GET_HTML_FINSH, html);
                }
            }
        }

    }

}
