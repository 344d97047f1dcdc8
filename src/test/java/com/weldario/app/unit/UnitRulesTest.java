package com.weldario.app.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.weldario.app.unit.adapter.RecycleBinAdapter;
import com.weldario.app.unit.entity.TagModel;
import com.weldario.app.unit.entity.TrashModel;
import com.weldario.app.unit.lunarcalendar.Lunar;
import com.weldario.app.unit.lunarcalendar.MonthDay;
import com.weldario.app.unit.util.ValidatorUtil;
import com.weldario.mark.model.entity.NoteDataInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Rules of app.unit's shared parts that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitRulesTest {

    /**
     * The user lives in a static field, so it is cleared after each test, or the next test would
     * start signed in.
     */
    @After
    public void freshApp() throws Exception {
        TestApp.reset();
    }

    private static String lunar(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. Noon keeps the instant far from either
        // midnight.
        cal.set(year, month - 1, day, 12, 0, 0);
        Lunar lunar = new Lunar(cal.getTimeInMillis());
        return lunar.getLunarYear() + " " + lunar.getLunarMonth() + " " + lunar.getLunarDay();
    }

    /** The calendar shows the lunar date of a solar day: year turns at 正月初一, leap months are named. */
    @Test
    public void lunarDateOfKnownDays() {
        assertEquals("丙申 正月 初一", lunar(2016, 2, 8));
        // 2017-07-23 opens the leap sixth month, so the month name carries 闰.
        assertEquals("丁酉 闰六月 初一", lunar(2017, 7, 23));
        // The solar year 2020 has already begun, but the lunar year stays 己亥 until 正月初一 on the
        // next day.
        assertEquals("己亥 腊月 三十", lunar(2020, 1, 24));
        assertEquals("庚子 正月 初一", lunar(2020, 1, 25));
        // the month view shows the month name on the first day of a lunar month, the day name otherwise
        assertEquals("闰六月", new MonthDay(2017, Calendar.JULY, 23).getLunarText());
        assertEquals("初二", new MonthDay(2017, Calendar.JULY, 24).getLunarText());
    }

    /** The recycle bin gives a row for a deleted reminder too, which has no layout of its own. */
    @Test
    public void recycleBinHasARowForAReminder() {
        NoteDataInfo remind = new NoteDataInfo();
        remind.dataCategory = "1002";
        ArrayList<ArrayList<TrashModel>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Collections.singletonList(new TrashModel(remind))));
        RecycleBinAdapter adapter = new RecycleBinAdapter(RuntimeEnvironment.getApplication());
        adapter.setAdapterData(new ArrayList<>(Collections.singletonList("remind")), rows);
        // With a null convertView the adapter must build the row itself. The only check is that a
        // row comes back.
        assertNotNull(adapter.getChildView(0, 0, true, null, new ExpandableListView(RuntimeEnvironment.getApplication())));
    }

    /** The tag list sorts and groups tag names by their pinyin (letters as they are, upper case). */
    @Test
    public void tagNamesSortByPinyin() {
        List<TagModel> tags = new ArrayList<>();
        // Latin and Chinese names are mixed. "apple" keeps its letters, upper-cased, so APPLE
        // sorts before GONGZUO.
        for (String name : Arrays.asList("旅行", "日记", "apple", "工作")) {
            tags.add(new TagModel(1, name, name));
        }
        Collections.sort(tags);
        List<String> sorted = new ArrayList<>();
        for (TagModel tag : tags) {
            sorted.add(tag.tagName + "=" + tag.tagPinyin);
        }
        // 旅 is spelled with V for ü, giving LVXING.
        assertEquals(Arrays.asList("apple=APPLE", "工作=GONGZUO", "旅行=LVXING", "日记=RIJI"), sorted);
    }

    /** Finding an account by phone takes only mainland mobile numbers; a head image is fetched only from a link. */
    @Test
    public void phoneAndLinkChecks() {
        assertTrue(ValidatorUtil.isMobile("13800138000"));
        // 10 digits and a letter are refused below, as is a second digit of 2 here.
        assertFalse(ValidatorUtil.isMobile("12800138000"));
        assertFalse(ValidatorUtil.isMobile("1380013800"));
        assertFalse(ValidatorUtil.isMobile("1380013800a"));
        assertTrue(ValidatorUtil.isUrl("https://img.example/head.png"));
        // A local file path is not a link, so no fetch is made for it.
        assertFalse(ValidatorUtil.isUrl("/data/user/0/head.png"));
    }
}
