/*
 * Calendar screen that opens on the current month and shows today's date in its title. onCreate
 * applies the theme, reads the "from" extra (falling back to "diary") and binds views in initView.
 * It then turns today's month into a page index counted from mMinMonth's year, creates a
 * CalendarListViewController for this activity and, through reflection, tries to add a second
 * controller from the running package. Last, it fills the year and month labels, the month
 * illustration and the title. Many views and state fields are public, so code that holds this
 * activity, such as the controllers built with it, can reach them. The back key first closes the
 * theme panel, then the time-picker panel, and only then leaves the screen.
 */
package com.weldario.app.note.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.CalendarListViewController;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.lunarcalendar.CalendarListMonth;
import com.weldario.app.unit.lunarcalendar.CalendarPageAdapter;
import com.weldario.app.unit.lunarcalendar.DateUtil;
import com.weldario.app.unit.view.WrapContentHeightViewPager;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;

import java.lang.reflect.Constructor;
import java.util.Calendar;

/**
 * 日历的新页面(日历)
 */
public class CalendarListViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wraps the time-picker panel and its masking view; onKeyDown closes it when it is open and
     * the theme panel is not.
     */
    public ValueAnimatorHelper layoutMainCalendar;
    /**
     * Wraps the theme panel and its background view; onKeyDown checks it before the calendar
     * panel, so an open theme panel closes first.
     */
    public ValueAnimatorHelper layoutMainTheme;
    public LinearLayout act_calendar_weekday_label, mMonthIllustration, encrypted_tips_container,ll_picker_time;
    public RelativeLayout calendar_beauty_top;
    public TextView year, month, tv_calendar_china, tv_picker_today;
    public TextView today;
    public TextView date_select;
    public TextView create_crash;
    public WrapContentHeightViewPager cal_view_pager;
    public TextView tv_theme_story, tv_theme_diary, tv_theme_to_do_list, tv_theme_card, tv_theme_number,tv_title;
    public  LinearLayout ll_main_parent;//主界面外面的一层
    public ImageView iv_pick_exit, iv_goto_sel_time, iv_write_note,iv_theme_more,iv_template;
    public TextView tv_date,tv_week,tv_time;
    /**
     * Twelve month drawables. onCreate indexes them with CommUtils.getMonthOfIndex(currentMonth),
     * so that value must fall in 0..11.
     */
    public static final int[] MONTH_ILLUSTRATION_RES_ID = {
            R.mipmap.calendar_january,
            R.mipmap.calendar_february,
            R.mipmap.calendar_march,
            R.mipmap.calendar_april,
            R.mipmap.calendar_may,
            R.mipmap.calendar_june,
            R.mipmap.calendar_july,
            R.mipmap.calendar_august,
            R.mipmap.calendar_september,
            R.mipmap.calendar_october,
            R.mipmap.calendar_november,
            R.mipmap.calendar_december,
    };
    public RecyclerView mDayDataContainer;
    /**
     * Only its getYear() is read: it is the base year of every page index, and index 0 is month 0
     * of that year.
     */
    public CalendarListMonth mMinMonth = new CalendarListMonth(2000, 0, 1);

    //刚创建的时候
    public int mCurrentMonthPosition = 0;
    /**
     * Set in onCreate to the same index as mCurrentMonthPosition.
     */
    public int mViewPagerPreItem = 0;
    public CalendarPageAdapter pageAdapter;
    /**
     * Any value other than "diary" hides the write-note and template icons in initView.
     */
    public String mFromType = "diary";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout inflates with the current night or day theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_calendar_list_view);
        // getStringExtra returns null when the extra is absent, so the check below restores the
        // "diary" default.
        mFromType = getIntent().getStringExtra("from");
        if (mFromType == null) {
            mFromType = "diary";
        }
        // Must run after mFromType is set, because initView calls mFromType.equals. It must also
        // run before the header is filled, because year, month, mMonthIllustration and tv_title
        // are bound here.
        initView();
        // Example: a year three past the base year with Calendar.MONTH 4 gives (3)*12 + 4 = 40.
        mCurrentMonthPosition = getIndexOfCurrentMonth();
        mViewPagerPreItem = mCurrentMonthPosition;
        // baseController is not declared in this class; the primary controller is built with this
        // activity.
        baseController = new CalendarListViewController(this);
        // Builds "<package>.controller.CalendarListViewController" from the runtime package name.
        // It then looks up a constructor that takes this activity type and adds the instance to
        // otherControllers. Any failure in lookup, construction or the cast is caught and printed,
        // and onCreate goes on with the primary controller only.
        String packageStr = getPackageName();
        if (!packageStr.equals("")) {
            try {
                Class<?> cls = Class.forName(packageStr
                        + ".controller.CalendarListViewController");
                Constructor constructor = cls.getConstructor(CalendarListViewActivity.class);
                Object object = constructor.newInstance(this);
                otherControllers.add((BaseController) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Derives the header year string and month text from the page index through DateUtil.
        String currentCreateMarkMonth = DateUtil.getYearByAdapterPos(mCurrentMonthPosition,"2000");
        String currentMonth = DateUtil.getMonthByAdapterPos(this, mCurrentMonthPosition);
        year.setText(getResources().getString(R.string.calendar_top_year,currentCreateMarkMonth));
        month.setText(currentMonth);
        // Probes whether the month text is numeric. If parsing throws (for example "September"),
        // the text is shrunk to 20sp and cut to three characters ("Sep"), so a non-numeric month
        // text needs at least three characters or substring throws.
        try{
            Integer.parseInt(currentMonth);
        }catch (Exception e){
            month.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            month.setText(currentMonth.substring(0,3));
        }
        // Picks the month's illustration from MONTH_ILLUSTRATION_RES_ID.
        mMonthIllustration.setBackgroundResource(MONTH_ILLUSTRATION_RES_ID[CommUtils.getMonthOfIndex(currentMonth)]);
        // Formats the current time with the year_month_day pattern string resource; setTitleDate
        // uses the same pattern for other times.
        String nowDate = CommUtils.formatDate(System.currentTimeMillis(),getResources().getString(R.string.year_month_day));
        tv_title.setText(nowDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds views and builds the two panel helpers and the page adapter. Only the back view and
     * create_crash get this activity as their click listener here.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        cal_view_pager = (WrapContentHeightViewPager) findViewById(R.id.cal_view_pager);
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        today = (TextView) findViewById(R.id.today);
        create_crash = (TextView) findViewById(R.id.create_crash);
        create_crash.setOnClickListener(this);

        mDayDataContainer = (RecyclerView) findViewById(R.id.day_data_container);
        encrypted_tips_container = (LinearLayout) findViewById(R.id.encrypted_tips_container);
        calendar_beauty_top =(RelativeLayout) findViewById(R.id.calendar_beauty_top);
        ll_main_parent = (LinearLayout) findViewById(R.id.ll_main_parent);
        act_calendar_weekday_label =(LinearLayout) findViewById(R.id.act_calendar_weekday_label);

        mMonthIllustration = (LinearLayout) findViewById(R.id.ll_month_illustration);
        date_select = (TextView) findViewById(R.id.date_select);
        ll_picker_time = (LinearLayout) findViewById(R.id.ll_picker_time);
        iv_pick_exit = (ImageView) findViewById(R.id.iv_pick_exit);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_calendar_china = (TextView)findViewById(R.id.tv_calendar_china);
        iv_goto_sel_time = (ImageView) findViewById(R.id.iv_goto_sel_time);
        tv_picker_today = (TextView) findViewById(R.id.tv_picker_today);
        iv_write_note = (ImageView) findViewById(R.id.iv_write_note);
        iv_template = (ImageView) findViewById(R.id.iv_template);

        // These panels and their backdrop views are only needed to build the ValueAnimatorHelper
        // pairs below, so they stay local.
        View view_masking = findViewById(R.id.view_masking);
        View view_theme_bg = findViewById(R.id.view_theme_bg);
        LinearLayout calendar_time_picker = (LinearLayout) findViewById(R.id.calendar_time_picker);
        LinearLayout layout_main_theme = (LinearLayout) findViewById(R.id.layout_main_theme);
        iv_theme_more = (ImageView) findViewById(R.id.iv_theme_more);
        tv_theme_story = (TextView) findViewById(R.id.tv_theme_story);
        tv_theme_diary = (TextView) findViewById(R.id.tv_theme_diary);
        tv_theme_to_do_list = (TextView) findViewById(R.id.tv_theme_to_do_list);
        tv_theme_card = (TextView) findViewById(R.id.tv_theme_card);
        tv_theme_number = (TextView) findViewById(R.id.tv_theme_number);
        // The write-note and template icons show only when the screen was opened from "diary".
        if (mFromType.equals("diary")){
            iv_write_note.setVisibility(View.VISIBLE);
            iv_template.setVisibility(View.VISIBLE);
        }else {
            iv_write_note.setVisibility(View.GONE);
            iv_template.setVisibility(View.GONE);
        }
        layoutMainTheme = new ValueAnimatorHelper(layout_main_theme, view_theme_bg);
        layoutMainCalendar = new ValueAnimatorHelper(calendar_time_picker, view_masking);

        // The adapter is built with this activity and kept in the public pageAdapter field; this
        // method does not set it on cal_view_pager.
        pageAdapter = new CalendarPageAdapter(this);

    }

    /**
     * Maps a count to a type: below 3 gives 1, and 3 or more gives 2. For example 2 gives 1, 3
     * gives 2, and any negative number gives 1.
     */
    public int getStarType(int number) {
        int type = 1;
        if (number < 3) {
            type = 1;
        } else {
            type = 2;
        }
        return type ;
    }

    /**
     * Reads the year and the zero-based month of the current time and converts them with
     * getIndexOfMonth.
     */
    public int getIndexOfCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        return getIndexOfMonth(year, month);
    }

    /**
     * month is zero-based as in Calendar.MONTH. Years before the base year give negative indices,
     * and there is no upper bound check. Example: base year + 1 with month 11 gives 12 + 11 = 23.
     */
    public int getIndexOfMonth(int year, int month) {
        return (year - mMinMonth.getYear()) * 12 + month;
    }

    /**
     * Compares the clicked id against three views; iv_clear empties the encrypted-tips container
     * of all its children.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            onBack();
        }
        if (viewId == R.id.create_crash) {
            createCrash();
        }
        if (viewId == R.id.iv_clear) {
            encrypted_tips_container.removeAllViews();
        }
    }

    /**
     * For the back key, the first step that applies wins: an open theme panel closes, otherwise an
     * open calendar panel closes. In either of those cases the method returns false without
     * passing the event to super. Only when neither panel is open does onBack run and the event
     * count as handled. All other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layoutMainTheme.getIsOpenChangeLayout()) {
                layoutMainTheme.showChangeLayout(false);
            } else if (layoutMainCalendar.getIsOpenChangeLayout()) {
                layoutMainCalendar.showChangeLayout(false);
            } else {
                onBack();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * overridePendingTransition comes right after finish so the fade-in and fade-out animations
     * apply to this exit.
     */
    public void onBack() {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 创建问题后动画
     */
    private void createCrash() {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(ll_main_parent, "translationY", 0,-(calendar_beauty_top.getHeight()-act_calendar_weekday_label.getHeight())).setDuration(1000);
        animator1.start();
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                ll_main_parent.setTranslationY(cVal);
            }
        });
    }

    /**
     * Handles only request code 10005. Missing data or extras end the method. A result_type of 1
     * opens WebViewActivity at result_string with an empty title, and 2 shows a failure toast.
     * getInt returns 0 for an absent key, so neither branch runs then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10005) {
            if (data == null)
                return;
            Bundle extras = data.getExtras();
            if (extras == null)
                return;
            if (extras.getInt("result_type") == 1) {
                String dataUrl = extras.getString("result_string");
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("dataUrl", dataUrl);
                intent.putExtra("dataTitle", "");
                startActivity(intent);
            } else if (extras.getInt("result_type") == 2) {
                CommUtils.showToast(
                        getResources().getString(R.string.collection_analysis_code_failure));
            }
        }
    }
    /**
     * Reformats the title for any millisecond time, using the same year_month_day pattern as
     * onCreate.
     */
    public void setTitleDate(long dateTime){
        String nowDate = CommUtils.formatDate(dateTime,getResources().getString(R.string.year_month_day));
        tv_title.setText(nowDate);
    }
}
