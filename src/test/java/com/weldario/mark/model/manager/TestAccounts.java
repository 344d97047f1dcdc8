package com.weldario.mark.model.manager;

import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.stub.apiserver.ApiServer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Setup shared by the tests: the API server replacement and a user signed up as the app's screens do it. */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** A callback that a test waits on; the managers call back on their worker threads. */
    public static final class Reply implements ICallBack, ICallBackManager {
        /**
         * A count of one: the first answer, success or failure, releases await.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public boolean ok;
        public Object[] values;

        @Override
        public void onSuccess(Object... params) {
            // Set before countDown, so a thread returning from await sees them.
            ok = true;
            values = params;
            done.countDown();
        }

        @Override
        public void onFailed(Object... params) {
            // ok stays false; values holds whatever the manager passed.
            values = params;
            done.countDown();
        }

        public Reply await() throws InterruptedException {
            // A missing answer fails the test instead of hanging it.
            assertTrue("no answer within 10 s", done.await(10, TimeUnit.SECONDS));
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T first() {
            // Null when the call answered with no values.
            return values == null || values.length == 0 ? null : (T) values[0];
        }
    }

    /** Starts the API server replacement and points NetManager at it, as YinjiApplication does with the real one. */
    public static ApiServer startApi() throws IOException {
        ApiServer api = ApiServer.start();
        NetManager.init(api.url());
        return api;
    }

    /** Signs a mobile number up as RegisterPhoneFragment does (code by SMS, then register) and makes it the app's user. */
    public static UserInfo signUp(ApiServer api, String mobile, String password) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.phoneNumber = mobile;
        Reply sent = new Reply();
        UserManager.sendRegisterPhoneNumber(user, sent);
        // The code must be sent first, or api.smsCode has nothing to return below.
        assertTrue("code not sent: " + user.errorMsg, sent.await().ok);

        user.password = CommUtils.md5(password);
        Reply registered = new Reply();
        // Reads the code the server stored for this number in place of an SMS.
        UserManager.phoneCheckAndRegister(user, api.smsCode(mobile), registered);
        assertTrue("not registered: " + user.errorMsg, registered.await().ok);
        UserManager.getInstance().swapUser(user.userid, true);
        return user;
    }

    /** Signs out as SettingsController does (back to the device user, none here), so no user outlives a test. */
    public static void signOut(ApiServer api) {
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        // Every test starts its own server through startApi, so this one stops with the test.
        api.stop();
    }
}
