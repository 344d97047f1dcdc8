/*
 * Shared controller for the web-based note editor. It routes the editor activity's buttons to one
 * click handler and exposes a JavaScript bridge named getHtml. HTML and a title arriving through
 * that bridge's showSourceAllData are turned into the static currentDataInfo record by saveNote,
 * which runs on a background task. Subclasses fill that record in setCurrentDataInfo, reached from
 * initView through initData, and store it in submitInfo2NoteManager, called at the end of
 * saveNote. The create-time dialog works on its own timestamp, useForSelectTempTime, which is
 * rebuilt from the date and time labels after each wheel change and copied into the activity only
 * when the save icon is pressed.
 */
package com.weldario.app.note.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.utils.EditorUtils;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class WebEditorBaseController extends BaseController {

    public WebEditorBaseController(BaseActivity act) {
        super(act);
    }

    /**
     * Static, so it is shared by every controller instance and outlives this one; subclasses
     * assign it in setCurrentDataInfo and saveNote overwrites its fields from the page's HTML.
     */
    public static NoteDataInfo currentDataInfo; // 要保存入数据库的noteDataInfo对象
    /**
     * Same object as currAct, cast once in initView; every other method relies on initView having
     * run first.
     */
    public WebEditorActivity mActivity;

    /**
     * Each picker tab click builds a new wheel inside ll_picker_time, starting from
     * useForSelectTempTime.
     */
    private DatePickerView pvDate, pvTime;

    /**
     * Working timestamp of the time dialog, in milliseconds. saveTempTime rebuilds it from tv_date
     * and tv_time after each wheel change, so switching between the date and time wheels keeps the
     * part chosen on the other one.
     */
    private long useForSelectTempTime= System.currentTimeMillis();

    private ImageView iv_pick_exit, iv_save_create_time;

    private TextView tv_date, tv_week,tv_pick_date,tv_pick_time;
    private TextView tv_time;
    private LinearLayout ll_picker_time;
    /**
     * Built lazily on the first showChangeTimeDialog call, together with the views looked up in
     * timeView, and reused on every later call.
     */
    private AlertDialog dialog;

    /**
     * Reused by getcurrentChinaDate, which sets its time again on every call.
     */
    private Calendar calCalendar;

    @Override
    protected void initView() {
        // The cast fails unless the activity given to the constructor is a WebEditorActivity.
        mActivity = (WebEditorActivity) currAct;
        calCalendar = Calendar.getInstance();
        // Registers the bridge under the JavaScript name getHtml before initData runs; only
        // methods marked @JavascriptInterface are reachable from the page.
        mActivity.dwv_diary_view.addJavascriptInterface(new InJavaScriptLocalObj(), "getHtml");
        // initData calls setCurrentDataInfo, so currentDataInfo is filled as soon as the view is
        // set up.
        initData();
    }

    @Override
    protected void initEventListener() {
        // Every view here is routed to the single onClick below, which dispatches on the view id.
        mActivity.tv_note_save.setOnClickListener(this);
        mActivity.iv_edit_add_tag.setOnClickListener(this);
        mActivity.iv_edit_add_notebook.setOnClickListener(this);
        mActivity.tv_create_time.setOnClickListener(this);
        mActivity.tv_exit.setOnClickListener(this);
        mActivity.iv_back_to_last_operate.setOnClickListener(this);
        mActivity.iv_go_to_next_operate.setOnClickListener(this);
        mActivity.iv_other_detail.setOnClickListener(this);
        mActivity.details_panel_cancel.setOnClickListener(this);
        mActivity.ll_edit_notebook.setOnClickListener(this);
        mActivity.ll_edit_tags.setOnClickListener(this);
        mActivity.iv_change_template.setOnClickListener(this);
    }

    /**
     * Builds a fresh year-month-day wheel in ll_picker_time, starting from createtime. Its
     * listener rewrites the date label, the weekday and the Chinese-date text, then refreshes
     * useForSelectTempTime.
     */
    private void initDatePicker(long createtime) {

        pvDate = new DatePickerView(mActivity, WheelDate.Type.YEAR_MONTH_DAY,ll_picker_time);
        // The millisecond value is formatted and parsed back with the full year_month_day_h_m_s
        // pattern to get the Date the wheel starts on.
        pvDate.setTime(CommUtils.longToDate(createtime,mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvDate.setCyclic(true);

        pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_date.setText(CommUtils.DateToString(date,mActivity.getResources().getString(R.string.year_month_day2)));
                String time;
                // The new date is joined to the unchanged time label with one space, so the
                // weekday and Chinese date are computed for the full timestamp rather than for
                // midnight of the chosen day.
                time = tv_date.getText() + " " + tv_time.getText().toString();
                long createTimeL = CommUtils.stringToTime(time,mActivity.getResources().getString(R.string.year_month_day_h_m_s) );

                String week  = CommUtils.getWeekOfDate(createTimeL);

                tv_week.setText(" "+week+" ");

                mActivity.tv_calendar_china.setText(getcurrentChinaDate(createTimeL));

                saveTempTime();
            }
        });
    }

    /**
     * Joins the date label and the time label with one space and parses the result with the full
     * date-time pattern, so both wheels write into the same working value.
     */
    private void saveTempTime(){

        String time;
        time = tv_date.getText() + " " + tv_time.getText().toString();

        useForSelectTempTime = CommUtils.stringToTime(time,mActivity.getResources().getString(R.string.year_month_day_h_m_s) );

    }

    /**
     * Like initDatePicker, but with an hours-minutes wheel. Its listener only updates tv_time and
     * then refreshes the working time.
     */
    private void initTimePicker(long createtime) {
        pvTime = new DatePickerView(mActivity, WheelDate.Type.HOURS_MINS,ll_picker_time);

        pvTime.setTime(CommUtils.longToDate(createtime,mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvTime.setCyclic(true);

        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                // Seconds are kept in the label so that, joined to the date label, it matches the
                // full pattern parsed by saveTempTime.
                tv_time.setText(CommUtils.DateToString(date,"HH:mm:ss"));
                saveTempTime();

            }

        });
    }

    /**
     * Empty hook; processMainHandleMessage calls it on message 21001, and subclasses override it
     * to load the record into the editor.
     */
    protected void setDataToView() {
    }

    @Override
    protected void initData() {
        setCurrentDataInfo();
    }

    /**
     * View.setBackground, used by the picker tab branches, needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Shows the progress dialog and asks the editor for its HTML; saveNote runs only once HTML
        // arrives back through showSourceAllData.
        if (id == R.id.tv_note_save) {
            mActivity.showSaveDialog();
            mActivity.closeTask();
            mActivity.editorManager.getHtmlForEditor();
        } else if (id == R.id.ll_edit_notebook) {
            Intent intent = new Intent(mActivity, InfoAddNoteBookActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("bookId", mActivity.mBookId);
            // Request code 1001 marks the notebook result; the tag branch below uses 1002.
            mActivity.startActivityForResult(intent, 1001);
        } else if (id == R.id.ll_edit_tags) {
            Intent intent2 = new Intent(mActivity, InfoAddTagActivity.class);
            intent2.putExtra("isEdit", true);
            intent2.putExtra("tags",mActivity.tagList);
            mActivity.startActivityForResult(intent2, 1002);
        } else if (id == R.id.tv_create_time) {
            // The soft keyboard is hidden first when LayoutManager reports it open, before the
            // dialog appears.
            if (LayoutManager.keyBoardIsOpen){
                EditorUtils.hideKeyBoard(mActivity.dwv_diary_view);
            }
            showChangeTimeDialog();
        } else if (id == R.id.iv_pick_exit) {
            dissmissDialog();
        } else if (id == R.id.iv_save_create_time) {
            // Commits the dialog. The two labels are parsed into mActivity.createTime, shown in
            // month-day form on tv_create_time and pushed into the editor before the dialog
            // closes.
            String time;
            time = tv_date.getText() + " " + tv_time.getText().toString();
            CommLog.e("webBaseController","time:"+time);

            mActivity.createTime = CommUtils.stringToTime(time,mActivity.getResources().getString(R.string.year_month_day_h_m_s) );
            String creattime = CommUtils.formatDate(mActivity.createTime,mActivity.getResources().getString(R.string.month_day));
            CommLog.e("webBaseController","creattime:"+creattime);

            mActivity.tv_create_time.setText(creattime);
            mActivity.editorManager.setTime(mActivity.createTime);
            dissmissDialog();
        } else if (id == R.id.tv_pick_date) {
            // The date wheel is rebuilt from the working time, not from createTime, so a time
            // already picked in this dialog is kept. The left tab is then highlighted and the
            // right tab cleared.
            initDatePicker(useForSelectTempTime);
            tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_pick_date.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_left_click));
            tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
            tv_pick_time.setBackground(null);
        } else if (id == R.id.tv_pick_time) {
            // Mirror of the date tab: rebuilds the time wheel from the working time and swaps the
            // highlight to the right tab.
            initTimePicker(useForSelectTempTime);
            tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.white));
            tv_pick_time.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_right_click));
            tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
            tv_pick_date.setBackground(null);
        } else if (id == R.id.tv_exit) {
            mActivity.showExitDialog();
        } else if (id == R.id.iv_back_to_last_operate) {
            mActivity.editorManager.htmlManager.backToLastOperate();
        } else if (id == R.id.iv_go_to_next_operate) {
            mActivity.editorManager.htmlManager.goToNextOperate();
        } else if (id == R.id.layout_diary_other_details) {
            // 不处理
        } else if (id == R.id.iv_other_detail) {
            if (LayoutManager.keyBoardIsOpen){
                EditorUtils.hideKeyBoard(mActivity.dwv_diary_view);
            }
            // Refreshes the word count shown in the details panel before the panel is shown.
            setDetails();
            mActivity.layoutOtherDetails.showChangeLayout(true);
        } else if (id == R.id.details_panel_cancel) {
            mActivity.layoutOtherDetails.showChangeLayout(false);
        } else if (id == R.id.iv_change_template) {
            mActivity.layoutEditTemplate.showChangeLayout(true);
        }
    }

    /**
     * Views are looked up in the shared timeView only when the dialog is first built. Each later
     * call only re-attaches the listeners and resets the labels and the date wheel from
     * mActivity.createTime, so uncommitted changes from an earlier opening are not shown.
     */
    private void showChangeTimeDialog() {
        if (dialog ==null){
            dialog = new AlertDialog.Builder(mActivity).create();
            ll_picker_time = (LinearLayout) mActivity.timeView.findViewById(R.id.ll_picker_time);

            iv_pick_exit = (ImageView) mActivity.timeView.findViewById(R.id.iv_pick_exit);
            tv_date = (TextView) mActivity.timeView.findViewById(R.id.tv_date);
            tv_week = (TextView) mActivity.timeView.findViewById(R.id.tv_week);
            tv_time = (TextView) mActivity.timeView.findViewById(R.id.tv_time);
            iv_save_create_time = (ImageView) mActivity.timeView.findViewById(R.id.iv_save_create_time);
            tv_pick_date = (TextView) mActivity.timeView.findViewById(R.id.tv_pick_date);
            tv_pick_time = (TextView) mActivity.timeView.findViewById(R.id.tv_pick_time);
            dialog.setView(mActivity.timeView);
        }

        iv_pick_exit.setOnClickListener(this);
        iv_save_create_time.setOnClickListener(this);
        tv_pick_date.setOnClickListener(this);
        tv_pick_time.setOnClickListener(this);
        initDatePicker(mActivity.createTime);
        tv_date.setText(CommUtils.formatDate(mActivity.createTime,mActivity.getResources().getString(R.string.year_month_day2)));
        tv_time.setText(CommUtils.formatDate(mActivity.createTime,"HH:mm:ss"));
        String week  = CommUtils.getWeekOfDate(mActivity.createTime);
        tv_week.setText(" "+week+" ");
        mActivity.tv_calendar_china.setText(getcurrentChinaDate(mActivity.createTime));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sets the shared calendar to time, reads the Chinese year and month-day through CalendarUtil,
     * and formats them with the chinese_some_year_some_month string resource.
     */
    private String getcurrentChinaDate(long time) {
        calCalendar.setTime(new Date(time));
        String year = CalendarUtil.getCurrentChinaYear(calCalendar);

        String monthDay = CalendarUtil.getChinaMonthDay(calCalendar);
        CommUtils.getChinaYear(year);
        String date = mActivity.getResources().getString(R.string.chinese_some_year_some_month,  CommUtils.getChinaYear(year),monthDay);
        return date;
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    private void dissmissDialog(){

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        // Code 21001 loads the data into the page; every other code is left to the base class call
        // above.
        switch (msg.what) {
            case 21001://设置数据至页面
                setDataToView();
                break;
            default:
                break;
        }
    }

    /**
     * 保存笔记
     *
     * @param html  生成的html数据
     * @param title 标题
     */
    private void saveNote(final String html, String title) {
        // A null record or null HTML is only reported through MobclickAgent, and the method
        // returns without saving.
        if (currentDataInfo == null) {
            MobclickAgent.reportError(CommUtils.getContext(), "笔记保存的currentDataInfo对象为空了");
        } else if (html == null) {
            MobclickAgent.reportError(CommUtils.getContext(), "笔记保存的html为空了");
        } else {
            // A title that is the JavaScript string undefined is stored as empty, just like null.
            if (title == null || "undefined".equals(title)) {
                title = "";
            }
            currentDataInfo.dataTitle = title;
            // Template, font and size-color style overwrite the record only when the editor
            // returns a value, so an empty result keeps the stored one.
            if (mActivity.editorManager.getTemplateName() != null) {
                currentDataInfo.templateName = mActivity.editorManager.getTemplateName();
            }
            if (mActivity.editorManager.getTypeFaceName() != null
                    && !mActivity.editorManager.getTypeFaceName().isEmpty()) {
                currentDataInfo.fontName = mActivity.editorManager.getTypeFaceName();
            }
            //文字大小和颜色
            if (!mActivity.editorManager.getSizeAndColorStyle().isEmpty()) {
                currentDataInfo.contentStyle = mActivity.editorManager.getSizeAndColorStyle();
            }
            SettingManager settingManager = SettingManager.getInstance("");
            // Watermark text and style are copied only when the setting reads "1"; otherwise the
            // record keeps its existing values.
            if ("1".equals(settingManager.getWaterMarkStatus())) {
                currentDataInfo.waterMarkText = settingManager.getWaterMarkText();
                currentDataInfo.waterMarkStyle = settingManager.getWaterMarkStyle();
            }

            currentDataInfo.dataContent = html;
            // Jsoup extracts the visible text of the body, which is trimmed and used for the
            // summary further down.
            Document document = Jsoup.parse(html);
            Element element = document.body();
            String text;
            text = element.text().toString();
            text = CommUtils.trim(text);

            // A null or empty book id falls back to the main notebook, and to a fixed id literal
            // if there is no main notebook.
            if (mActivity.mBookId != null && mActivity.mBookId.length() > 0) {
                currentDataInfo.notebookId = mActivity.mBookId;
                //无笔记本属性,使用默认笔记本
            } else {
                NoteBookInfo mainNoteBookInfo = NotebookManager.getMainNoteBook();
                if (mainNoteBookInfo == null) {
                    currentDataInfo.notebookId = "1010_1470585600000";
                } else {
                    currentDataInfo.notebookId = mainNoteBookInfo.bookId;
                }
            }
            //时间和标签
            currentDataInfo.createTime = mActivity.createTime;
            currentDataInfo.dataTags = mActivity.tagList;
            // The file list is rebuilt from scratch: cleared, then refilled with the image sources
            // and then the audio sources found in the HTML, so files removed from the note drop
            // out of the list.
            ArrayList<String> ImgPathLists = CommUtils.getPicSrc(currentDataInfo.dataContent);
            ArrayList<String> voicePathNameList = CommUtils.getAudioSrc(currentDataInfo.dataContent);
            currentDataInfo.filelist.clear();
            if (ImgPathLists.size() > 0) {
                for (String path : ImgPathLists) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path);
                    currentDataInfo.filelist.add(fileInfo);
                }
            }
            if (voicePathNameList.size() > 0) {
                for (String path : voicePathNameList) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFile(path);
                    currentDataInfo.filelist.add(fileInfo);
                }
            }
            // The summary keeps at most 300 characters of the trimmed text: 450 characters keep
            // indexes 0 to 299, while 120 characters are kept whole.
            if (text.length() > 300) {
                currentDataInfo.dataDescribe = text.substring(0, 300);
            } else {
                currentDataInfo.dataDescribe = text;
            }
            //为了能够刷新到界面
            YinjiApplication.should_load_note_again = true;
            YinjiApplication.should_load_story_again = true;
            YinjiApplication.should_load_short_cut_again = true;
            // Hands the filled record to the subclass, which chooses where to store it.
            WebEditorBaseController.this.submitInfo2NoteManager();
        }
    }

    /**
     * Returns true at the first notebook whose bookId equals mBookId; a null mBookId throws
     * NullPointerException on the first element.
     */
    private boolean contains(ArrayList<NoteBookInfo> list, String mBookId) {
        for (NoteBookInfo noteBookInfo : list) {
            if (mBookId.equals(noteBookInfo.bookId)) {
                return true;
            }
        }
        return false;
    }

    // 跳转到查看页面
    protected void goToNoteView(String dataId) {
        // Calls the activity's deleteData before leaving. The viewer then receives dataId as the
        // note to show, and as its id list either that single id or, when the activity holds
        // dataInfoIds, that whole list instead.
        mActivity.deleteData();
        ArrayList<String> ids = new ArrayList<String>();
        Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
        ids.add(dataId);
        if (mActivity.dataInfoIds != null && mActivity.dataInfoIds.size() > 0) {
            ids.clear();
            ids.addAll(mActivity.dataInfoIds);
        }
        intent.putExtra("dataId", dataId);
        intent.putStringArrayListExtra("dataIds", ids);
        mActivity.startActivity(intent);

        // Also finishes any activity held in YinjiApplication.tempActivity, then this editor, so
        // neither stays on the back stack.
        if (YinjiApplication.tempActivity != null) {
            YinjiApplication.tempActivity.finish();
        }
        mActivity.finish();

    }

    /**
     * Asks the editor manager to write the current word count into info_text_count.
     */
    public void setDetails(){
        mActivity.editorManager.newestDataCount(mActivity.info_text_count);//获取字数
    }

    /**
     * Bridge object exposed to the page as getHtml; WebView calls its methods on a background
     * thread, not on the UI thread.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSourceAllData(final String html, final String title, final String auto) {
            // While isCanAutoSave is false, every callback is dropped, so calls that arrive after
            // a manual save has closed the gate do nothing.
            if (WebEditorActivity.isCanAutoSave) {
                // Null HTML shows a retry toast and closes the save dialog.
                if (html==null){
                    CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));

                    mActivity.dismissSaveDialog();
                }else {
                    // Three cases. The value asyn is an automatic save and leaves the gate open. A
                    // pending draft save clears isAutoSavedDraft and also leaves it open. Anything
                    // else is a manual save, which closes the gate and clears isAutoSaved, so
                    // WebEditorEditController.submitInfo2NoteManager takes its add or edit path.
                    if (auto != null && "asyn".equals(auto)) {
                        CommLog.e("web", "自动保存");
                        WebEditorActivity.isCanAutoSave = true;
                    } else if (WebEditorActivity.isAutoSavedDraft) {
                        CommLog.e("web", "自动保存到临时表");
                        WebEditorActivity.isCanAutoSave = true;
                        WebEditorActivity.isAutoSavedDraft = false;
                    } else {
                        WebEditorActivity.isCanAutoSave = false;
                        WebEditorActivity.isAutoSaved = false;
                    }
                    // saveNote is queued through AsyncTaskUtils instead of running on the bridge
                    // thread.
                    AsyncTaskUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveNote(html, title);
                        }
                    });
                }
            }
        }
    }

    // 设置默认值，包括笔记本 标签 时间
    public abstract void setCurrentDataInfo();

    /**
     * Called at the end of saveNote once currentDataInfo has been filled.
     */
    public abstract void submitInfo2NoteManager();

    /**
     * Holds one empty bridge method; this class never registers it with the WebView.
     */
    class MethodSet {
        @JavascriptInterface
        @Deprecated
        public void getTouchFocusObj(String whoFocus) {//判断哪个控件含有焦点的
        }
    }
}
