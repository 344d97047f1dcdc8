package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import com.weldario.app.unit.R;
import com.weldario.mark.model.database.SettingDAO;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void tearDown() {
        stop();
    }

    /** Note defaults: pick a font size and colour, save, and the editor defaults keep them. */
    @Test
    public void changeDefaultFontAndSeeItStored() throws Exception {
        UserInfo user = signIn("fonts@notes.example");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DefaultSettingActivity.class).putExtra("isTheme", false);
        DefaultSettingActivity screen = Robolectric.buildActivity(DefaultSettingActivity.class, open).setup().get();
        Gallery sizes = (Gallery) screen.layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        sizes.performItemClick(null, 2100 + 4, 0);                 // 22: the fifth size
        Gallery colours = (Gallery) screen.layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        colours.performItemClick(null, 1400 + 2, 0);
        String colour = screen.fontColor;
        screen.tv_setting_save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(screen.isFinishing());

        SettingDAO stored = DBManager.getSettingDAO(screen, user.userid);
        assertEquals("5", stored.findSettingByKey("fontSize").value);
        assertEquals(colour, stored.findSettingByKey("fontColor").value);
        DefaultSettingActivity again = Robolectric.buildActivity(DefaultSettingActivity.class, open).setup().get();
        assertEquals(5, again.fontSize);
    }
}
