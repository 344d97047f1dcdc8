package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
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

    /** Account settings: delete the account, confirming with the password after a wrong one; the app signs out. */
    @Test
    public void deleteAccount() throws Exception {
        signIn("leaving@notes.example");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "leaving@notes.example".equals(settings.tv_user_account.getText().toString());
            }
        });
        settings.delete_user.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.iv_ops_first).performClick();
        ask.findViewById(R.id.iv_ops_second).performClick();
        ask.findViewById(R.id.tv_delete).performClick();

        ShadowActivity.IntentForResult check = shadowOf(settings).getNextStartedActivityForResult();
        final SecuritySystemActivity security = Robolectric.buildActivity(SecuritySystemActivity.class, check.intent).setup().get();
        security.et_password.setText("guess1234");
        security.tv_validate.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return security.tv_error_notice.getVisibility() == View.VISIBLE;
            }
        });
        security.et_password.setText("secret12");
        security.tv_validate.performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });
        confirm();
        assertEquals(110, shadowOf(security).getResultCode());

        shadowOf(settings).receiveResult(check.intent, 110, null);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
