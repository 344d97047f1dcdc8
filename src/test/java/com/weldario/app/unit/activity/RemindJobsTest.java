/*
 * Drives the writing-reminder screen against the shared API stub. A signed-in account that has a
 * binding stored through api.bindWeixin turns the reminder on, sets the hour wheel to 21 and
 * leaves the screen. A fresh instance of the screen must then show the same hour and a checked
 * switch. The switch, the save and the reload each wait through until, which idles the main looper
 * in small steps for up to 15 seconds.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.weldario.app.unit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    @After
    public void tearDown() {
        // stop swaps back to the device id, which signs the user out, and stops the loopback file
        // server, so each test starts signed out.
        stop();
    }

    /** Writing reminder: switch it on, pick 21 o'clock, go back; the server keeps it and the screen shows it again. */
    @Test
    public void setReminder() throws Exception {
        signIn("remind@notes.example");
        // The binding is made before the screen is built, so that whatever the screen loads during
        // setup already includes it.
        api.bindWeixin("remind@notes.example", "wx-openid-7");
        final RemindWriteActivity screen = Robolectric.buildActivity(RemindWriteActivity.class).setup().get();
        final View timeRow = screen.findViewById(R.id.rl_remind_write_two);
        screen.findViewById(R.id.cb_open_remind_write).performClick();
        // The time row may show only after pending main-looper work has run, so its visibility is
        // polled rather than asserted right after the click.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return timeRow.getVisibility() == View.VISIBLE;
            }
        });
        timeRow.performClick();
        // The hour wheel is found by position, as the first child of the first child of the picker
        // container, so any change to that layout breaks these casts.
        NumberPicker hours = (NumberPicker) ((LinearLayout) ((LinearLayout) screen.findViewById(R.id.ll_picker_time)).getChildAt(0)).getChildAt(0);
        int before = hours.getValue();
        hours.setValue(21);                                 // the user turns the wheel to 21
        // NumberPicker.setValue does not notify listeners, so the registered listener is called by
        // hand with the old and new value, as a real turn of the wheel would.
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, before, 21);
        // The expected label is built from the same format resource with "21", so the test does
        // not depend on the wording of any locale.
        final String shown = screen.getString(R.string.remind_hour, "21");
        assertEquals(shown, ((TextView) screen.findViewById(R.id.tv_show_time)).getText().toString());
        // Leaving the screen stores the reminder, and the success toast marks that the save has
        // finished.
        screen.findViewById(R.id.iv_back).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.remind_operate_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A second instance must load the stored hour again, so its label is awaited rather than
        // read at once.
        final RemindWriteActivity again = Robolectric.buildActivity(RemindWriteActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shown.equals(((TextView) again.findViewById(R.id.tv_show_time)).getText().toString());
            }
        });
        assertTrue(((CheckBox) again.findViewById(R.id.cb_open_remind_write)).isChecked());
    }
}
