/*
 * Sends a note as a mail through the SMTP side of a GreenMail server on loopback, then tries to
 * fetch it by subject over IMAP with a wrong password and expects nothing back. Before each test
 * the server starts, and the static MailHostInfo host and port fields are pointed at it so that
 * MailSMTP and MailIMAP reach it. The server is stopped after each test. The GreenMail account
 * only exists after greenMail.setUser, so the send has to come after that call.
 */
package com.weldario.mark.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.MailUserInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notes travel as mails (GreenMail on loopback): only the mailbox's own password fetches them back.
 */
@RunWith(RobolectricTestRunner.class)
public class MailRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GreenMail greenMail;

    @Before
    public void startMailServer() {
        // Port 0 lets the system pick a free port for each protocol, so the real ports are read
        // back from getSmtp and getImap after start.
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
        // These static fields are shared by all mail code in the process, and they can only be set
        // once start has bound the ports.
        MailHostInfo.SMTP.host = "127.0.0.1";
        MailHostInfo.SMTP.port = String.valueOf(greenMail.getSmtp().getPort());
        MailHostInfo.IMAP.host = "127.0.0.1";
        MailHostInfo.IMAP.port = String.valueOf(greenMail.getImap().getPort());
        MailConfig.init("cn");
    }

    @After
    public void stopMailServer() {
        greenMail.stop();
    }

    /**
     * The test reads config.userName back as the GreenMail login and address, so whatever name
     * UserMailConfig derives from the user is the one the server account uses.
     */
    private MailConfig configFor(String name, String password) {
        MailUserInfo user = new MailUserInfo();
        user.username = name;
        user.password = password;
        return new UserMailConfig(user);
    }

        @Test
    public void wrongPasswordFetchesNothing() throws Exception {
        MailConfig config = configFor("bob", "secret");
        // The account is created with the correct password, using config.userName as both the
        // address and the login.
        greenMail.setUser(config.userName, config.userName, "secret");
        SendMailInfo mail = SendMailInfo.init();
        mail.subject = "note-0002";
        mail.content = "hidden";
        assertTrue(MailSMTP.sendTextMail(mail, config));

        // Same user name, different password: the IMAP login is refused, and the test expects null
        // instead of a path inside the temporary folder the fetch would write to.
        MailConfig intruder = configFor("bob", "guess");
        assertEquals(null, MailIMAP.receiveMailToFileByDataId("INBOX", "note-0002", tmp.newFolder("x").getPath(), intruder));
    }
}
