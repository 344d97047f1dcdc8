package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.stub.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts through UserManager/NetManager as the login, register and password screens call them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer api;

    @Before
    public void start() throws Exception {
        api = TestAccounts.startApi();
    }

    @After
    public void stop() {
        TestAccounts.signOut(api);
    }

    /** As LoginFragmentController.doLogin: the login name typed and the md5 of the password typed. */
    private TestAccounts.Reply login(String loginname, String password) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.loginname = loginname;
        user.password = CommUtils.md5(password);
        TestAccounts.Reply reply = new TestAccounts.Reply();
        UserManager.login(user, reply);
        reply.await();
        if (reply.ok) {
            reply.values = new Object[]{user};
        }
        return reply;
    }

    /** Sign up with a mobile number, log in with the right password and not a wrong one; the number cannot sign up twice. */
    @Test
    public void signUpThenLogIn() throws Exception {
        UserInfo registered = TestAccounts.signUp(api, "13800000001", "secret123");
        assertFalse(registered.userid.isEmpty());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(registered.userid, UserManager.getInstance().getUserInfo().userid);

        TestAccounts.Reply right = login("13800000001", "secret123");
        assertTrue(right.ok);
        assertEquals(registered.userid, ((UserInfo) right.first()).userid);
        assertEquals(registered.email, ((UserInfo) right.first()).email);

        TestAccounts.Reply wrong = login("13800000001", "secret124");
        assertFalse(wrong.ok);
        assertFalse(((UserInfo) wrong.first()).errorMsg.isEmpty());

        UserInfo again = new UserInfo();
        again.phoneNumber = "13800000001";
        TestAccounts.Reply taken = new TestAccounts.Reply();
        UserManager.sendRegisterPhoneNumber(again, taken);
        assertFalse(taken.await().ok);
        assertEquals(again.errorMsg, taken.first());
        assertFalse(again.errorMsg.isEmpty());
    }

    /** Change the password as ModifyPwdActivity does (a wrong current one changes nothing); then only the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        TestAccounts.signUp(api, "13800000002", "secret123");
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userInfo.password = CommUtils.md5("guess1234");
        userInfo.newPassword = CommUtils.md5("better456");
        TestAccounts.Reply refused = new TestAccounts.Reply();
        UserManager.asyncModifyPassword(userInfo, refused);
        assertFalse(refused.await().ok);
        assertTrue(login("13800000002", "secret123").ok);

        userInfo = UserManager.getInstance().getUserInfo();
        userInfo.password = CommUtils.md5("secret123");
        userInfo.newPassword = CommUtils.md5("better456");
        TestAccounts.Reply changed = new TestAccounts.Reply();
        UserManager.asyncModifyPassword(userInfo, changed);
        assertTrue(changed.await().ok);

        assertEquals(CommUtils.md5("better456"), UserManager.getInstance().getUserInfo().password);
        assertTrue(login("13800000002", "better456").ok);
        assertFalse(login("13800000002", "secret123").ok);
    }
}
