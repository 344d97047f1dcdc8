package com.weldario.app.note.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.stub.apiserver.ApiServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared setup of the note-screen jobs: a user registered through the API server replacement and logged in. */
final class NoteJobs {

    private NoteJobs() {
    }

    /** Registers a user as the register screen does and makes it the app's user; returns the server to stop. */
    static ApiServer logIn() throws Exception {
        ApiServer api = ApiServer.start();
        NetManager.init(api.url());
        final UserInfo user = new UserInfo();
        user.loginname = "writer";
        user.password = CommUtils.md5("secret1");
        final CountDownLatch done = new CountDownLatch(1);
        UserManager.registerUser(user, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                done.countDown();
            }

            @Override
            public void onFailed(Object... msg) {
            }
        });
        assertTrue("registered", done.await(10, TimeUnit.SECONDS));
        UserManager.getInstance().swapUser(user.userid, true);
        // covers, scripts and templates, as DataService lays them out when it starts
        ApplicationResourceManager.getInstance().loadDefaultResource();
        idle();
        return api;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
