/*
 * Robolectric tests of the note list and calendar screens. Every test runs as the device user and
 * resets the app after itself. addNote stores a note of a given kind with a chosen creation time;
 * one test checks the view holder class the list uses for each kind, in newest-first order, and
 * the other checks which notes the calendar shows for today and for a day chosen on its date
 * wheels.
 */
package com.weldario.app.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.weldario.app.note.activity.CalendarListViewActivity;
import com.weldario.app.note.activity.NoteListActivity;
import com.weldario.app.unit.TestApp;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Rules the note list screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListRulesTest {

    @Before
    public void deviceUser() throws Exception {
        TestApp.useDeviceUser();
    }

    @After
    public void freshApp() throws Exception {
        TestApp.reset();
    }

    private static void addNote(String ntype, String title, long createTime) {
        // An empty kind makes a plain note with HTML content; any other kind makes a JsonDataInfo
        // whose JSON carries the title.
        NoteDataInfo note = ntype.isEmpty() ? new NoteDataInfo() : new JsonDataInfo();
        note.ntype = ntype;
        note.dataTitle = title;
        note.dataContent = ntype.isEmpty() ? "<p>" + title + "</p>" : "{\"yinji_title\":\"" + title + "\"}";
        note.createTime = createTime;
        NoteManager.addNoteData(note);
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; zeroing seconds and milliseconds makes the
        // times exact.
        cal.set(year, month - 1, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The note list shows a plain note, a diary, a to-do, a card, a count-down and a story each in its own card. */
    @Test
    public void noteListGivesEachKindItsCard() throws Exception {
        // One second apart starting a minute ago, so the order is fixed and the last kind in the
        // array is the newest.
        long t = System.currentTimeMillis() - 60000;
        String[] kinds = {"", "DiaryTheme", "TodoTheme", "CardTheme", "CountDownTheme", "PictureStoryTheme"};
        for (int i = 0; i < kinds.length; i++) {
            addNote(kinds[i], "note " + i, t + i * 1000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("timeMillisFromCalendar", System.currentTimeMillis());
        final NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        // Waits until all six items are laid out on screen.
        TestApp.waitFor(() -> list.main_recycler_view.getChildCount() == kinds.length);

        List<String> holders = new ArrayList<>();
        RecyclerView rv = list.main_recycler_view;
        for (int i = 0; i < rv.getChildCount(); i++) {
            holders.add(rv.getChildViewHolder(rv.getChildAt(i)).getClass().getSimpleName());
        }
        // newest first
        assertEquals(Arrays.asList("StoryHolder", "CountHolder", "CardHolder", "ToDoHolder", "DiaryHolder", "NoteHolder"),
                holders);
    }

    /** The calendar lists today's notes, and those of a day picked on its wheels (after the tip of the diary channel). */
    @Test
    public void calendarListsTheNotesOfThePickedDay() throws Exception {
        addNote("", "eve", at(2016, 2, 7, 23, 30));
        addNote("", "morning", at(2016, 2, 8, 0, 10));
        addNote("", "night", at(2016, 2, 8, 23, 50));
        addNote("", "next day", at(2016, 2, 9, 0, 5));
        addNote("", "today", System.currentTimeMillis());
        final CalendarListViewActivity calendar = Robolectric.buildActivity(CalendarListViewActivity.class).setup().get();
        // One note is made today, but two children appear; child 0 is not a note, so today's note
        // sits at index 1.
        TestApp.waitFor(() -> calendar.mDayDataContainer.getChildCount() == 2);
        assertEquals("today", title(calendar.mDayDataContainer.getChildAt(1)));

        calendar.date_select.performClick();
        // The first child of ll_picker_time holds three wheels: year, month and day, in that
        // order.
        ViewGroup wheels = (ViewGroup) calendar.ll_picker_time.getChildAt(0);
        turn((NumberPicker) wheels.getChildAt(0), 2016);
        turn((NumberPicker) wheels.getChildAt(1), 2);
        turn((NumberPicker) wheels.getChildAt(2), 8);
        calendar.iv_goto_sel_time.performClick();
        // Three children: the first, not a note, plus the two notes of the picked day; the notes
        // just before and just after that day are left out, and the later note is listed first.
        TestApp.waitFor(() -> calendar.mDayDataContainer.getChildCount() == 3);

        RecyclerView rv = calendar.mDayDataContainer;
        assertEquals("night", title(rv.getChildAt(1)));
        assertEquals("morning", title(rv.getChildAt(2)));
    }

    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // setValue does not call the change listener, so the registered listener is called
        // directly with the old and new values, as a user's turn would.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static String title(View item) {
        // Reads the item's tv_title text.
        return ((TextView) item.findViewById(R.id.tv_title)).getText().toString();
    }
}
