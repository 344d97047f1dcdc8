/*
 * Holds the mail server settings for one account and turns them into mail-session Properties for
 * SMTP sending and IMAP receiving. The constructor reads the static region flag that init sets.
 * init must therefore run before a MailConfig is created for its choice to apply, and instances
 * made earlier keep their old hosts.
 */
package com.weldario.mark.common.mail;

import java.io.Serializable;
import java.util.Properties;

/**
 * 邮件服务器和邮箱帐号的配置。服务器地址取自 MailHostInfo（国内）或 MailHostInfoEn（海外），由 init 选定
 */
public class MailConfig implements Serializable {

    /**
     * Static, so it applies to every MailConfig created afterwards in the process.
     */
    private static boolean isEn = false;

    public String mailDomain;
    public String sendMailServerHost;
    public String sendMailServerPort;
    public boolean sendMailValidate;
    public String receiveMailServerHost;
    public String receiveMailServerPort;
    public boolean receiveMailValidate;

    /**
     * The constructor leaves the account fields null; callers fill them in.
     */
    public String currUserName;
    public String userName;
    public String password;
    public String fromAddress;
    public String toAddress;

    public static void init(String area) {
        // Any area other than "cn", including null, selects the overseas hosts.
        isEn = !"cn".equals(area);
    }

    public MailConfig() {
        mailDomain = isEn ? MailHostInfoEn.domain : MailHostInfo.domain;
        sendMailServerHost = isEn ? MailHostInfoEn.SMTP.host : MailHostInfo.SMTP.host;
        sendMailServerPort = isEn ? MailHostInfoEn.SMTP.port : MailHostInfo.SMTP.port;
        sendMailValidate = isEn ? MailHostInfoEn.SMTP.validate : MailHostInfo.SMTP.validate;
        receiveMailServerHost = isEn ? MailHostInfoEn.IMAP.host : MailHostInfo.IMAP.host;
        receiveMailServerPort = isEn ? MailHostInfoEn.IMAP.port : MailHostInfo.IMAP.port;
        receiveMailValidate = isEn ? MailHostInfoEn.IMAP.validate : MailHostInfo.IMAP.validate;
    }

    public Properties getSSLSmtpProperties() {
        Properties p = new Properties();
        p.put("mail.transport.protocol", "smtp");
        p.put("mail.smtp.host", sendMailServerHost);
        p.put("mail.smtp.port", sendMailServerPort);
        // The auth flag is stored as the text "true" or "false", in the same way as the other
        // values, which are all strings.
        p.put("mail.smtp.auth", String.valueOf(sendMailValidate));
        return p;
    }

    public Properties getSSLImapProperties() {
        Properties p = new Properties();
        p.put("mail.store.protocol", "imap");
        p.put("mail.imap.host", receiveMailServerHost);
        p.put("mail.imap.port", receiveMailServerPort);
        p.put("mail.imap.auth", String.valueOf(receiveMailValidate));
        return p;
    }
}
