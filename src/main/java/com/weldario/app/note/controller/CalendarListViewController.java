/*
 * Runs a calendar screen that shows a month pager with per-day markers, the list of entries for
 * the selected day, a year-month-day picker, and shortcuts that create new entries from themes.
 * initView wires the pager and the day list, loads the current day's entries, and then requests
 * marker data for the whole supported range. Every background callback posts a Message to
 * mainHandler, and processMainHandleMessage applies the result to the views. The static toTime
 * marks the day range most recently requested, and any response whose end time no longer matches
 * it is dropped. The activity's mFromType chooses between the "diary" and non-diary data sources,
 * the marker categories and the pager's check style.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.ThemeSelectActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.adapter.CalendarDayDataAdapter;
import com.weldario.app.note.compoment.LoadThemeHelper;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.app.unit.lunarcalendar.Lunar;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.CalendarInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.multiphoto.PhotoMutiSelectActivity;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class CalendarListViewController extends BaseController {

    /**
     * Log tag, also used by PageChangeListener when a page is selected.
     */
    public static String TAG = CalendarListViewController.class.getSimpleName();
    /**
     * Message codes handled in processMainHandleMessage. GET_ALL_MARKER_NEW carries the raw marker
     * list, REFRESH_VIEW_PAGER pushes the grouped markers to the pager, and ON_DATE_SELECTED
     * carries a tapped day's millis.
     */
    private static final int GET_ALL_MARKER_NEW = 12;
    private static final int REFRESH_VIEW_PAGER = 13;
    private static final int ON_DATE_SELECTED = 61;
    /**
     * End of the day range most recently requested. Callbacks compare their own endTime with it to
     * discard stale responses, so it must be assigned before getDateData is called. Being static,
     * it is shared by every instance of this controller.
     */
    private static volatile long toTime = 0;
    /**
     * Start of the current day range, always derived from toTime with a day offset of -1, and
     * reused by onResume to reload the same range.
     */
    private static long fromTime = 0;

    /**
     * Entries currently shown in the day list. The reference is replaced, not mutated, whenever
     * GET_DAY_DATA_OK arrives, and item clicks index into it by adapter position.
     */
    public ArrayList<BaseDataInfo> mDayDateList ;
    public RecyclerView.LayoutManager mLayoutManager;
    public CalendarDayDataAdapter mDayDataAdapter;
    private CalendarListViewActivity activity;
    private DatePickerView pvDate;
    /**
     * Markers grouped by pager position, then by the entry's date string, holding the star type
     * from activity.getStarType. It is rebuilt on GET_ALL_MARKER_NEW and reapplied on each page
     * change.
     */
    private HashMap<Integer, HashMap<String, Integer>> mFinalData = new HashMap<>();
    private Lunar mPickLunar;

    /**
     * Day chosen in the date picker or tapped on the calendar. iv_goto_sel_time navigates to it.
     */
    private long mSelectedTimeInMillis = 0;

    private LoadThemeHelper loadThemeHelper;

    // the first onResume skips reloading, since initView already loaded the data
    private boolean firstInit = true;

    /**
     * Message code for a finished day-entry load, whose obj is a non-null ArrayList<BaseDataInfo>.
     */
    private static final int  GET_DAY_DATA_OK = 10024;


    public CalendarListViewController(BaseActivity act) {
        super(act);
    }

    /**
     * Dispatches every click this controller is registered for by view id. The theme shortcuts
     * first check CommUtils.isCheckClickTime and drop the click when it returns false.
     */
    @Override
    public void onClick(View v) {
         if(v.getId() == R.id.today){
            /*back to selected month*/
             activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
        }else if(v.getId() == R.id.date_select){
            setBottomLayout(true);
        }else if(v.getId() == R.id.iv_pick_exit){
            activity.layoutMainCalendar.showChangeLayout(false);
        }else if(v.getId() == R.id.tv_picker_today){
            activity.layoutMainCalendar.showChangeLayout(false);
            //back to current month
            activity.mCurrentMonthPosition = activity.getIndexOfCurrentMonth();
            activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
            activity.cal_view_pager.setTodayIndex();

            toTime = DateUtil.getTheDayOfLastSecondTimeMillis();
            fromTime = DateUtil.getDayOffsetTimeInMillis(toTime,-1);
            getDateData(fromTime, toTime);
            activity.setTitleDate(toTime);

        }else if(v.getId() == R.id.iv_goto_sel_time){
            // Jumps to the day held in mSelectedTimeInMillis, whether it came from the picker or
            // from a calendar tap.
            activity.layoutMainCalendar.showChangeLayout(false);
            String time = DateUtil.getFormatDate(mSelectedTimeInMillis, "yyyy-MM-dd HH:mm:ss");

            // The date is split by formatting to text and parsing the parts back. DateUtil's month
            // is 1-based here, which is why month-1 is passed to the zero-based Calendar and pager
            // APIs. For example, a month part of "03" becomes 3, and index 2 is used.
            int  year = Integer.valueOf(DateUtil.getYear(time));
            int  month = Integer.valueOf(DateUtil.getMonth(time));
            int  day = Integer.valueOf(DateUtil.getDay(time));
            // back to selected month
            activity.mCurrentMonthPosition = activity.getIndexOfMonth(year, month-1);
            activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);

            activity.cal_view_pager.setSelectedDay(day);
            Calendar cal=Calendar.getInstance();
            // The range ends at 23:59:59 of the chosen day. Calendar.getInstance keeps the current
            // millisecond field, which cal.set does not touch.
            cal.set(year, month-1,day, 23, 59, 59);
            toTime = cal.getTimeInMillis();
            fromTime = DateUtil.getDayOffsetTimeInMillis(toTime,-1);
            getDateData(fromTime, toTime);
            activity.setTitleDate(toTime);

        }else if(v.getId() == R.id.iv_template){
            // Analytics event sent before opening the theme chooser; the escaped strings are
            // passed through unchanged.
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "\u65e5\u5386");
            MobclickAgent.onEvent(activity, "\u70b9\u51fb\u6d6e\u7ebd\u65b0\u5efa", map);
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.iv_write_note){
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "\u65e5\u5386");
            MobclickAgent.onEvent(activity, "\u70b9\u51fb\u6d6e\u7ebd\u8bb0\u4e8b", map);
            // Starts a new blank entry dated to the pager's selected day rather than to the
            // current clock time.
            Intent intentAdd = new Intent(activity, WebEditorActivity.class);
            intentAdd.putExtra("isNew", true);
            intentAdd.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
            activity.startActivity(intentAdd);
        }else if(v.getId() == R.id.iv_theme_more){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            // Opens the full theme list for the selected day and also calls showChangeLayout(true)
            // on the theme layout.
            Intent intent_theme_more = new Intent(activity, ThemeSelectActivity.class);
            intent_theme_more.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
            activity.startActivity(intent_theme_more);
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.tv_theme_story){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            // Each built-in theme button passes its fixed theme name and the template id stored in
            // the view's tag. The helper later reports back through loadThemeSuccess.
            loadThemeHelper.goToEditTheme("PictureStoryTheme", (String) activity.tv_theme_story.getTag());
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.tv_theme_diary){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            loadThemeHelper.goToEditTheme("DiaryTheme", (String) activity.tv_theme_diary.getTag());
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.tv_theme_to_do_list){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            loadThemeHelper.goToEditTheme("TodoTheme", (String) activity.tv_theme_to_do_list.getTag());
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.tv_theme_card){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            loadThemeHelper.goToEditTheme("CardTheme", (String) activity.tv_theme_card.getTag());
            activity.layoutMainTheme.showChangeLayout(true);
        }else if(v.getId() == R.id.tv_theme_number){
            if(!CommUtils.isCheckClickTime()){
                return;
            }
            loadThemeHelper.goToEditTheme("CountDownTheme", (String) activity.tv_theme_number.getTag());
            activity.layoutMainTheme.showChangeLayout(true);
        }
    }

    @Override
    protected void initView() {
        // currAct must be a CalendarListViewActivity; the cast fails with ClassCastException
        // otherwise. The pager must be set up before the day adapter, and both before initData.
        activity = (CalendarListViewActivity)currAct;
        loadThemeHelper = new LoadThemeHelper(activity);
        initViewPager();
        initDayDataAdapter();

        initData();
    }

    @Override
    protected void initData() {

        // Requests markers for the whole span between two fixed bounds so that every month page
        // can show them. The callback later feeds GET_ALL_MARKER_NEW.
        long seventies = DateUtil.getTimeMills("1900-01-01");
        long end = DateUtil.getTimeMills("2099-01-01");
        parseAsyncData(seventies,  end);
    }

    /**
     * Sets up the month view pager.
     */
    private void initViewPager() {
        // Check style 4 is used for "diary" mode and 5 for every other mode. mFromType must be
        // non-null, since equals is called on it.
        if(activity.mFromType.equals("diary")){
            activity.pageAdapter.setCheckStyle(4);
        }else{
            activity.pageAdapter.setCheckStyle(5);
        }
        activity.cal_view_pager.setAdapter(activity.pageAdapter);
        activity.cal_view_pager.setCurrentItem(activity.mCurrentMonthPosition);
        // PageChangeListener reloads the day list and reapplies markers whenever the visible month
        // changes.
        activity.cal_view_pager.addOnPageChangeListener(new PageChangeListener());

        activity.cal_view_pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by their offset: the centered page (position 0) is fully opaque, and
                // a page half scrolled away (position ±0.5) has alpha 0.5.
                page.setAlpha(1 - Math.abs(position));
            }
        });
    }

    /**
     * Creates the list, layout manager and adapter for the day list, then loads the current day's
     * entries. mDayDataAdapter must exist before initEventListener attaches its item listener.
     */
    public void initDayDataAdapter(){
        // Starts empty so item clicks have a list to read before the first load returns.
        mDayDateList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(activity);
        mDayDataAdapter = new CalendarDayDataAdapter(activity);
        mDayDataAdapter.setOpenChannel(activity.mFromType);
        activity.mDayDataContainer.setHasFixedSize(true);
        activity.mDayDataContainer.setLayoutManager(mLayoutManager);
        activity.mDayDataContainer.setAdapter(mDayDataAdapter);

        // Initial range: toTime is the last second of today, and fromTime is offset one day back
        // from it.
        toTime = DateUtil.getTheDayOfLastSecondTimeMillis();
        fromTime = DateUtil.getDayOffsetTimeInMillis(toTime,-1);
        getDateData(fromTime, toTime);

    }

    /**
     * Loads the entries of the given time range and posts them to the main handler.
     * @param startTime
     * @param endTime
     */
    private void getDateData(long startTime, final long endTime) {
        // Secret entries are included only when no notebook password is set.
        Boolean withSecret = !NotebookManager.isPasswordSet();

        // "diary" mode reads from NoteManager, and every other mode reads from FavoriteManager
        // with the same arguments.
        if("diary".equals(activity.mFromType)){
            NoteManager.asyncGetDataByCalendar(withSecret, 0, 0, startTime, endTime, new ICallBack(){
                @Override
                public void onSuccess(Object... messages) {

                    ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) messages[0];
                    // A null result becomes an empty list, so the adapter is cleared instead of
                    // keeping the previous day's entries.
                    if(dataInfo == null) dataInfo = new ArrayList<>();

                    // Stale-response guard: when the user picks another day before this load
                    // returns, toTime has moved on and this result is dropped. The result is
                    // posted through mainHandler so the adapter is updated from the handler rather
                    // than from the callback.
                    if(mainHandler != null && endTime == toTime){
                        Message msg = mainHandler.obtainMessage();
                        msg.what = GET_DAY_DATA_OK;
                        msg.obj = dataInfo;
                        mainHandler.sendMessage(msg);
                    }
                }
                @Override
                public void onFailed(Object... msg) {
                }
            });
        }
        else{
            FavoriteManager.asyncGetDataByCalendar(withSecret, 0, 0, startTime, endTime, new ICallBack(){
                @Override
                public void onSuccess(Object... messages) {

                    ArrayList<BaseDataInfo> dataInfo = (ArrayList<BaseDataInfo>) messages[0];
                    if(dataInfo == null) dataInfo = new ArrayList<>();


                    // Same staleness check as the diary branch; both branches must keep it, or an
                    // older day's entries could overwrite a newer selection.
                    if(mainHandler != null && endTime == toTime){
                        Message msg = mainHandler.obtainMessage();
                        msg.what = GET_DAY_DATA_OK;
                        msg.obj = dataInfo;
                        mainHandler.sendMessage(msg);
                    }
                }
                @Override
                public void onFailed(Object... msg) {
                }
            });

        }

    }


    @Override
    protected void initEventListener() {
        activity.pageAdapter.setOnEventListener(new CalendarPageAdapter.OnEventListener() {
            @Override
            public void onDayClick(long timeMillis) {
                // Day taps are posted as ON_DATE_SELECTED rather than handled inline, so the
                // selection and reload happen in processMainHandleMessage.
                sendMainHandlerMessage(ON_DATE_SELECTED,timeMillis);
            }
        });
        activity.today.setOnClickListener(this);
        activity.date_select.setOnClickListener(this);

        mDayDataAdapter.setItemListener(new CalendarDayDataAdapter.OnItemListener() {
            @Override
            public void OnItemClick(View view, int pos) {

                // pos indexes mDayDateList, which matches the adapter only because GET_DAY_DATA_OK
                // gives both the same list.
                String id = mDayDateList.get(pos).dataId;

                // All ids of the shown day are passed with the clicked id, so the viewer receives
                // the day's full id list.
                ArrayList<String> dataIds = new ArrayList<>();
                for(BaseDataInfo ddi:mDayDateList){
                    dataIds.add(ddi.dataId);
                }

                Intent intent = new Intent(activity, NoteViewFragmentActivity.class);
                intent.putExtra("dataId",id);
                intent.putStringArrayListExtra("dataIds",dataIds);
                activity.startActivity(intent);

            }
        });

        activity.iv_pick_exit.setOnClickListener(this);
        activity.iv_goto_sel_time.setOnClickListener(this);
        activity.tv_picker_today.setOnClickListener(this);
        activity.iv_template.setOnClickListener(this);
        activity.iv_write_note.setOnClickListener(this);
        activity.iv_theme_more.setOnClickListener(this);
        activity.tv_theme_story.setOnClickListener(this);
        activity.tv_theme_diary.setOnClickListener(this);
        activity.tv_theme_to_do_list.setOnClickListener(this);
        activity.tv_theme_card.setOnClickListener(this);
        activity.tv_theme_number.setOnClickListener(this);

        loadThemeHelper.setOnLoadThemeCompleteListener(new LoadThemeHelper.OnLoadThemeCompleteListener() {
            @Override
            public void onLoadThemeSuccess(String theme_id, String letter_paper) {
                // Forwards the helper's result; the choice of target screen is made in
                // loadThemeSuccess.
                loadThemeSuccess(theme_id,letter_paper);
            }
        });
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_DAY_DATA_OK :
                // Adopts the posted list as the new current list and hands the same instance to
                // the adapter.
                mDayDateList = (ArrayList<BaseDataInfo>) msg.obj;
                mDayDataAdapter.setDataList(mDayDateList);
                break;
            case ON_DATE_SELECTED:
                long time = (long)msg.obj;
                mSelectedTimeInMillis = time;
                // A tapped day's millis are used directly as the range end, unlike the picker and
                // page paths, which normalize to 23:59:59.
                toTime = mSelectedTimeInMillis;
                fromTime = DateUtil.getDayOffsetTimeInMillis(mSelectedTimeInMillis,-1);

                getDateData(fromTime, toTime);
                activity.setTitleDate(mSelectedTimeInMillis);

                break;
            case GET_ALL_MARKER_NEW:
                // Marker list from parseAsyncData. A null list leaves the existing markers
                // unchanged.
                ArrayList<CalendarInfo> calendarInfoList = (ArrayList<CalendarInfo>) msg.obj;
                if (calendarInfoList != null) {
                    // Sorting by CalendarInfo's natural order puts entries of the same month next
                    // to each other, which the grouping loop below requires. An unsorted list
                    // would split a month into pieces that overwrite each other in tempData.
                    Collections.sort(calendarInfoList);
                    mFinalData.clear();
                    HashMap<Integer, HashMap<String, Integer>> tempData = new HashMap<>();
                    HashMap<String, Integer> tempDataChild = new HashMap<>();

                    // group the sorted entries by pager position of their month
                    int lastPos = 0;
                    for (int i = 0; i < calendarInfoList.size(); i++) {
                        CalendarInfo info = calendarInfoList.get(i);
                        // Date.getYear counts from 1900 and getMonth is zero-based, so the values
                        // match the zero-based month index used by getIndexOfMonth.
                        Date date = new Date(DateUtil.getTimeMills(info.date));
                        int year = 1900 + date.getYear();
                        int month = date.getMonth();
                        int position = activity.pageAdapter.getIndexOfMonth(year, month);
                        // The first entry seeds lastPos, so no empty group is stored for a fake
                        // previous month.
                        if (i == 0) {
                            lastPos = position;
                        }
                        //last entry
                        if(i == calendarInfoList.size() - 1){
                            if(lastPos != position){
                                tempData.put(lastPos, tempDataChild);
                                tempDataChild = new HashMap<>();
                                lastPos = position;
                            }
                            // The star type is derived from how many data types that date holds.
                            tempDataChild.put(info.date, activity.getStarType(info.dataTypeInfoList.size()));
                            tempData.put(lastPos, tempDataChild);
                        }else{
                            if (lastPos != position){
                                tempData.put(lastPos, tempDataChild);
                                tempDataChild = new HashMap<>();
                            }
                            tempDataChild.put(info.date, activity.getStarType(info.dataTypeInfoList.size()));
                        }
                        // The position is remembered for the next entry's change check. In the
                        // last-entry branch it already equals position.
                        lastPos = position;
                    }
                    // The pager is updated through a second message, so the new map is applied
                    // when REFRESH_VIEW_PAGER is handled.
                    mFinalData = tempData;
                    sendMainHandlerMessage(REFRESH_VIEW_PAGER, null);
                }
                break;
            case REFRESH_VIEW_PAGER:
                activity.pageAdapter.setAdapterMarkers(mFinalData);
                break;
            default:
                break;
        }
    }

    /**
     * Asks DataManager for marker data within the given bounds, limited to the category codes
     * chosen by mode. Any mode other than "diary" or "collect" passes an empty category list.
     */
    private void parseAsyncData(long fromTime, long toTime) {
        ArrayList<String> categories = new ArrayList();
        if(activity.mFromType.equals("diary")){
            categories.add("1001");
            categories.add("1003");
            categories.add("1002");
            categories.add("1009");
        }else if(activity.mFromType.equals("collect")){
            categories.add("1006");
        }

        Boolean withSecret = !NotebookManager.isPasswordSet();

        DataManager.asyncGetDataForCalendar(withSecret, categories, fromTime, toTime, new ICallBackManager() {
            @Override
            public void onSuccess(Object... msg) {
                // Waits 500 ms in the callback before posting GET_ALL_MARKER_NEW.
                SystemClock.sleep(500);
                sendMainHandlerMessage(GET_ALL_MARKER_NEW, msg[0]);
            }
        });
    }


    /**
     * Shows or hides the date picker layout.
     * @param flag true to show, false to hide
     */
    private void setBottomLayout(boolean flag){
        // Shows or hides the picker layout and, in either case, reinitializes the picker from the
        // pager's selected day.
        activity.layoutMainCalendar.showChangeLayout(flag);
        initTimePicker();
    }

    /**
     * Select the time
     */
    private void initTimePicker() {

        // The picker always starts from the pager's currently selected day, discarding any earlier
        // picker choice that was not applied.
        mSelectedTimeInMillis = activity.cal_view_pager.getSelectedDayTimeInMillis();

        initDatePicker();

        //set current date
        activity.tv_date.setText(CommUtils.formatDate(mSelectedTimeInMillis, activity.getResources().getString(R.string.year_month_day2)));
        // The time label shows the current clock time, not a time taken from the selected day.
        activity.tv_time.setText(CommUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"));
        String week = CommUtils.getWeekOfDate(mSelectedTimeInMillis);
        activity.tv_week.setText(" " + week + " ");

        // Lunar date labels are computed from the selected millis and formatted with a string
        // resource.
        mPickLunar = new Lunar(mSelectedTimeInMillis);
        String lunarYear = mPickLunar.getLunarYear();
        String lunarMonth = mPickLunar.getLunarMonth();
        String lunarDay = mPickLunar.getLunarDay();
        //Chinese calendar date
        activity.tv_calendar_china.setText(activity.getResources().getString(R.string.calendar_chinese_year_month_day, lunarYear, lunarMonth, lunarDay));
    }

    /**
     * Select the Year & month & day
     */
    private void initDatePicker() {
        // The picker is built once and reused. Later calls only move it to the new date with
        // setTime below.
        if (pvDate == null) {
            pvDate = new DatePickerView(activity,WheelDate.Type.YEAR_MONTH_DAY, activity.ll_picker_time);
            //Control whether loop or not
            pvDate.setCyclic(true);
            //Listening to select results
            pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {

                    // A wheel change only updates the labels and mSelectedTimeInMillis. Navigation
                    // happens when iv_goto_sel_time is clicked.
                    mSelectedTimeInMillis = date.getTime();
                    activity.tv_date.setText(CommUtils.formatDate(mSelectedTimeInMillis, activity.getResources().getString(R.string.year_month_day2)));
                    activity.tv_time.setText(CommUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"));
                    String week = CommUtils.getWeekOfDate(mSelectedTimeInMillis);
                    activity.tv_week.setText(" " + week + " ");

                    //chinese calender
                    mPickLunar = new Lunar(mSelectedTimeInMillis);
                    String lunarYear = mPickLunar.getLunarYear();
                    String lunarMonth = mPickLunar.getLunarMonth();
                    String lunarDay = mPickLunar.getLunarDay();

                    // year month day
                    activity.tv_calendar_china.setText(activity.getResources().getString(R.string.calendar_chinese_year_month_day, lunarYear, lunarMonth, lunarDay));
                }
            });
        }
        pvDate.setTime(new Date(mSelectedTimeInMillis));
    }

    /**
     * Keeps the header, illustration, selected day and day list in step with the visible month
     * page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            CommLog.d(TAG, "page selected position:" + position);

            // Header year and month are derived from the page position by DateUtil, with "2000"
            // passed as an argument.
            activity.year.setText(activity.getResources().
                                getString(R.string.calendar_top_year, DateUtil.getYearByAdapterPos(position, "2000")));
            String m = DateUtil.getMonthByAdapterPos(activity,position);
            activity.month.setText(m);
            try {
                // A numeric month label is kept as is. Otherwise, the failing parse marks a month
                // name, which is shown at 20sp as its first three characters.
                Integer.parseInt(m);
            }catch (Exception e){
                activity.month.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                activity.month.setText(m.substring(0,3));
            }
            // The illustration index is computed from the full label m, not the shortened text.
            activity.mMonthIllustration.setBackgroundResource(CalendarListViewActivity.MONTH_ILLUSTRATION_RES_ID[CommUtils.getMonthOfIndex(m)]);

            //Update the new location used for return
            activity.mCurrentMonthPosition = position;

            //reset selected day.
            activity.pageAdapter.resetSelectedDay(position);
            // Reapplied on every page change so the newly shown month gets its markers.
            activity.pageAdapter.setAdapterMarkers(mFinalData);
            //set selected day.
            mSelectedTimeInMillis = activity.pageAdapter.getMonthViewCache(position).getSelectedDayTimeInMillis();

            String time = DateUtil.getFormatDate(mSelectedTimeInMillis, "yyyy-MM-dd HH:mm:ss");

            int  year = Integer.valueOf(DateUtil.getYear(time));
            int  month = Integer.valueOf(DateUtil.getMonth(time));
            int  day = Integer.valueOf(DateUtil.getDay(time));
            Calendar cal=Calendar.getInstance();
            // Normalizes to 23:59:59 of that day, as the iv_goto_sel_time branch does, so toTime
            // identifies this page's request.
            cal.set(year, month-1,day, 23, 59, 59);
            toTime = cal.getTimeInMillis();
            fromTime = DateUtil.getDayOffsetTimeInMillis(toTime,-1);

            getDateData(fromTime, toTime);
            activity.setTitleDate(toTime);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        CommLog.d("CalendarListView", "resume");
        if(!firstInit){
            getDateData(fromTime, toTime);
            initData();
        }
        firstInit = false;
    }

    private void loadThemeSuccess(String theme_id, String letter_paper) {
        // The "PictureStoryOne" paper opens photo multi-select in story mode with the current
        // system theme. Every other paper opens the template editor as a new entry. Both are dated
        // to the pager's selected day and limited to this app's package.
        if("PictureStoryOne".equals(letter_paper)){
            Intent intent = new Intent(activity, PhotoMutiSelectActivity.class);
            intent.putExtra("baseThemeName", theme_id);
            intent.putExtra("themeName", letter_paper);
            intent.putExtra("editorNewAddForNotebookList", "");
            intent.putExtra("tagName", "");
            //createTime
            intent.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
            intent.putExtra("isStory", true);
            intent.putExtra("moreSelect", true);
            intent.putExtra("systemTheme", NightModeToggle.getCurrentSystemTheme());
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        }else{
            Intent intentAdd = new Intent(activity, WebTemplateEditActivity.class);
            intentAdd.putExtra("isNew", true);
            intentAdd.putExtra("baseThemeName", theme_id);
            intentAdd.putExtra("themeName", letter_paper);
            intentAdd.putExtra("editorNewAddForNotebookList", "");
            intentAdd.putExtra("tagName", "");
            //createTime
            intentAdd.putExtra("createTime", activity.cal_view_pager.getSelectedDayTimeInMillis());
            intentAdd.setPackage(activity.getPackageName());
            activity.startActivity(intentAdd);
        }
    }
}
