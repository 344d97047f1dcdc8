package com.weldario.app.unit.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.weldario.app.unit.R;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.stub.apiserver.ApiServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shared setup of the app.unit screen tests: a signed-in user on the API server replacement, waiting, drawing. */
class UnitJobs {

    /** One server for all the tests: every account gets its own id, so nothing the app keeps by user id outlives a test. */
    static ApiServer api;
    /**
     * File server for serve(); made on first use and stopped and cleared by stop(), so each test
     * starts with no paths registered.
     */
    static HttpServer files;

    /** Points the app at the API server on loopback, with nobody signed in, as a fresh install. */
    static void start() throws Exception {
        // The API server is started once and kept for every later test; only the app's address and
        // user are reset on each call.
        if (api == null) {
            api = ApiServer.start();
        }
        NetManager.init(api.url());
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
    }

    /** An account on the server, made as the app's mail sign-up makes it. */
    static void account(String name, String password) throws Exception {
        UserInfo u = new UserInfo();
        u.loginname = name;
        // The server receives the password as its md5 hash, not as typed.
        u.password = CommUtils.md5(password);
        assertTrue(NetManager.register(u));
    }

    /** Logs in on the login screen and waits until it hands over to the main screen. */
    static LoginRegisterActivity signIn(String name, String password) throws Exception {
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(a, R.id.et_username, name);
        type(a, R.id.et_pwd, password);
        click(a, R.id.tv_login);
        // Returns only once the login screen is finishing; otherwise until fails the test after 15
        // s.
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
        // The deadline is fixed before waiting. until keeps running the main looper for those 500
        // ms, and that is what lets the answer's callback reach the screen.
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

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so the next step sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Registers an account and signs it in as the login screen does. */
    static UserInfo signIn(String name) throws Exception {
        start();
        final UserInfo user = new UserInfo();
        user.loginname = name;
        user.password = CommUtils.md5("secret12");
        assertTrue(NetManager.register(user));
        // An array, so the anonymous callback can set it. onFailed leaves it false, so a failed
        // login ends in until's timeout.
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
        // Makes this account the app's current user; getUserInfo below reads that user.
        UserManager.getInstance().swapUser(user.userid, false);
        return UserManager.getInstance().getUserInfo();
    }

    /** Serves these bytes at this path from a web server on loopback; returns the server's address. */
    static String serve(String path, final byte[] body) throws Exception {
        if (files == null) {
            // Port 0 takes a free port; the real one is read back from getAddress below.
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.start();
        }
        // Each call adds a context. HttpServer throws if a path is added twice, so a test serves
        // each path once.
        files.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The length is declared up front, so the whole body is written before close.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        return "http://127.0.0.1:" + files.getAddress().getPort();
    }

    /** Hands the app's request with this action to the service that the manifest names for it, as the system would. */
    static <T extends Service> T runService(Class<T> service, String action) {
        Intent started;
        // The service must have been started with this action. Earlier starts with other actions
        // are taken off the list and lost.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!action.equals(started.getAction()));
        // No flags and start id 1; the started intent goes to onStartCommand.
        return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
    }

    /** Signs the user out (as the account screen does) and stops the file server. */
    static void stop() {
        // api stays running for later tests; only the file server is stopped.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        if (files != null) {
            // Stops at once, without waiting for open exchanges.
            files.stop(0);
            files = null;
        }
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (servers answer on other threads). */
    static void until(Callable<Boolean> condition) throws Exception {
        // 15 s of real time. Each pass moves the looper clock 20 ms and then sleeps 20 ms, so
        // there are about 375 passes at most.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advancing the looper clock runs delayed posts; the sleep below gives the server
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Taps the row (the nearest clickable view) that shows this text. */
    static void tap(Activity screen, int textId) {
        tap(screen, screen.getString(textId));
    }

    static void tap(Activity screen, String text) {
        View row = find(screen.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor. The text must be on screen, because find
        // returns null otherwise.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in v that shows this text, or null. */
    static View find(View v, String text) {
        // Only views that are shown count, so hidden views with the same text are passed over; the
        // first match depth-first wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        // Idles first, so that a dialog posted by the last step exists before getLatestDialog is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a gesture ("1235": points of the 3x3 grid, by rows) with one finger on the gesture pad in container. */
    static void draw(ViewGroup container, String code) {
        // The pad is the first child of the container's first child.
        View pad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // Cells are square (the shorter side over 3), with the grid centred in the pad. On a
        // 300x360 pad the cell is 100, and point '5' lands at x=150, y=30+150=180.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            // Digits '1' to '9' give p from 0 to 8, with row p/3 and column p%3.
            int p = code.charAt(i) - '1';
            float x = (pad.getWidth() - cell * 3) / 2 + (p % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - cell * 3) / 2 + (p / 3 + 0.5f) * cell;
            // The pad must be laid out, since with size 0 every point is at 0,0. The first point
            // is DOWN, the rest are MOVE, and UP follows at the last point.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == code.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
