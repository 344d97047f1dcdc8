package com.weldario.app.unit.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stub.apiserver.ApiServer;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Shared setup of the account screen tests: the API server replacement on loopback, and a way to wait for it. */
class Accounts {

    static ApiServer api;

    static void start() throws Exception {
        api = ApiServer.start();
        NetManager.init(api.url());
        nobodySignedIn();
    }

    static void stop() {
        api.stop();
        nobodySignedIn();
    }

    /** The signed-in user lives in a static that outlasts a test's app: start and leave as a fresh install. */
    private static void nobodySignedIn() {
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
    }

    /** An account on the server, made as the app's mail sign-up makes it. */
    static void account(String name, String password) throws Exception {
        UserInfo u = new UserInfo();
        u.loginname = name;
        u.password = CommUtils.md5(password);
        assertTrue(NetManager.register(u));
    }

    /** Logs in on the login screen and waits until it hands over to the main screen. */
    static LoginRegisterActivity signIn(String name, String password) throws Exception {
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(a, R.id.et_username, name);
        type(a, R.id.et_pwd, password);
        click(a, R.id.tv_login);
        finished(a);
        return a;
    }

    /**
     * Waits for the code the server "sent" by SMS to that number, and for the screen to hear the server's answer
     * (it arrives on another thread just after the server stores the code), as a user waits for the SMS.
     */
    static String smsCode(final String mobile) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return api.smsCode(mobile) != null;
            }
        });
        final long answered = System.currentTimeMillis() + 500;
        until(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > answered;
            }
        });
        return api.smsCode(mobile);
    }

    static void finished(final Activity a) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
