/*
 * Drives the account screens through register, log in, log out, password change, nickname change,
 * phone binding and password recovery by phone. Each test builds a screen with Robolectric, types
 * into and clicks views by id, then checks the latest toast, the next started intent and the user
 * held by UserManager. The statically imported UnitJobs helpers do the typing, clicking, waiting
 * and account setup. Tests that need a signed-in user first create the account with account and
 * then call signIn, so the screen opens with that user current. Steps whose outcome may arrive
 * later are followed by until or finished before anything is asserted.
 */
package com.weldario.app.unit.activity;

import static com.weldario.app.unit.activity.UnitJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Only this class calls start before each test; the other job classes here call only stop
        // afterwards.
        start();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** Register: a new account by mobile number and the SMS code; the app signs it in. */
    @Test
    public void registerByPhone() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // This toggle comes before the phone, code and password fields are filled, so the
        // registration form is the one used.
        click(a, R.id.tv_register_or_login);
        type(a, R.id.et_user_phone, "13800000001");
        click(a, R.id.rl_send_code);
        // The code is requested for the same number only after the send button was clicked, so the
        // typed code belongs to this request.
        type(a, R.id.et_verify_code, smsCode("13800000001"));
        type(a, R.id.et_set_pwd, "secret12");
        click(a, R.id.tv_register);
        // Waits for the screen to finish before the toast and the next intent are read, since both
        // exist only once registration is done.
        finished(a);
        assertEquals(a.getString(R.string.login_register_register_success), ShadowToast.getTextOfLatestToast());
        // Success opens the main screen by its action string rather than by class.
        assertEquals("com.weldario.app.diarymmrj.MAIN", shadowOf(a).getNextStartedActivity().getAction());
        // The phone number becomes the login name of the new account.
        assertEquals("13800000001", UserManager.getInstance().getUserInfo().loginname);
    }

    /** Log in: an empty password and a wrong one are refused with a message, the right one signs in. */
    @Test
    public void logIn() throws Exception {
        account("alice", "secret12");
        final LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(a, R.id.et_username, "alice");
        // With no password the refusal is checked at once, with no wait.
        click(a, R.id.tv_login);
        assertEquals(a.getString(R.string.password_can_not_be_null), text(a, R.id.tv_msg_notices));
        type(a, R.id.et_pwd, "wrong123");
        click(a, R.id.tv_login);
        // The wrong password is checked only after a notice appears, since that answer can come
        // later.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.tv_msg_notices).length() > 0;
            }
        });
        // The refusal is compared as literal text rather than a string resource.
        assertEquals("用户名或密码错误", text(a, R.id.tv_msg_notices));
        // A wrong password leaves the login screen open.
        assertFalse(a.isFinishing());
        type(a, R.id.et_pwd, "secret12");
        click(a, R.id.tv_login);
        finished(a);
        assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("alice", UserManager.getInstance().getUserInfo().loginname);
    }

    /** Log out on the account screen. */
    @Test
    public void logOut() throws Exception {
        account("bob", "secret12");
        signIn("bob", "secret12");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen shows the signed-in user's login name.
        assertEquals("bob", text(a, R.id.user_identity_name));
        click(a, R.id.tv_logout);
        // Logging out changes the shown name, the logout row and UserManager without any wait.
        assertEquals(a.getString(R.string.no_log_username), text(a, R.id.user_identity_name));
        assertEquals(View.GONE, a.findViewById(R.id.ll_logout).getVisibility());
        assertFalse(UserManager.getInstance().isLogin());
    }

    /** Change the password, then log in with the new one. */
    @Test
    public void changePassword() throws Exception {
        account("carol", "secret12");
        signIn("carol", "secret12");
        ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(a, R.id.et_origin_pwd, "secret12");
        type(a, R.id.et_new_pwd, "newpass34");
        click(a, R.id.tv_submit);
        finished(a);
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // Signing in with the new password checks the change through a fresh sign-in rather than
        // local state.
        signIn("carol", "newpass34");
        assertEquals("carol", UserManager.getInstance().getUserInfo().loginname);
    }

    /** Change the nickname; the server keeps it and the account screen shows it. */
    @Test
    public void changeNickname() throws Exception {
        account("dave", "secret12");
        signIn("dave", "secret12");
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.rl_user_name);
        // The intent the profile started for a result is reused to build the editor, so the editor
        // gets the same extras.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        UserInfoEditorActivity e = Robolectric.buildActivity(UserInfoEditorActivity.class, edit).setup().get();
        type(e, R.id.et_uinfo_nickname, "Davy");
        click(e, R.id.tv_save);
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code and intent are handed back by hand.
        shadowOf(info).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Davy", text(info, R.id.tv_user_name));
        // Polls the server's copy of the user with the current name and password; the loop ends
        // only when the fetch succeeds and the nickname reads Davy.
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                UserInfo onServer = new UserInfo();
                onServer.username = UserManager.getInstance().getUserInfo().username;
                onServer.password = UserManager.getInstance().getUserInfo().password;
                return NetManager.getUserInfo(onServer) && "Davy".equals(onServer.nickname);
            }
        });
        // A new account screen is built so the name it shows is read after the save.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Davy", text(a, R.id.user_identity_name));
    }

    /** Bind a phone number with the SMS code; then the number logs in. */
    @Test
    public void bindPhone() throws Exception {
        account("erin", "secret12");
        signIn("erin", "secret12");
        BindingPhoneActivity a = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
        type(a, R.id.et_input_phone_num, "13900000002");
        click(a, R.id.rl_send_code);
        type(a, R.id.et_msg_verify_code, smsCode("13900000002"));
        click(a, R.id.tv_btn_rebind);
        finished(a);
        assertEquals(a.getString(R.string.phone_number_bind_success), ShadowToast.getTextOfLatestToast());
        // Signing in with the bound number and erin's password must give erin's account.
        signIn("13900000002", "secret12");
        assertEquals("erin", UserManager.getInstance().getUserInfo().loginname);
    }

    /** Find the password by phone, signed out: a wrong SMS code is refused, the right one sets the new password. */
    @Test
    public void findPasswordByPhone() throws Exception {
        // The account's name is itself the phone number.
        account("13700000003", "secret12");
        // The openState extra sets how the screen opens; the phone way is then picked by click.
        final ReFindPasswordActivity a = Robolectric.buildActivity(ReFindPasswordActivity.class,
                new Intent().putExtra("openState", "chooserReFind")).setup().get();
        click(a, R.id.rl_the_way_phone);
        type(a, R.id.et_re_find_phone_number, "13700000003");
        click(a, R.id.rl_re_find_send_code);
        String code = smsCode("13700000003");
        type(a, R.id.et_re_set_pwd, "found567");
        // Makes sure the wrong code differs from the real one: if the real code is 000000, 111111
        // is typed, otherwise 000000.
        type(a, R.id.et_re_find_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.tv_submit);
        // Waits for the literal wrong-code notice before retrying with the real code.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.tv_msg_notices).equals("验证码错误");
            }
        });
        type(a, R.id.et_re_find_code, code);
        click(a, R.id.tv_submit);
        finished(a);
        // Recovery ends with the login toast.
        assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Signing in with found567 checks that the new password was stored.
        signIn("13700000003", "found567");
    }
}
