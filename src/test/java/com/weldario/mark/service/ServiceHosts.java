package com.weldario.mark.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.aidl.IDataService;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.stub.apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

/**
 * Shared setup of the service tests: GreenMail and the API server replacement on loopback, DataService started as
 * AppApplication starts it, RemindService ready to be bound, and a user who signs up and logs in as the app does.
 */
public class ServiceHosts {

    public final Application app = RuntimeEnvironment.getApplication();
    final GreenMail mail;
    final ApiServer api;
    public final IDataService dataService;
    final ServiceController<RemindService> remindService;
    public UserInfo user;

    public ServiceHosts() throws Exception {
        // Port 0 lets GreenMail take free ports, which are known only after start(), so the mail
        // hosts are set after it.
        mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        MailHostInfo.SMTP.host = "127.0.0.1";
        MailHostInfo.SMTP.port = String.valueOf(mail.getSmtp().getPort());
        MailHostInfo.IMAP.host = "127.0.0.1";
        MailHostInfo.IMAP.port = String.valueOf(mail.getImap().getPort());
        MailConfig.init("cn");
        api = ApiServer.start();
        // From here on the app's network calls go to the local API server.
        NetManager.init(api.url());
        // Each mail account the API server makes becomes a GreenMail user whose login is the email
        // itself.
        api.onMailAccount((email, password) -> mail.setUser(email, email, password));
        api.watchMail("127.0.0.1", mail.getImap().getPort());

        // a fresh process: no user instances left in the service from an earlier test
        com.weldario.mark.service.manager.UserManager._p = null;
        // Relies on DataService being the first service the application started; the call also
        // takes its intent off the queue.
        Intent started = shadowOf(app).getNextStartedService();     // AppApplication.initDataService
        // create() and then onStartCommand, in the order Android runs a started service.
        DataService service = Robolectric.buildService(DataService.class, started).create().startCommand(0, 1).get();
        // In one process asInterface gives back the service's own stub, so calls run directly on
        // the calling thread, with no IPC.
        dataService = IDataService.Stub.asInterface(service.onBind(started));
        // Robolectric creates no service on bind: hand out RemindService's binder as Android would
        Intent remind = new Intent(app, RemindService.class);
        remindService = Robolectric.buildService(RemindService.class, remind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remind, remind.getComponent(),
                remindService.get().onBind(remind));
        // DataService unpacks the default templates in the background
        until(() -> new File(ResourceManager.EXPORT_TEMPLATE_PATH, "ExportOne/index.html").exists());
    }

    /** Signs out as the settings screen does and forgets the service's users, so no user outlives a test. */
    public void stop() {
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        com.weldario.mark.service.manager.UserManager._p = null;
        api.stop();
        mail.stop();
    }

    /** Signs up, then logs in. */
    public void signUp(String name, String password) throws Exception {
        UserInfo account = new UserInfo();
        account.loginname = name;
        // Sign-up and login both send the MD5 of the password, so the two must hash alike.
        account.password = CommUtils.md5(password);
        assertTrue(NetManager.register(account));
        logIn(name, password);
    }

    /** Logs in as the login screen does, then logs the user into DataService as the home page does. */
    void logIn(String name, String password) throws Exception {
        user = new UserInfo();
        user.loginname = name;
        user.password = CommUtils.md5(password);
        // Arrays, so the callbacks can set a value that the polling loop reads.
        final boolean[] done = {false};
        UserManager.login(user, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                done[0] = true;
            }

            @Override
            public void onFailed(Object... msg) {
                fail("login failed");
            }
        });
        until(() -> done[0]);
        UserManager.getInstance().swapUser(user.userid, false);
        // Runs any main-thread work left by swapUser before DataService is told of the login.
        shadowOf(Looper.getMainLooper()).idle();
        dataService.userLogin(user.userid, user.password);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a new note as the editor does; gives its dataId. */
    String writeNote(String html) throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataContent = html;
        final String[] id = {null};
        NoteManager.asyncAddNoteData(note, new ICallBack() {
            @Override
            public void onSuccess(Object... msg) {
                id[0] = (String) msg[0];
            }

            @Override
            public void onFailed(Object... msg) {
                fail("note not saved");
            }
        });
        until(() -> id[0] != null);
        return id[0];
    }

    /** The mail of that note in the user's mailbox, null while there is none. */
    MimeMessage mailOf(String dataId) throws Exception {
        for (MimeMessage m : mail.getReceivedMessagesForDomain(user.email)) {
            // Matched by subject: these tests expect the sync mail's subject to be the note's
            // dataId.
            if (dataId.equals(m.getSubject())) {
                return m;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the services work on other threads. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Each round moves the looper clock 20 ms and sleeps 20 ms of real time so service threads
        // can move on; 1000 rounds give both clocks about 20 s.
        for (int i = 0; i < 1000; i++) {     // about 20 s
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
