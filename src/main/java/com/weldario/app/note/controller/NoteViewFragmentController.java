/*
 * Handles every click on a note detail screen. initListener registers this controller on each
 * control, and one onClick picks a branch by view id. A branch may open another activity, toggle
 * overlay panels through the activity's noteViewFragmentInitAnimator, share, edit, pin, delete, or
 * change the creation time. The handlers read and write the activity's mDataInfo and views
 * directly, and set YinjiApplication reload flags after a change. initView must run before any
 * click, because it stores the typed activity in mAct, which every handler uses. The date and time
 * wheels share useForSelectTempTime, so switching between them keeps the other half of the picked
 * moment.
 */
package com.weldario.app.note.controller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.CollectMarkListActivity;
import com.weldario.app.note.activity.CollectTitleEditActivity;
import com.weldario.app.note.activity.DriftBottleActivity;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.MarkDataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.TrashManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NoteViewFragmentController extends BaseController {
    /**
     * Typed reference to currFragAct, set in initView. It is null until then, so onClick and every
     * helper depend on initView having run first.
     */
    private NoteViewFragmentActivity mAct;

    /**
     * Set to a new picker each time a date wheel is shown, attached inside ll_picker_time. pvTime
     * below works the same way for the hour-minute wheel.
     */
    private DatePickerView pvDate;
    private DatePickerView pvTime;

    public NoteViewFragmentController(BaseFragmentActivity act) {
        super(act);
    }

    /**
     * Timestamp rebuilt by saveTempTime from the tv_date and tv_time labels. It starts at the
     * moment the controller is created, and it seeds whichever wheel is opened from the date or
     * time tab.
     */
    private long useForSelectTempTime = System.currentTimeMillis();

    /**
     * Left empty because listeners need mAct, which exists only after initView.
     */
    @Override
    protected void initEventListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // currFragAct must be a NoteViewFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        mAct = (NoteViewFragmentActivity) currFragAct;
        initListener(mAct);
    }

    /**
     * Registers this controller as the click listener for every control onClick handles. A view
     * not registered here never reaches onClick, even if onClick has a branch for its id.
     */
    private void initListener(NoteViewFragmentActivity act) {
        act.diary_edit.setOnClickListener(this);
        act.iv_note_view_add_tag.setOnClickListener(this);
        act.iv_note_view_share.setOnClickListener(this);
        act.iv_note_view_add_notebook.setOnClickListener(this);
        act.iv_note_view_more.setOnClickListener(this);
        act.info_send_short_cut.setOnClickListener(this);
        act.info_copy_note.setOnClickListener(this);
        act.info_copy_text.setOnClickListener(this);
        act.info_note_time.setOnClickListener(this);
        act.info_set_top.setOnClickListener(this);
        act.tv_cancel.setOnClickListener(this);
        act.tv_pic_share.setOnClickListener(this);
        act.tv_save_pic.setOnClickListener(this);
        act.tv_share_cancel.setOnClickListener(this);
        act.tv_drift_bottle.setOnClickListener(this);
        act.go_to_weixin.setOnClickListener(this);
        act.go_to_pengyouquan.setOnClickListener(this);
        act.go_to_sina.setOnClickListener(this);
        act.go_to_qq.setOnClickListener(this);
        act.go_to_qqzone.setOnClickListener(this);
        act.iv_pick_exit.setOnClickListener(this);
        act.iv_save_create_time.setOnClickListener(this);
        act.tv_pick_date.setOnClickListener(this);
        act.tv_pick_time.setOnClickListener(this);
        act.iv_save_create_time.setOnClickListener(this);
        act.info_delete.setOnClickListener(this);
        act.info_edit_collect_title.setOnClickListener(this);
        act.info_mark_num.setOnClickListener(this);
        act.info_collect_delete.setOnClickListener(this);
        act.tv_collect_cancel.setOnClickListener(this);
        act.iv_change_template.setOnClickListener(this);
    }

    /**
     * Dispatches on view id through one if-else chain. The notebook and tag branches only fill
     * intent, which is started once at the end. Other branches start their own activity, show a
     * dialog, or just open and close panels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        Intent intent = null;

        int i = view.getId();
        if (i == R.id.iv_note_view_add_notebook) {
            MobclickAgent.onEvent(mAct, "详情页点击查看笔记本");
            intent = new Intent(mAct, InfoAddNoteBookActivity.class);
            // Items whose dataCategory is "1006" get from=collect. The whole data object is sent
            // as the basedatainfo extra, so its type must be Serializable or Parcelable for
            // putExtra to accept it.
            if (mAct.mDataInfo.dataCategory.equals("1006")) {
                intent.putExtra("from", "collect");
            }
            intent.putExtra("basedatainfo", mAct.mDataInfo);

        } else if (i == R.id.iv_note_view_add_tag) {
            MobclickAgent.onEvent(mAct, "详情页点击查看标签");

            intent = new Intent(mAct, InfoAddTagActivity.class);
            if (mAct.mDataInfo.dataCategory.equals("1006")) {
                intent.putExtra("from", "collect");
            }
            intent.putExtra("basedatainfo", mAct.mDataInfo);

        } else if (i == R.id.diary_edit) { //编辑
            diaryEditClick(false);

        } else if (i == R.id.iv_note_view_share) {
            MobclickAgent.onEvent(mAct, "点击分享按纽");
            // Only opens the share panel; the actual sharing happens in the target branches
            // further down.
            mAct.noteViewFragmentInitAnimator.selectShare(true);

        } else if (i == R.id.iv_note_view_more) {
            MobclickAgent.onEvent(mAct, "详情页点击查看更多");
            BaseDataInfo dataInfo = mAct.mDataInfo;

            // Category "1006" items do not open the info panel here. Their marks are loaded
            // asynchronously, and the result reaches the main handler as message 12346.
            if (dataInfo.dataCategory.equals("1006")) {
                getAllMarks(dataInfo.dataId);

            } else {
                // For other items the panel is filled before it opens: the date wheel starts at
                // the stored createTime, then the date, weekday, calendar labels, text count and
                // pin state are set.
                initDatePicker(mAct, mAct.mDataInfo.createTime);
                setCreateTime(dataInfo.createTime, mAct);
                getTextCount(mAct);
                getIsTop(mAct);
                mAct.noteViewFragmentInitAnimator.selectMoreInformation(true, false);

            }

        } else if (i == R.id.info_send_short_cut) {
            //添加到快捷方式
            sendShortCut(mAct.mDataInfo.dataId);
            // The shortcut dialog does not block, so the panel closes at once, whether or not the
            // user then confirms.
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);

        } else if (i == R.id.info_copy_note) {
            // Follows the same path as editing, except the editor also receives isCopy=true.
            diaryEditClick(true);

        } else if (i == R.id.info_copy_text) {
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);

        } else if (i == R.id.info_note_time) {
            MobclickAgent.onEvent(mAct, "详情页点击修改时间");
            mAct.noteViewFragmentInitAnimator.showChangeTime(true);
            // The only branch that passes true as the second argument, and it does so while the
            // time panel is opening.
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, true);


        } else if (i == R.id.info_set_top) {
            MobclickAgent.onEvent(mAct, "设置置顶");
            // Pinning applies only to NoteDataInfo; for other types this branch just closes the
            // panel.
            if (mAct.mDataInfo instanceof NoteDataInfo) {
                setNoteTop((NoteDataInfo) mAct.mDataInfo);
            }
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);


        } else if (i == R.id.tv_cancel) {
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);

        } else if (i == R.id.info_mark_num) {
            // Starts its own activity rather than filling intent, so the shared start at the end
            // skips this branch.
            Intent markIntent = new Intent(mAct, CollectMarkListActivity.class);
            markIntent.putExtra("dataId", mAct.mDataInfo.dataId);
            mAct.startActivity(markIntent);

        } else if (i == R.id.info_edit_collect_title) {
            Intent editIntent = new Intent(mAct, CollectTitleEditActivity.class);
            editIntent.putExtra("favoriteInfo", mAct.mDataInfo);
            mAct.startActivity(editIntent);

        } else if (i == R.id.info_collect_delete) {
            showDeleteCollectDialog(mAct.mDataInfo.dataId);

            // The dialog does not block, so the collect panel closes before the user answers.
            // Confirming deletes the item and finishes the activity.
            mAct.noteViewFragmentInitAnimator.selectMoreCollectInformation(false);

        } else if (i == R.id.tv_collect_cancel) {
            mAct.noteViewFragmentInitAnimator.selectMoreCollectInformation(false);


        } else if (i == R.id.tv_share_cancel) {
            MobclickAgent.onEvent(mAct, "详情页点击取消分享");
            mAct.noteViewFragmentInitAnimator.selectShare(false);

        } else if (i == R.id.tv_drift_bottle) {//漂流瓶
            MobclickAgent.onEvent(mAct, "点击漂流瓶");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            Intent driftBottleIntent = new Intent(mAct, DriftBottleActivity.class);
            driftBottleIntent.putExtra("dataId", mAct.mDataInfo.dataId);
            mAct.startActivity(driftBottleIntent);

        } else if (i == R.id.tv_pic_share) {
            MobclickAgent.onEvent(mAct, "以图片分享");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            // The share panel closes first. "pic_share" and "pic_save" are the mode strings handed
            // to goToPreview.
            mAct.goToPreview("pic_share", mAct);

        } else if (i == R.id.tv_save_pic) {
            MobclickAgent.onEvent(mAct, "保存为图片");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.goToPreview("pic_save", mAct);

        } else if (i == R.id.go_to_weixin) {
            MobclickAgent.onEvent(mAct, "分享到微信");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            // Each share target closes the panel and passes the full data object to shareLink,
            // together with its own ShareType constant.
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.WEIX, mAct.mDataInfo);

        } else if (i == R.id.go_to_pengyouquan) {
            MobclickAgent.onEvent(mAct, "分享到朋友圈");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.FRIEND, mAct.mDataInfo);

        } else if (i == R.id.go_to_sina) {
            MobclickAgent.onEvent(mAct, "分享到微博");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.SINA, mAct.mDataInfo);

        } else if (i == R.id.go_to_qq) {
            MobclickAgent.onEvent(mAct, "分享到QQ");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.QQ, mAct.mDataInfo);

        } else if (i == R.id.go_to_qqzone) {
            MobclickAgent.onEvent(mAct, "分享到QZone");
            mAct.noteViewFragmentInitAnimator.selectShare(false);
            mAct.shareLoadUrlUtils.shareLink(ShareContentUtils.ShareType.QZONE, mAct.mDataInfo);

        } else if (i == R.id.view_bg) {
            // A background tap closes each overlay whose open flag is set. Each flag is checked on
            // its own, so several panels can close in one tap.
            if (mAct.noteViewFragmentInitAnimator.isOpenChangeTemplate) {
                mAct.noteViewFragmentInitAnimator.showChangeTemplates(false);
            }
            if (mAct.noteViewFragmentInitAnimator.isOpenMore) {
                mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);

            }
            if (mAct.noteViewFragmentInitAnimator.isOpenCollectMore) {
                mAct.noteViewFragmentInitAnimator.selectMoreCollectInformation(false);
            }
            if (mAct.noteViewFragmentInitAnimator.isOpenShare) {
                mAct.noteViewFragmentInitAnimator.selectShare(false);
            }
            if (mAct.noteViewFragmentInitAnimator.isOpenPickerTime) {
                mAct.noteViewFragmentInitAnimator.showChangeTime(false);
            }

        } else if (i == R.id.tv_pick_date) {
            // Rebuilds the date wheel from useForSelectTempTime rather than createTime, so a time
            // already picked in the other tab is kept. The two tab labels then swap their
            // highlighted and plain styles.
            initDatePicker(mAct, useForSelectTempTime);
            mAct.tv_pick_date.setTextColor(mAct.getResources().getColor(R.color.white));
            mAct.tv_pick_date.setBackground(mAct.getResources().getDrawable(R.drawable.shape_pick_left_click));
            mAct.tv_pick_time.setTextColor(mAct.getResources().getColor(R.color.template_text_color));
            mAct.tv_pick_time.setBackground(null);

        } else if (i == R.id.tv_pick_time) {
            initTimePicker(mAct, useForSelectTempTime);
            mAct.tv_pick_time.setTextColor(mAct.getResources().getColor(R.color.white));
            mAct.tv_pick_time.setBackground(mAct.getResources().getDrawable(R.drawable.shape_pick_right_click));
            mAct.tv_pick_date.setTextColor(mAct.getResources().getColor(R.color.template_text_color));
            mAct.tv_pick_date.setBackground(null);

        } else if (i == R.id.iv_save_create_time) {
            BaseDataInfo dataInfo = mAct.mDataInfo;
            // The date and time label texts are joined with a space and parsed with the
            // year_month_day_h_m_s pattern. The formats written by setCreateTime and by the
            // pickers must therefore join into exactly that pattern.
            String time = mAct.tv_date.getText() + " " + mAct.tv_time.getText().toString();
            mAct.noteViewFragmentInitAnimator.showChangeTime(false);

            long createTime = CommUtils.stringToTime(time, mAct.getResources().getString(R.string.year_month_day_h_m_s));
            // createTime is written into the shared data object for every type. Only a
            // NoteDataInfo is saved, sets the reload flags and calls resetData.
            dataInfo.createTime = createTime;
            if (dataInfo instanceof NoteDataInfo) {
                NoteManager.asyncUpdateNote((NoteDataInfo) dataInfo);
                YinjiApplication.should_load_note_again = true;
                YinjiApplication.should_load_short_cut_again = true;
                YinjiApplication.should_load_story_again = true;
                mAct.resetData();
            }


        } else if (i == R.id.iv_pick_exit) {
            mAct.noteViewFragmentInitAnimator.showChangeTime(false);

        } else if (i == R.id.info_delete) {
            MobclickAgent.onEvent(mAct, "详情页删除笔记");
            showDeleteDialog(mAct.mDataInfo.dataId);
            mAct.noteViewFragmentInitAnimator.selectMoreInformation(false, false);

        } else if (i == R.id.iv_change_template) {
            // Theme notes pass the base theme name and theme name; other notes cast mDataInfo to
            // NoteDataInfo to read templateName. A new manager is built on every tap and stored on
            // the activity. Its fragment is set up and the change listener attached before the
            // panel is shown.
            if (mAct.isTheme) {
                mAct.templateSelectLayoutManager = new TemplateSelectLayoutManager.
                        Builder(mAct, mAct.isTheme).setBaseThemeName(mAct.mBaseThemeName).
                        setTemplateName(mAct.mThemeName).setTemplateLayout(mAct.noteViewFragmentInitAnimator.
                                layout_edit_template).
                        setSystemThemeValue(NightModeToggle.getCurrentSystemTheme()).build();
            } else {
                mAct.templateSelectLayoutManager = new TemplateSelectLayoutManager.
                        Builder(mAct, mAct.isTheme).setTemplateName(((NoteDataInfo) mAct.mDataInfo).templateName).
                        setTemplateLayout(mAct.noteViewFragmentInitAnimator.layout_edit_template).
                        setSystemThemeValue(NightModeToggle.getCurrentSystemTheme()).build();
            }
            mAct.templateSelectLayoutManager.initTemplateFragment();
            initClickListener();
            mAct.noteViewFragmentInitAnimator.showChangeTemplates(true);

        }
        // Only the notebook and tag branches set intent; for every other branch it stays null and
        // nothing starts here.
        if (intent != null) {
            mAct.startActivity(intent);
        }
    }

    /**
     * Toggles isTop: 0 becomes 1 with a success toast, and any other value becomes 0 with a cancel
     * toast. The note is saved asynchronously, and the note and story lists are flagged to reload.
     */
    private void setNoteTop(NoteDataInfo dataInfo) {
        if (dataInfo.isTop == 0) {
            dataInfo.isTop = 1;
            CommUtils.showToast(mAct.getResources().getString(R.string.set_top_success));
        } else {
            dataInfo.isTop = 0;
            CommUtils.showToast(mAct.getResources().getString(R.string.cancel_success));
        }
        NoteManager.asyncUpdateNote(dataInfo);
        YinjiApplication.should_load_note_again = true;

        YinjiApplication.should_load_story_again = true;
    }

    /**
     * 点击修改模版
     */
    private void initClickListener() {
        // Holds two callbacks. A pick for a plain note stores templateName on the NoteDataInfo. A
        // theme pick stores the base theme name and theme name on the activity. Both set isClicked
        // and pass the chosen name to saveTemplate.
        mAct.templateSelectLayoutManager.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
            @Override
            public void changeTemplate(String template) {
                mAct.isClicked = true;
                ((NoteDataInfo) mAct.mDataInfo).templateName = template;
                mAct.saveTemplate(template);

            }

            @Override
            public void changeTemplate(String baseThemeName, String login) {
                mAct.mBaseThemeName = baseThemeName;
                mAct.mThemeName = login;
                mAct.isClicked = true;
                mAct.saveTemplate(login);
            }
        });
    }

    /**
     * Builds a year-month-day wheel in ll_picker_time, starting at createtime, which is converted
     * through longToDate using the year_month_day_h_m_s pattern. Each selection rewrites tv_date.
     * The joined date and time text is then parsed back to milliseconds to recompute the weekday
     * and calendar labels, and saveTempTime stores the result.
     */
    private void initDatePicker(final NoteViewFragmentActivity activity, long createtime) {
        pvDate = new DatePickerView(mAct, WheelDate.Type.YEAR_MONTH_DAY, activity.ll_picker_time);
        //设置时间日期
        pvDate.setTime(CommUtils.
                longToDate(createtime, activity.getResources().getString(R.string.year_month_day_h_m_s)));

        pvDate.setCyclic(true); //循环

        pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                activity.tv_date.setText(CommUtils.DateToString(date,
                        activity.getResources().getString(R.string.year_month_day2)));
                String time = activity.tv_date.getText() + " " + activity.tv_time.getText().toString();
                long createTime = CommUtils.stringToTime(time, activity.getResources().getString(R.string.year_month_day_h_m_s));
                String week = CommUtils.getWeekOfDate(createTime);
                activity.tv_week.setText(" " + week + " ");

                activity.tv_calendar_china.setText(getcurrentChinaDate(createTime, mAct.calCalendar));
                saveTempTime();
            }
        });
    }

    /**
     * Builds the temp time from the label texts rather than from a picked Date, so it always
     * combines the current date label and time label.
     */
    private void saveTempTime() {
        String date = mAct.tv_date.getText() + " " + mAct.tv_time.getText().toString();
        useForSelectTempTime = CommUtils.stringToTime(date, mAct.getResources().getString(R.string.year_month_day_h_m_s));

    }

    /**
     * Hour-minute wheel in the same ll_picker_time container. A pick writes tv_time as HH:mm:ss
     * and refreshes the temp time; the weekday and calendar labels are left unchanged.
     */
    private void initTimePicker(final NoteViewFragmentActivity activity, long createtime) {
        pvTime = new DatePickerView(activity, WheelDate.Type.HOURS_MINS, activity.ll_picker_time);
        pvTime.setTime(CommUtils.
                longToDate(createtime, activity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvTime.setCyclic(true);

        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                activity.tv_time.setText(CommUtils.DateToString(date, "HH:mm:ss"));
                saveTempTime();
            }
        });

    }

    /**
     * Fills the date, time, weekday and calendar labels from one timestamp. Its date and time
     * formats must join into the pattern that iv_save_create_time and saveTempTime parse.
     */
    private void setCreateTime(long time, NoteViewFragmentActivity activity) {
        activity.tv_date.setText(CommUtils.formatDate(time,
                activity.getResources().getString(R.string.year_month_day2)));

        activity.tv_time.setText(CommUtils.formatDate(time, "HH:mm:ss"));

        String week = CommUtils.getWeekOfDate(time);
        activity.tv_week.setText(" " + week + " ");
        activity.tv_calendar_china.setText(getcurrentChinaDate(time, mAct.calCalendar));

    }

    /**
     * Sets the activity's shared calCalendar to the given time, so the calendar's previous value
     * is lost. It then reads the year and month-day text from CalendarUtil and inserts both into
     * the chinese_some_year_some_month string.
     */
    private String getcurrentChinaDate(long time, Calendar calCalendar) {
        calCalendar.setTime(new Date(time));
        String currentChinaYear = CalendarUtil.getCurrentChinaYear(calCalendar);
        String chinaMonthDay = CalendarUtil.getChinaMonthDay(calCalendar);

        String s = CommUtils.getChinaYear(currentChinaYear);

        String s22 = mAct.getResources().getString(R.string.chinese_some_year_some_month, CommUtils.getChinaYear(currentChinaYear), chinaMonthDay);
        return s22;
    }

    /**
     * Picks the editor by dataCategory. "1009" items only show a toast and never open. "1001"
     * notes whose ntype is non-empty and not "note" go to WebTemplateEditActivity, with theme
     * names read through JsonDataInfo. Other cases use WebEditorActivity.
     */
    private void diaryEditClick(boolean forCopy) {
        Intent intent = null;
        BaseDataInfo dataInfo = mAct.mDataInfo;

        if (dataInfo.dataCategory.equals("1009")) {
            ToastUtil.makeText(mAct, mAct.getResources().getString(R.string.note_look_pic_story_not_edit));
            return;

        } else if (dataInfo.dataCategory.equals("1001")) {
            if (dataInfo instanceof NoteDataInfo) {
                if (((NoteDataInfo) dataInfo).ntype != null && !((NoteDataInfo) dataInfo).ntype.isEmpty() && !((NoteDataInfo) dataInfo).ntype.equals("note")) {
                    JsonDataInfo jit = new JsonDataInfo();

                    jit.init(((NoteDataInfo) dataInfo));

                    intent = new Intent(mAct, WebTemplateEditActivity.class);
                    intent.putExtra("baseThemeName", jit.ntype);
                    intent.putExtra("themeName", jit.templateName);
                } else {

                    intent = new Intent(mAct, WebEditorActivity.class);
                }
            }
        } else {
            intent = new Intent(mAct, WebEditorActivity.class);

        }

        // The editor receives the current id, the activity's dataIds and isNew=false. tempActivity
        // is set to this activity before the launch.
        intent.putExtra("dataInfoId", mAct.mDataInfo.dataId);
        intent.putExtra("dataInfoIds", mAct.dataIds);

        intent.putExtra("isNew", false);
        YinjiApplication.tempActivity = mAct;

        if (forCopy) {
            intent.putExtra("isCopy", true);
        }

        mAct.startActivity(intent);

    }

    /**
     * Requests the marks for the content id asynchronously and forwards the first result object to
     * the main handler as message 12346.
     */
    private void getAllMarks(String dataId) {
        MarkDataManager.asyncGetMarkDataListByContentId(new ICallBackManager() {

            @Override
            public void onSuccess(Object... msg) {
                sendMainHandlerMessage(12346, msg[0]);
            }
        }, dataId);
    }

    /**
     * Asks for confirmation first. Only the positive button adds the single id through the batch
     * API, shows a toast and flags shortcuts to reload.
     */
    private void sendShortCut(final String dataId) {
        new MaterialDialog.Builder(mAct).content(mAct.getResources().
                getString(R.string.need_send_to_short_cut))
                .positiveText(R.string.template_delete_yes).negativeText(R.string.template_delete_no).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        ArrayList<String> idList = new ArrayList<>();
                        idList.add(dataId);
                        NoteManager.addToShortcutBatch(idList);
                        CommUtils.showToast(mAct.getResources().getString(R.string.add_success));
                        YinjiApplication.should_load_short_cut_again = true;

                    }
                }).show();

    }

    /**
     * Looks up a count stored ahead of time in the static textCountMap by dataId. A missing or
     * empty entry shows no_count; if the map or the data is null, the label keeps its previous
     * text.
     */
    private void getTextCount(NoteViewFragmentActivity activity) {
        if (NoteViewFragmentActivity.textCountMap != null && activity.mDataInfo != null) {
            String s = NoteViewFragmentActivity.textCountMap.get(activity.mDataInfo.dataId);
            if (s != null && !s.isEmpty()) {
                activity.info_text_count.setText(s);

            } else {
                activity.info_text_count.setText(mAct.getResources().getString(R.string.no_count));

            }
        }
    }

    /**
     * Matches the pin button to isTop. A value of 0 offers set_top with the normal color and icon;
     * any other value offers cancel_top in #F3BE1B with the cancel icon. Data that is not a
     * NoteDataInfo leaves the button unchanged.
     */
    private void getIsTop(NoteViewFragmentActivity activity) {
        if (activity.mDataInfo != null) {
            if (activity.mDataInfo instanceof NoteDataInfo) {
                if (((NoteDataInfo) activity.mDataInfo).isTop == 0) {
                    activity.info_set_top.setText(activity.getResources().getString(R.string.set_top));
                    activity.info_set_top.setTextColor(activity.getResources().getColor(R.color.template_selected_text_color));
                    activity.info_set_top.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.icon_info_set_top), null, null, null);
                } else {
                    activity.info_set_top.setText(activity.getResources().getString(R.string.cancel_top));
                    activity.info_set_top.setTextColor(Color.parseColor("#F3BE1B"));
                    activity.info_set_top.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.icon_info_cancel_top), null, null, null);


                }
            }
        }
    }

    /**
     * Confirming moves the item to trash asynchronously. Only on success does it show a toast,
     * flag four lists to reload and finish the activity; onFailed does nothing, so the screen
     * stays open.
     */
    private void showDeleteDialog(final String dataId) {
        new MaterialDialog.Builder(mAct)
                .content(mAct.getResources().getString(R.string.are_you_delete_this_note))
                .positiveText(mAct.getResources().getString(R.string.delete))
                .positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(dataId);
                        TrashManager.asyncMoveToTrashBatch(list, new ICallBack() {
                            @Override
                            public void onSuccess(Object... msg) {
                                CommUtils.showToast(mAct.getResources().getString(R.string.delete_success));
                                YinjiApplication.should_load_short_cut_again = true;
                                YinjiApplication.should_load_note_again = true;
                                YinjiApplication.should_load_collect_again = true;
                                YinjiApplication.should_load_story_again = true;
                                mAct.finish();
                            }

                            @Override
                            public void onFailed(Object... msg) {
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Unlike note deletion, this calls deleteTrashData directly and waits for no result. The
     * toast, reload flags and finish run right after the call.
     */
    private void showDeleteCollectDialog(final String dataId) {
        new MaterialDialog.Builder(mAct)
                .content(mAct.getResources().getString(R.string.are_you_delete_this_note))
                .positiveText(mAct.getResources().getString(R.string.delete))
                .positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        ArrayList<String> list = new ArrayList<>();
                        list.add(dataId);
                        TrashManager.deleteTrashData(list);

                        CommUtils.showToast(mAct.getResources().getString(R.string.delete_success));
                        YinjiApplication.should_load_collect_book_again = true;
                        YinjiApplication.should_load_story_again = true;
                        YinjiApplication.should_load_collect_again = true;

                        mAct.finish();


                    }
                })
                .show();
    }
}
