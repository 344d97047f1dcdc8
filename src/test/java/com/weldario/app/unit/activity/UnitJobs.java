package com.weldario.app.unit.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stub.apiserver.ApiServer;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Shared setup of the app.unit screen tests: a signed-in user on the API server replacement, waiting, drawing. */
class UnitJobs {

    static ApiServer api;

    /** Starts the API server on loopback, registers an account and signs it in as the login screen does. */
    static UserInfo signIn(String name) throws Exception {
        api = ApiServer.start();
        NetManager.init(api.url());
        final UserInfo user = new UserInfo();
        user.loginname = name;
        user.password = CommUtils.md5("secret12");
        assertTrue(NetManager.register(user));
        final boolean[] done = new boolean[1];
        UserManager.login(user, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                done[0] = true;
            }

            @Override
            public void onFailed(Object... msg) {
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        UserManager.getInstance().swapUser(user.userid, false);
        return UserManager.getInstance().getUserInfo();
    }

    static void stop() {
        if (api != null) {
            api.stop();
        }
    }

    /** Runs the main looper until the condition holds (servers answer on other threads). */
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

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a gesture ("1235": points of the 3x3 grid, by rows) with one finger on the gesture pad in container. */
    static void draw(ViewGroup container, String code) {
        View pad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            int p = code.charAt(i) - '1';
            float x = (pad.getWidth() - cell * 3) / 2 + (p % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - cell * 3) / 2 + (p / 3 + 0.5f) * cell;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == code.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
