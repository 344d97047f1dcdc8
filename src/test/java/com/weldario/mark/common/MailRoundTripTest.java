package com.weldario.mark.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.weldario.mark.common.mail.MailConfig;
import com.weldario.mark.common.mail.MailHostInfo;
import com.weldario.mark.common.mail.MailIMAP;
import com.weldario.mark.common.mail.MailSMTP;
import com.weldario.mark.common.mail.MailUserInfo;
import com.weldario.mark.common.mail.ReceiveMailInfo;
import com.weldario.mark.common.mail.SendMailInfo;
import com.weldario.mark.common.mail.UserMailConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A note travels as a mail: saved to a file, sent by SMTP and fetched back by IMAP from GreenMail on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MailRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GreenMail greenMail;

    @Before
    public void startMailServer() {
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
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

    private MailConfig configFor(String name, String password) {
        MailUserInfo user = new MailUserInfo();
        user.username = name;
        user.password = password;
        return new UserMailConfig(user);
    }

    @Test
    public void noteMailIsSentAndReadBack() throws Exception {
        MailConfig config = configFor("alice", "secret");
        greenMail.setUser(config.userName, config.userName, "secret");

        SendMailInfo mail = SendMailInfo.init();
        mail.subject = "note-0001";
        mail.content = "<p>today was sunny</p>";
        File eml = tmp.newFile("note-0001.eml");
        assertTrue(MailSMTP.saveMailToFile(eml, mail, config));
        assertEquals(MailSMTP.MAIL_SEND_STEP_OK, MailSMTP.sendMailFromFile(eml, config));

        File back = MailIMAP.receiveMailToFileByDataId("INBOX", "note-0001", tmp.newFolder("in").getPath(), config);
        assertNotNull(back);
        ReceiveMailInfo info = MailIMAP.readMailInfoFromFile(back, config);
        assertEquals("note-0001", info.subject);
        assertTrue(info.content.contains("today was sunny"));
        assertEquals("alice@notes.example", info.from);
    }

    @Test
    public void wrongPasswordFetchesNothing() throws Exception {
        MailConfig config = configFor("bob", "secret");
        greenMail.setUser(config.userName, config.userName, "secret");
        SendMailInfo mail = SendMailInfo.init();
        mail.subject = "note-0002";
        mail.content = "hidden";
        assertTrue(MailSMTP.sendTextMail(mail, config));

        MailConfig intruder = configFor("bob", "guess");
        assertEquals(null, MailIMAP.receiveMailToFileByDataId("INBOX", "note-0002", tmp.newFolder("x").getPath(), intruder));
    }
}
