package com.weldario.app.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.weldario.app.note.R;
import com.weldario.app.unit.lunarcalendar.CalendarListMonth;
import com.weldario.app.unit.lunarcalendar.CalendarListMonthView;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    private ApiServer api;

    @Before
    public void logIn() throws Exception {
        api = NoteJobs.logIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Write a diary on a day picked in the calendar; the calendar lists it on that day and not on today. */
    @Test
    public void diaryOnItsDay() throws Exception {
        ActivityController<CalendarListViewActivity> controller = Robolectric.buildActivity(
                CalendarListViewActivity.class, new Intent().putExtra("from", "diary")).setup();
        CalendarListViewActivity calendar = controller.get();
        NoteJobs.idle();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int day = today == 1 ? 2 : 1;
        tapDay(calendar, day);

        calendar.findViewById(R.id.iv_write_note).performClick();
        NoteJobs.idle();
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(edit.getLongExtra("createTime", 0));
        assertEquals(day, picked.get(Calendar.DAY_OF_MONTH));
        WebTemplateEditActivity editor = Robolectric.buildActivity(WebTemplateEditActivity.class, edit).setup().get();
        NoteJobs.idle();
        NoteJobs.save(editor, "Harbour walk", "<p>Boats at dawn</p>");

        controller.pause().resume();
        NoteJobs.idle();
        assertTrue(NoteJobs.shows(calendar.mDayDataContainer, "Harbour walk"));
        tapDay(calendar, today);
        assertFalse(NoteJobs.shows(calendar.mDayDataContainer, "Harbour walk"));
    }

    /** Taps a day of the month shown, in its cell of the month grid. */
    private static void tapDay(CalendarListViewActivity calendar, int day) {
        CalendarListMonthView monthView = calendar.pageAdapter.getPrimaryItem();
        CalendarListMonth month = calendar.pageAdapter.getItemMonth(calendar.cal_view_pager.getCurrentItem());
        int index = month.getFirstWeekday() + day - 1;
        float cellWidth = monthView.getWidth() / 7f;
        float rowHeight = monthView.getHeight() / (float) month.getWeekRows();
        float x = (index % 7 + 0.5f) * cellWidth;
        float y = (index / 7 + 0.5f) * rowHeight;
        long now = SystemClock.uptimeMillis();
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        NoteJobs.idle();
    }
}
