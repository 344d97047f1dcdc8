/*
 * Drives the template note editor: it wires the editor's buttons, the creation-time picker dialog
 * and two JavaScript bridges into the WebView. The save path starts when the save button asks the
 * editor for its content. A string delivered to the getHtmlJson bridge is handled on a background
 * task. That task fills the shared static currentJsonInfo with theme, style, title, description,
 * attachment files, notebook, watermark, time and tags, then hands off to the subclass's
 * submitInfo2NoteManager. Subclasses must fill currentJsonInfo in setCurrentDataInfo before any
 * save, because saveNote returns without saving while it is null.
 */
package com.weldario.app.note.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.utils.EditorUtils;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebTemplateEditorBaseController extends BaseController {
    /**
     * Set in initView by casting the hosting activity, so this controller only works inside a
     * WebTemplateEditActivity.
     */
    public WebTemplateEditActivity mActivity;
    private LinearLayout ll_picker_time;
    private ImageView iv_pick_exit;
    private TextView tv_date;
    private TextView tv_week;
    private TextView tv_time;
    private ImageView iv_save_create_time;
    private DatePickerView pvDate;
    private DatePickerView pvTime;
    private TextView tv_pick_date,tv_pick_time;
    private TextView tv_select;

    /**
     * One Calendar reused by getcurrentChinaDate for every lunar-date conversion instead of
     * creating one per call.
     */
    private Calendar calCalendar;
    /**
     * Created lazily on the first showChangeTimeDialog call and reused afterwards, together with
     * the views found in mActivity.timeView at that moment.
     */
    private AlertDialog dialog;
    /**
     * Static and public, so it is shared by every controller instance and by other code. saveNote
     * and the parsing helpers write into it, and all of them assume it is non-null.
     */
    public static JsonDataInfo currentJsonInfo;
    /**
     * Last time chosen in the pickers; the date and time tabs rebuild their picker from it. It is
     * only updated by picker selections, so until the user picks something it holds the time this
     * controller was constructed.
     */
    private long useForSelectTempTime=System.currentTimeMillis();

    public WebTemplateEditorBaseController(BaseActivity act) {
        super(act);
    }

    /**
     * The bridge names registered here are the global object names the page's JavaScript calls;
     * renaming either breaks the page's calls into Java.
     */
    @Override
    protected void initView() {
        mActivity = (WebTemplateEditActivity) currAct;
        calCalendar = Calendar.getInstance();
        mActivity.dwv_template_view.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
        mActivity.dwv_template_view.addJavascriptInterface(new EditTime(), "EditTime");
        initData();
    }

    @Override
    protected void initEventListener() {
        mActivity.tv_note_save.setOnClickListener(this);
        mActivity.ll_edit_notebook.setOnClickListener(this);
        mActivity.ll_edit_tags.setOnClickListener(this);
        mActivity.tv_create_time.setOnClickListener(this);
        mActivity.tv_back.setOnClickListener(this);
        mActivity.iv_back_to_last_operate.setOnClickListener(this);
        mActivity.iv_go_to_next_operate.setOnClickListener(this);
        mActivity.iv_other_detail.setOnClickListener(this);
        mActivity.details_panel_cancel.setOnClickListener(this);
        mActivity.iv_change_template.setOnClickListener(this);
    }

    /**
     * A new picker is built on every call, so it always starts from the given time rather than
     * keeping its earlier wheel positions.
     */
    private void initDatePicker(long time) {
        pvDate = new DatePickerView(mActivity, WheelDate.Type.YEAR_MONTH_DAY, ll_picker_time);
        pvDate.setTime(CommUtils.longToDate(time,mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvDate.setCyclic(true);
        pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_date.setText(CommUtils.DateToString(date,mActivity.getResources()
                        .getString(R.string.year_month_day2)));
                String time=tv_date.getText()+" "+tv_time.getText().toString();
                long createTimeL= CommUtils.stringToTime(time,
                        mActivity.getResources().getString(R.string.year_month_day_h_m_s));
                String week = CommUtils.getWeekOfDate(createTimeL);
                tv_week.setText(" " + week + " ");
                mActivity.tv_calendar_china.setText(getcurrentChinaDate(createTimeL));
                saveTempTime();
            }
        });
    }


    /**
     * Reads the two labels back, so it must run after the label that changed has been updated, as
     * both picker listeners do.
     */
    private void saveTempTime(){
        String time=tv_date.getText()+" "+tv_time.getText().toString();
        useForSelectTempTime= CommUtils.stringToTime(time,
                mActivity.getResources().getString(R.string.year_month_day_h_m_s));
    }

    /**
     * Same as the date picker but with hour and minute wheels; the seconds shown come from the
     * HH:mm:ss format of the picked Date.
     */
    private void initTimePicker(long time) {
        pvTime = new DatePickerView(mActivity, WheelDate.Type.HOURS_MINS, ll_picker_time);
        pvTime.setTime(CommUtils.longToDate(time,mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvTime.setCyclic(true);
        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_time.setText(CommUtils.DateToString(date, "HH:mm:ss"));
                saveTempTime();
            }
        });
    }

    /**
     * Empty hook run when message 10021 arrives in processMainHandleMessage; subclasses override
     * it to refresh their views.
     */
    protected void setDataToView() {
    }

    @Override
    protected void initData() {
        setCurrentDataInfo();
    }

    public abstract void setCurrentDataInfo();

    /**
     * One listener for the editor toolbar and for the time-dialog controls, dispatched by view id;
     * the dialog controls only receive this listener once showChangeTimeDialog has run.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_note_save) {
            // Shows the saving dialog before requesting the content; the getHtmlJson bridge
            // dismisses it again when it receives null.
            mActivity.showSaveDialog();
            mActivity.closeTask();
            mActivity.editorManager.getHtmlForEditor();
        } else if (id == R.id.ll_edit_notebook) {
            // Closes the details panel first if it is open, so it is not left showing over the
            // started screen.
            if(mActivity.layoutOtherDetails.getIsOpenChangeLayout()) {
                mActivity.layoutOtherDetails.showChangeLayout(false);
            }
            Intent intentBook = new Intent(mActivity, InfoAddNoteBookActivity.class);
            intentBook.putExtra("isEdit", true);
            intentBook.putExtra("bookId", mActivity.mBookId);
            // The current notebook id is passed with isEdit so the picker opens in edit mode,
            // under request code 1001.
            mActivity.startActivityForResult(intentBook, 1001);
        } else if (id == R.id.ll_edit_tags) {
            if(mActivity.layoutOtherDetails.getIsOpenChangeLayout()){
                mActivity.layoutOtherDetails.showChangeLayout(false);
            }
            Intent intent = new Intent(mActivity, InfoAddTagActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("tags", mActivity.tagList);
            // The current tag list travels in the intent, under request code 1002.
            mActivity.startActivityForResult(intent, 1002);
        } else if (id == R.id.tv_create_time) {//修改时间
            // The keyboard is hidden first so it does not cover the time dialog.
            if(LayoutManager.keyBoardIsOpen){
                EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
            }
            showChangeTimeDialog(false,mActivity.createTime);
        } else if (id == R.id.tv_pick_date) {
            // Switching to the date tab rebuilds the date picker from the last selection and
            // highlights the left tab while clearing the right one.
            initDatePicker(useForSelectTempTime);
            tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_pick_date.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_left_click));
            tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
            tv_pick_time.setBackground(null);
        } else if (id == R.id.tv_pick_time) {
            // Mirror of the date tab: rebuilds the picker with hour and minute wheels and
            // highlights the right tab.
            initTimePicker(useForSelectTempTime);
            tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_pick_time.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_right_click));
            tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
            tv_pick_date.setBackground(null);
        } else if (id == R.id.iv_save_create_time) {//确定时间
            // The chosen time is parsed back from the two labels, not kept as a number, so the
            // label texts are the single source of the saved value.
            String time=tv_date.getText()+" "+tv_time.getText().toString();
            CommLog.e("webBaseController","time:"+time);
            long currentTime= CommUtils.stringToTime(time,
                    mActivity.getResources().getString(R.string.year_month_day_h_m_s));
            // asynTag holds the argument the page passed to editTime. Only the value "asyn" skips
            // updating the note's createTime and its header label. An empty string and null both
            // take the full update path. Example: a page call editTime("asyn", t) followed by
            // confirm only pushes the time into the editor, while editTime("", t) also changes
            // createTime.
            if(mActivity.asynTag!=null&&mActivity.asynTag.isEmpty()) {
                mActivity.createTime =currentTime;
                mActivity.tv_create_time.setText(CommUtils.formatDate(mActivity.createTime,mActivity.getResources().getString(R.string.month_day)));
                mActivity.editorManager.setTime(currentTime);
            }else if(!"asyn".equals(mActivity.asynTag)){
                mActivity.createTime = currentTime;
                mActivity.tv_create_time.setText(CommUtils.formatDate(mActivity.createTime,mActivity.getResources().getString(R.string.month_day)));
                mActivity.editorManager.setTime(currentTime);
            }else {
                mActivity.editorManager.setTime(currentTime);
            }
            // Reset after each confirm, so the toolbar button, which never sets asynTag, later
            // takes the full update path.
            mActivity.asynTag="";
            dissmissDialog();
        } else if (id == R.id.iv_pick_exit) {
            dissmissDialog();
        } else if (id == R.id.tv_exit) {
            mActivity.showExitDialog();
        } else if (id == R.id.iv_back_to_last_operate) {
            mActivity.editorManager.htmlManager.backToLastOperate();
        } else if (id == R.id.iv_go_to_next_operate) {
            mActivity.editorManager.htmlManager.goToNextOperate();
        } else if (id == R.id.layout_diary_other_details) {
            // 不做处理
        } else if (id == R.id.iv_other_detail) {
            if(LayoutManager.keyBoardIsOpen){
                EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
            }
            // Refreshes the counter shown in info_text_count before the details panel opens.
            setDetails();
            mActivity.layoutOtherDetails.showChangeLayout(true);
        } else if (id == R.id.details_panel_cancel) {
            mActivity.layoutOtherDetails.showChangeLayout(false);
        } else if (id == R.id.iv_change_template) {
            mActivity.layoutEditTemplate.showChangeLayout(true);
        }
    }

    /**
     * 修改时间dialog
     */
    private void showChangeTimeDialog(boolean isJs,long date) {
        // Views are looked up only once; every later call reuses them and just changes their
        // visibility and text.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mActivity).create();
            ll_picker_time = (LinearLayout) mActivity.timeView.findViewById(R.id.ll_picker_time);
            iv_pick_exit = (ImageView) mActivity.timeView.findViewById(R.id.iv_pick_exit);
            tv_date = (TextView) mActivity.timeView.findViewById(R.id.tv_date);
            tv_week = (TextView) mActivity.timeView.findViewById(R.id.tv_week);
            tv_time = (TextView) mActivity.timeView.findViewById(R.id.tv_time);
            iv_save_create_time = (ImageView) mActivity.timeView.findViewById(R.id.iv_save_create_time);
            tv_pick_date= (TextView) mActivity.timeView.findViewById(R.id.tv_pick_date);
            tv_pick_time= (TextView) mActivity.timeView.findViewById(R.id.tv_pick_time);
            tv_select= (TextView) mActivity.timeView.findViewById(R.id.tv_select);
            dialog.setView(mActivity.timeView);
        }
        // Page-opened dialogs (isJs) show the tv_select view in place of the date and time tabs,
        // so the user stays on the date picker built below.
        if(isJs){
            tv_select.setVisibility(View.VISIBLE);
            tv_pick_date.setVisibility(View.GONE);
            tv_pick_time.setVisibility(View.GONE);
        }else{
            tv_select.setVisibility(View.GONE);
            tv_pick_date.setVisibility(View.VISIBLE);
            tv_pick_time.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every show; this is harmless because each call replaces the
        // previous listener.
        iv_pick_exit.setOnClickListener(this);
        iv_save_create_time.setOnClickListener(this);
        tv_pick_date.setOnClickListener(this);
        tv_pick_time.setOnClickListener(this);
        // The dialog always opens on the date picker, even if the time tab was active last time.
        initDatePicker(date);
        tv_date.setText(CommUtils.formatDate(date,mActivity.getResources().getString(R.string.year_month_day2)));
        tv_time.setText(CommUtils.formatDate(date,"HH:mm:ss"));
        String week =CommUtils.getWeekOfDate(date);
        tv_week.setText(" " + week + " ");
        mActivity.tv_calendar_china.setText(getcurrentChinaDate(date));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 返回当前农历时间
     */
    private String getcurrentChinaDate(long time) {
        // Converts the millisecond time through the shared Calendar, then formats the lunar year
        // and month/day into the chinese_some_year_some_month string resource.
        calCalendar.setTime(new Date(time));
        String year = CalendarUtil.getCurrentChinaYear(calCalendar);
        String monthDay = CalendarUtil.getChinaMonthDay(calCalendar);
        CommUtils.getChinaYear(year);
        return mActivity.getResources().getString(R.string.chinese_some_year_some_month,
                CommUtils.getChinaYear(year),monthDay);
    }


    /**
     * 关闭时间选择对话框
     */
    private void dissmissDialog() {
        // Checks isShowing so confirm and exit can call this whether or not the dialog is still
        // up.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    @Override
    public void processMainHandleMessage(Message msg) {
        // The superclass handles the message first; only what 10021 is handled here.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 10021:
                setDataToView();
                break;
            default:
                break;
        }
    }

    /**
     * Exposed to the page as getHtmlJson. The save runs on a task from AsyncTaskUtils so parsing
     * and saving stay off the bridge thread.
     */
    class GetHtmlJson {
        @JavascriptInterface
        public void getHtmlJson(final String html) {
            // A null string means there is nothing to save, so the failure toast is shown and the
            // saving dialog is closed here; no save task is started.
            if (html == null) {
                CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));
                mActivity.dismissSaveDialog();
                return;
            } else {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveNote(html);
                    }
                });
            }
        }
    }

    private void saveNote(String html) {
        // Both early returns only report the problem through MobclickAgent; they do not close the
        // saving dialog or tell the user.
        if (currentJsonInfo == null) {
            MobclickAgent.reportError(CommUtils.getContext(),"主题保存的currentJsonInfo对象为空了");
            return;
        }
        if (html == null) {
            MobclickAgent.reportError(CommUtils.getContext(),"主题保存的html为空了");
            return;
        }

        // The theme and template names must be stored before paserJson runs, because relative
        // "images" paths are resolved under THEME_PATH using these two fields.
        if (mActivity.editorManager.mBaseThemeName != null) {
            currentJsonInfo.ntype = mActivity.editorManager.mBaseThemeName;
        }
        if (mActivity.editorManager.mThemeName != null) {
            currentJsonInfo.templateName = mActivity.editorManager.mThemeName;
        }
        // An empty style string from the editor leaves the previous contentStyle in place.
        if (!mActivity.editorManager.getSizeAndColorStyle().isEmpty()) {//r如果单词没有修改,就不取式样
            currentJsonInfo.contentStyle = mActivity.editorManager.getSizeAndColorStyle();
        }
        // dataContent is set before parsing because getJsonValue rewrites relative image paths
        // inside it.
        currentJsonInfo.dataContent = html;
        paserJson(html);

        if (!TextUtils.isEmpty(mActivity.editorManager.getTypeFaceName())) {
            currentJsonInfo.fontName = mActivity.editorManager.getTypeFaceName();
        }
        // The notebook falls back to the main notebook, and to a fixed id when no main notebook
        // exists.
        if (mActivity.mBookId != null && mActivity.mBookId.length() > 0) {
            currentJsonInfo.notebookId = mActivity.mBookId;
        } else {
            NoteBookInfo mainNoteBookInfo = NotebookManager.getMainNoteBook();
            if (mainNoteBookInfo == null) {
                currentJsonInfo.notebookId = "1010_1470585600000";
            } else {
                currentJsonInfo.notebookId = mainNoteBookInfo.bookId;
            }
        }
        SettingManager settingManager = SettingManager.getInstance("");
        // Watermark text and style are copied only when the status setting equals "1"; otherwise
        // the fields keep whatever currentJsonInfo already held.
        if ("1".equals(settingManager.getWaterMarkStatus())) {
            currentJsonInfo.waterMarkText = settingManager.getWaterMarkText();
            currentJsonInfo.waterMarkStyle = settingManager.getWaterMarkStyle();
        }
        // createTime is taken from the activity, which the time dialog's confirm updates unless
        // the page passed "asyn".
        currentJsonInfo.createTime = mActivity.createTime;//commen模板时间
        currentJsonInfo.dataTags = mActivity.tagList;
        //标记首页等需要重新加载数据
        YinjiApplication.should_load_note_again = true;
        YinjiApplication.should_load_story_again = true;
        YinjiApplication.should_load_short_cut_again = true;
        submitInfo2NoteManager();
    }


    /**
     * 提取文档中的图片和音频
     */
    private void paserJson(String json) {
        // 恢复初始化
        currentJsonInfo.filelist.clear();
        // The content must be a JSON object. yinji_describe and yinji_title become description and
        // title. Every other value that is itself an object is inspected for attachments. Any
        // parse error, including a missing key in one element, stops the loop and shows the
        // save-failure toast. Files gathered so far stay in filelist.
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                // 获得key
                String key = it.next().toString();
                if ("yinji_describe".equals(key)) {
                    currentJsonInfo.dataDescribe = jsonObject.getString("yinji_describe");
                } else if ("yinji_title".equals(key)) {
                    currentJsonInfo.dataTitle = jsonObject.getString("yinji_title");
                } else {
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONObject) {
                        getJsonValue((JSONObject) value);
                    }
                }
            }
        } catch (Exception e) {
            CommUtils.showToast(mActivity.getResources().getString(R.string.save_failure));
        }
    }

    /**
     * Both the "type" and "attachment" keys are required; getString and getBoolean throw when a
     * key is absent and the exception ends paserJson's loop. Elements whose attachment is false
     * are skipped entirely.
     */
    private void getJsonValue(JSONObject jsonObjectValue) throws JSONException {
        String type = jsonObjectValue.getString("type");
        Boolean attachment = jsonObjectValue.getBoolean("attachment");
        if (attachment) {
            if ("image".equals(type)) {// 图片
                Object obj = jsonObjectValue.get("value");
                String path = obj.toString();
                if (path.startsWith("file://")) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path.replace("file://", ""));
                    currentJsonInfo.filelist.add(fileInfo);
                } else if (path.startsWith("images")) {
                    // Relative theme images are resolved under the theme folder. Example:
                    // "images/bg.png" with ntype "x" and templateName "y" becomes
                    // THEME_PATH/x/y/images/bg.png.
                    String imgPath = ResourceManager.THEME_PATH + File.separator
                            + currentJsonInfo.ntype + File.separator
                            + currentJsonInfo.templateName + File.separator + path;

                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(imgPath);
                    // A file whose name starts with pic_loading is a placeholder image, so it is
                    // neither added nor rewritten in the content.
                    if (fileInfo.filename.startsWith("pic_loading")) {
                        // 加载第三方的图片，这里只是一张占位图
                    } else {
                        currentJsonInfo.dataContent = currentJsonInfo.dataContent.replace(path, "file://" + imgPath);
                        currentJsonInfo.filelist.add(fileInfo);
                    }
                }
            } else if ("text".equals(type)) {// 文本
                Object obj = jsonObjectValue.get("value");
                // Array values are only logged; strings and nested objects are scanned as text for
                // embedded image and audio sources.
                if (obj instanceof JSONArray) {
                    CommLog.e("JSONArray", "JSONArray");
                } else if (obj instanceof String) {
                    CommLog.e("JSONArray", "String");
                    pasreTextOldImage(obj.toString());
                } else if (obj instanceof JSONObject) {
                    CommLog.e("JSONArray", "JSONObject");
                    pasreTextOldImage(obj.toString());
                }
            }
        }
    }

    private void pasreTextOldImage(String fullContent) {
        // Image and audio sources are extracted from the text by CommUtils. Each path is added
        // once, using isHasPath against what filelist already holds.
        ArrayList<String> ImgPathLists = CommUtils.getPicSrc(fullContent);
        ArrayList<String> voicePathNameList = CommUtils
                .getAudioSrc(fullContent);
        if (ImgPathLists.size() > 0) {
            for (String path : ImgPathLists) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile(path);
                if (!isHasPath(path)) {
                    currentJsonInfo.filelist.add(fileInfo);
                }

            }
        }
        if (voicePathNameList.size() > 0) {
            for (String path : voicePathNameList) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile(path);
                if (!isHasPath(path)) {
                    currentJsonInfo.filelist.add(fileInfo);
                }
            }
        }
    }

    /**
     * Matching is by substring: a path counts as present when it contains an existing entry's path
     * filename. Example: with an entry whose getPathFilename is "a.jpg", a later "/x/a.jpg" is
     * skipped. An empty filelist always returns false.
     */
    private boolean isHasPath(String path) {
        if (currentJsonInfo.filelist != null
                && currentJsonInfo.filelist.size() > 0) {
            for (FileInfo fileInfo : currentJsonInfo.filelist) {
                if (path.contains(fileInfo.getPathFilename())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 解析string类型文本里面的json 解析json中图片
     */
    private void pasreTextImage(JSONObject jsonObject) throws JSONException {
        // Each value of the object must itself be JSON object text; the src of each inner object
        // is added to filelist with no duplicate check. A value that is not JSON throws
        // JSONException to the caller.
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            String value = jsonObject.getString(key);
            JSONObject object = new JSONObject(value);
            Iterator<?> it2 = object.keys();
            while (it2.hasNext()) {
                String key2 = it2.next().toString();
                if (key2.equals("src")) {
                    String path = object.getString("src");
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path);
                    currentJsonInfo.filelist.add(fileInfo);
                }
            }
        }
    }

    /**
     * Called on the background save task after currentJsonInfo is complete; subclasses persist the
     * note here.
     */
    public abstract void submitInfo2NoteManager();

    protected void goToNoteView(final String id) {
        // deleteData runs before the viewer opens and this editor finishes.
        mActivity.deleteData();

        ArrayList<String> ids = new ArrayList<String>();
        Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
        ids.add(id);
        // The viewer gets the activity's dataInfoIds when that list is non-empty, otherwise a
        // one-item list with the saved id. dataId always names the saved note.
        if (mActivity.dataInfoIds != null && mActivity.dataInfoIds.size() > 0) {
            ids.clear();
            ids.addAll(mActivity.dataInfoIds);
        }
        intent.putExtra("dataId", id);
        intent.putExtra("isNew", mActivity.isNew);
        intent.putStringArrayListExtra("dataIds", ids);
        mActivity.startActivity(intent);
        // Finishing tempActivity as well removes that screen from the back stack, so back from the
        // viewer does not return to it.
        if (YinjiApplication.tempActivity != null) {
            YinjiApplication.tempActivity.finish();
        }
        mActivity.finish();
    }

    public void setDetails() {
        mActivity.editorManager.newestDataCount(mActivity.info_text_count);
    }

    /**
     * Exposed to the page as EditTime. Bridge methods run off the UI thread, so each overload
     * posts its dialog work with runOnUiThread. Both store the page's first argument in asynTag,
     * which decides on confirm whether the note's createTime changes.
     */
    class EditTime {
        @JavascriptInterface
        public void editTime(String delay) {
            mActivity.asynTag=delay;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(LayoutManager.keyBoardIsOpen){
                        EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
                    }
                    showChangeTimeDialog(true,mActivity.createTime);
                }
            });
        }
        @JavascriptInterface
        public void editTime(String delay,final long date) {
            mActivity.asynTag=delay;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(LayoutManager.keyBoardIsOpen){
                        EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
                    }
                    showChangeTimeDialog(true,date);
                }
            });
        }
    }

}
