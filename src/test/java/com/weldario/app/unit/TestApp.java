package com.weldario.app.unit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Test setup shared by the screen tests. The app keeps its user in a static field, which outlives a test:
 * each screen test starts and ends as a fresh app does.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The phone's own user (the one the app uses when nobody logs in) is the current user. */
    public static void useDeviceUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the fixed device id must be in place before swapUser on the next
        // lines reads them. This keeps the device user the same in every run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
    }

    /** Nobody is signed in, as after a fresh start. */
    public static void reset() throws Exception {
        UserManager.getInstance().swapUser("", false);
    }

    /** Runs the main looper until {@code done} holds (background threads post their results to it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The limit is 10 s. The condition is checked before each wait, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // Failing here stops the test instead of letting it hang.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep lets background threads run. Idling then moves the paused main looper
            // on by 20 ms, so the results they posted get handled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
