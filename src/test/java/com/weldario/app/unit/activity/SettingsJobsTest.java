/*
 * Exercises settings screens end to end for a freshly signed-in account: note font defaults,
 * account deletion, night mode, the main skin and the water mark. Each test drives views directly,
 * opens follow-up screens from the intents Robolectric records, and checks the result both on
 * screen and, where the settings are stored, through the per-user SettingDAO. Asynchronous steps
 * are awaited with until, and dialogs are reached through ShadowDialog.getLatestDialog. The
 * topColour helper resolves the theme's top-bar colour, so that night mode and skin changes can be
 * compared against colour resources.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.model.database.SettingDAO;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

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
        // With isTheme set to false, the test works only with the font size and colour wheels
        // inside layout_font_size_and_color.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DefaultSettingActivity.class).putExtra("isTheme", false);
        DefaultSettingActivity screen = Robolectric.buildActivity(DefaultSettingActivity.class, open).setup().get();
        Gallery sizes = (Gallery) screen.layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
        // The view argument is null, so only the raw position and id reach the gallery's
        // item-click listener.
        sizes.performItemClick(null, 2100 + 4, 0);                 // 22: the fifth size
        Gallery colours = (Gallery) screen.layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
        colours.performItemClick(null, 1400 + 7, 0);                // #00ACC1: a colour without red keeps its digits
        assertEquals("#00acc1", screen.fontColor);
        // The second pick replaces the first one. The saved colour is read back from fontColor
        // rather than written out, so only the first pick's exact text is checked.
        colours.performItemClick(null, 1400 + 2, 0);
        String colour = screen.fontColor;
        screen.tv_setting_save.performClick();
        // Idling the main looper lets the save post its confirmation dialog, and pressing that
        // dialog's yes button is what finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(screen.isFinishing());

        // The stored values are read straight from the per-user DAO by key, independently of the
        // screen. The fifth size is expected to be saved as the string "5".
        SettingDAO stored = DBManager.getSettingDAO(screen, user.userid);
        assertEquals("5", stored.findSettingByKey("fontSize").value);
        assertEquals(colour, stored.findSettingByKey("fontColor").value);
        // A new instance built with the same intent must read the saved size back as the number 5.
        DefaultSettingActivity again = Robolectric.buildActivity(DefaultSettingActivity.class, open).setup().get();
        assertEquals(5, again.fontSize);
    }

    /** Account settings: delete the account, confirming with the password after a wrong one; the app signs out. */
    @Test
    public void deleteAccount() throws Exception {
        signIn("leaving@notes.example");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The account label is filled in after the screen starts, so the test waits for it before
        // opening the delete dialog.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "leaving@notes.example".equals(settings.tv_user_account.getText().toString());
            }
        });
        settings.delete_user.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Both option views are clicked before tv_delete, in the same order a user follows in this
        // dialog.
        ask.findViewById(R.id.iv_ops_first).performClick();
        ask.findViewById(R.id.iv_ops_second).performClick();
        ask.findViewById(R.id.tv_delete).performClick();

        // Robolectric records the password check started for a result but does not launch it, so
        // the security screen is built from the captured intent.
        ShadowActivity.IntentForResult check = shadowOf(settings).getNextStartedActivityForResult();
        final SecuritySystemActivity security = Robolectric.buildActivity(SecuritySystemActivity.class, check.intent).setup().get();
        // A wrong password must bring up the error notice before the right one is tried.
        security.et_password.setText("guess1234");
        security.tv_validate.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return security.tv_error_notice.getVisibility() == View.VISIBLE;
            }
        });
        // "secret12" is the password that signIn gives every test account.
        security.et_password.setText("secret12");
        security.tv_validate.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });
        // confirm idles the looper and presses the MaterialDialog's positive button. After that,
        // the security screen must have set result code 110.
        confirm();
        assertEquals(110, shadowOf(security).getResultCode());

        // Results are not passed between activities on their own, so the settings screen is handed
        // the same request intent together with code 110.
        shadowOf(settings).receiveResult(check.intent, 110, null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
    }

    /** Night mode: switched on from the account menu; the screens opened next are dark. */
    @Test
    public void switchOnNightMode() throws Exception {
        signIn("night@notes.example");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // tap finds the shown view carrying the night-mode text and clicks its nearest clickable
        // ancestor.
        tap(account, R.string.night_mode);
        assertTrue(NightModeToggle.getState());
        GestureManageActivity next = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        // The screen opened next must resolve its top-bar attribute to the night colour
        // light_black.
        assertEquals(next.getResources().getColor(R.color.light_black), topColour(next));
    }

    /** Main style: pick the blue skin; the screens opened next have a blue top bar. */
    @Test
    public void pickBlueSkin() throws Exception {
        signIn("skin@notes.example");
        MainStyleSetupActivity style = Robolectric.buildActivity(MainStyleSetupActivity.class).setup().get();
        GridView colours = (GridView) style.findViewById(R.id.gridview_main_sky);
        // Grid position 3 is the colour whose result the test expects to be colorful_sky_blue.
        colours.performItemClick(colours.getChildAt(3), 3, 3);
        // Going back from the style screen must start AccountActivity.
        style.onBackPressed();
        assertEquals(AccountActivity.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());
        GestureManageActivity next = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        assertEquals(next.getResources().getColor(R.color.colorful_sky_blue), topColour(next));
    }

    /** Water mark: switch it on, type its text, pick the second style, go back; the settings are kept. */
    @Test
    public void setWaterMark() throws Exception {
        UserInfo user = signIn("mark@notes.example");
        WaterMarkActivity screen = Robolectric.buildActivity(WaterMarkActivity.class).setup().get();
        screen.findViewById(R.id.cb_open_water_mark).performClick();
        // Switching the water mark on opens a dialog, which is closed before the text is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        ((EditText) screen.findViewById(R.id.et_water_mark)).setText("Ann's diary");
        ((RecyclerView) screen.findViewById(R.id.rv_water_mark)).getChildAt(1).performClick();
        // Leaving the screen stores the settings and finishes it.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());

        SettingDAO stored = DBManager.getSettingDAO(screen, user.userid);
        // The settings are stored as strings: "1" for on and "2" for the style at child index 1 of
        // the list.
        assertEquals("1", stored.findSettingByKey("waterMarkStatus").value);
        assertEquals("Ann's diary", stored.findSettingByKey("waterMarkText").value);
        assertEquals("2", stored.findSettingByKey("waterMarkStyle").value);
        WaterMarkActivity again = Robolectric.buildActivity(WaterMarkActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_open_water_mark)).isChecked());
        assertEquals("Ann's diary", ((EditText) again.findViewById(R.id.et_water_mark)).getText().toString());
    }

    /**
     * resolveAttribute is called with resolveRefs set to true, so resourceId names the colour
     * resource that all_top_color points to in the current theme. That resource is then turned
     * into the colour value.
     */
    private static int topColour(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.all_top_color, value, true);
        return screen.getResources().getColor(value.resourceId);
    }
}
