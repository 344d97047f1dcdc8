/*
 * Builds outgoing MIME messages from a MailInfo or SendMailInfo plus a MailConfig, sends them with
 * Transport.send, and stores or reloads them as raw message files. The SendMailInfo path is split
 * in two: saveMailToFile builds the message on a bare session and writes it out, and
 * sendMailFromFile later reloads the file into an authenticated SSL SMTP session. Before sending,
 * it makes the From address match the configured account, rewriting the file when it changes.
 * sendTextMail builds and sends a MailInfo in one call. Results come back as booleans or as
 * MAIL_SEND_STEP codes that show how far a send got.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.sun.net.ssl.internal.ssl.Provider;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSMTP {

    /**
     * Return codes of sendMailFromFile: 1 means sent, and each negative value names the stage
     * reached when the send failed.
     */
    public static final int MAIL_SEND_STEP_OK = 1;
    /**
     * Used for failures that are not MessagingException.
     */
    public static final int MAIL_SEND_STEP_COMMON_ERROR = -10;
    public static final int MAIL_SEND_STEP_MAILMESSAGE_ERROR = -11;
    public static final int MAIL_SEND_STEP_MAILADRESS_ERROR = -12;
    public static final int MAIL_SEND_STEP_SEND_ERROR = -13;

    /**
     * 构造邮件信息
     *
     * @param mailInfo  邮件对象
     * @param mailConfig 邮件服务器和邮箱配置
     * @return 邮件的结构，尚未发送
     */
    private static Message buildMessage(final MailInfo mailInfo, final MailConfig mailConfig) {
        // Returns null when mailInfo is null or when a MessagingException occurs while building,
        // such as an AddressException from a malformed address.
        if (mailInfo == null) {
            CommLog.e("buildMessage mailInfo is null");
            return null;
        }

        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed, so repeated calls do not stack.
        Security.addProvider(new Provider());

        final Properties pro = mailConfig.getSSLSmtpProperties();

        // The Authenticator gives the configured account credentials whenever the session has to
        // log in during Transport.send.
        Session sendMailSession = Session.getInstance(pro, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(mailConfig.userName, mailConfig.password);
            }
        });

        try {

            Message mailMessage = new MimeMessage(sendMailSession);
            // 设置邮件信息
            Address from = new InternetAddress(mailConfig.fromAddress);
            mailMessage.setFrom(from);

            Address[] tos;
            // The configured toAddress always comes first and the receivers follow, so two
            // receivers give a three-entry array; with no receivers, only toAddress is used.
            if (mailInfo.receivers.size() > 0) {
                ArrayList<String> receivers = mailInfo.receivers;
                tos = new Address[(receivers.size() + 1)];
                tos[0] = new InternetAddress(mailConfig.toAddress);
                for (int i = 0; i < receivers.size(); i++) {
                    tos[i + 1] = new InternetAddress(receivers.get(i));
                }
            } else {
                tos = new Address[1];
                tos[0] = new InternetAddress(mailConfig.toAddress);
            }

            mailMessage.setRecipients(Message.RecipientType.TO, tos);

            // 设置主题
            mailMessage.setSubject(mailInfo.subject);
            // 设置发送邮件的日期
            mailMessage.setSentDate(new Date());
            // 设置邮件正文
            Multipart mainPart = new MimeMultipart();
            // 创建一个包含文本内容的MimeBodyPart
            BodyPart html = new MimeBodyPart();
            // 设置文本内容
            html.setContent(mailInfo.content, "text/plain; charset=utf-8");
            // This overload always sends the body as UTF-8 plain text, whatever mailInfo.content
            // holds.
            mainPart.addBodyPart(html);

            CommLog.d("mailInfo.attachFileNames.size() " + mailInfo.attachFileNames.size());
            if (mailInfo.attachFileNames.size() > 0) {
                // Each entry is a local file path. FileDataSource reads the file only when the
                // message is written or sent, and getName gives the last path element as the
                // attachment name.
                for (String fileName : mailInfo.attachFileNames) {
                    // 创建一个包含附件内容的MimeBodyPart
                    BodyPart mbp = new MimeBodyPart();
                    // 根据附件路径创建文件数据源
                    FileDataSource fds = new FileDataSource(fileName);
                    CommLog.d("fileName " + fileName);
                    // 得到附件，设置给这个BodyPart对象
                    mbp.setDataHandler(new DataHandler(fds));
                    // 得到文件名同样设置给这个BodyPart对象
                    mbp.setFileName(fds.getName());
                    mainPart.addBodyPart(mbp);
                }

            }
            // 将MiniMultipart对象设置为邮件内容
            mailMessage.setContent(mainPart);

            return mailMessage;

        } catch (MessagingException ex) {
            ex.printStackTrace();
            CommLog.d("getMailMessage ex:" + ex.toString());
        }
        return null;
    }
    /**
     * 构造邮件信息
     *
     * @param smailInfo  邮件对象
     * @param mailConfig 邮件服务器和邮箱配置
     * @return 邮件的结构，尚未发送
     */
    private static Message buildMessage(final SendMailInfo smailInfo, final MailConfig mailConfig) {
        // Builds the message that saveMailToFile stores; it returns null when smailInfo is null or
        // building fails.
        if (smailInfo == null) {
            CommLog.e("buildMessage mailInfo is null");
            return null;
        }

        // The shared default session without an Authenticator is enough because this message is
        // only written to file; sendMailFromFile reloads it into an authenticated session before
        // sending.
        Session sendMailSession = Session.getDefaultInstance(new Properties(), null);

        try {
            Message mailMessage = new MimeMessage(sendMailSession);
            // 设置邮件信息
            Address from = new InternetAddress(mailConfig.fromAddress);
            mailMessage.setFrom(from);

            Address[] tos;
            if (smailInfo.receivers.size() > 0) {
                ArrayList<String> receivers = smailInfo.receivers;
                // Unlike the MailInfo overload, toAddress is not prepended here; it only stands in
                // for null or empty entries, so an empty first receiver becomes toAddress.
                tos = new Address[receivers.size()];
                for (int i = 0; i < receivers.size(); i++) {
                    String receiver = receivers.get(i);
                    if (receiver == null || receiver.equals("")) {
                        receiver = mailConfig.toAddress;
                    }
                    tos[i] = new InternetAddress(receiver);
                }
            } else {
                tos = new Address[1];
                tos[0] = new InternetAddress(mailConfig.toAddress);
            }

            mailMessage.setRecipients(Message.RecipientType.TO, tos);

            // 设置主题
            mailMessage.setSubject(smailInfo.subject);

            // 设置发送邮件的日期
            mailMessage.setSentDate(new Date());
            // Custom headers are written into the saved file with the rest of the message, so they
            // survive until the later send.
            mailMessage.addHeader("deviceId",smailInfo.deviceId);
            mailMessage.addHeader("container",smailInfo.container);

            // 设置邮件正文
            Multipart mainPart = new MimeMultipart();
            // 创建一个包含HTML内容的MimeBodyPart
            BodyPart html = new MimeBodyPart();
            // 设置HTML内容
            if (smailInfo.contentType.equals("text"))
            {
                // Only a contentType of exactly "text" takes this plain branch; any other value,
                // including the default "html", is sent as HTML.
                html.setContent(smailInfo.content, "text/plain; charset=utf-8");
            } else
                html.setContent(smailInfo.content, "text/html; charset=utf-8");

            mainPart.addBodyPart(html);

            CommLog.d("mailInfo.attachFileNames.size() " + smailInfo.attachFileNames.size());
            if (smailInfo.attachFileNames.size() > 0) {
                for (String fileName : smailInfo.attachFileNames) {
                    // 创建一个包含附件内容的MimeBodyPart
                    BodyPart mbp = new MimeBodyPart();
                    // 根据附件路径创建文件数据源
                    FileDataSource fds = new FileDataSource(fileName);
                    CommLog.d("fileName " + fileName);
                    // 得到附件，设置给这个BodyPart对象
                    mbp.setDataHandler(new DataHandler(fds));
                    // 得到文件名同样设置给这个BodyPart对象
                    mbp.setFileName(fds.getName());
                    mainPart.addBodyPart(mbp);
                }
            }
            // 将MiniMultipart对象设置为邮件内容
            mailMessage.setContent(mainPart);

            return mailMessage;

        } catch (MessagingException ex) {
            ex.printStackTrace();
            // The failure goes to the analytics error report, tagged with the sender address.
            MobclickAgent.reportError(CommUtils.getContext(),"buildMessage:" +  mailConfig.fromAddress + ":" + ex.toString());
        }
        return null;
    }

    /**
     * 将Message保存为文件
     * @param file
     * @param smailInfo
     * @param mailConfig
     * @return
     */
    public static boolean saveMailToFile(File file, SendMailInfo smailInfo, final MailConfig mailConfig) {
        if (file == null || smailInfo == null) {
            CommLog.e("saveMailToFile is null");
            return false;
        }

        // Returns false both for a null message built from the inputs and for a failed write.
        Message mailMessage = buildMessage(smailInfo, mailConfig);
        if (mailMessage != null)
            return saveMailToFileByMailMessage(file, mailMessage);
        else
            return false;
    }

    /**
     * Writes the full raw message to file and returns true only after the stream is closed; a null
     * message or any exception gives false.
     */
    private static boolean saveMailToFileByMailMessage(File file, Message mailMessage) {
        if (mailMessage != null) {
            try {
                // An existing file is overwritten and a missing one is created first. Attachment
                // files are read during writeTo, so a missing attachment path fails here and
                // returns false.
                if (file.exists() || file.createNewFile()) {
                    FileOutputStream oos = new FileOutputStream(file);
                    mailMessage.writeTo(oos);
                    oos.flush();
                    oos.close();

                    CommLog.d("mail size : " + file.length());
                    return true;
                }
            } catch (Exception e) {
                CommLog.e("saveMailToFile write  io " + e.toString());
                MobclickAgent.reportError(CommUtils.getContext(),"saveMailToFileByMailMessage:" +  e.toString());

            }
        }
        return false;
    }

    //getMailMessageFromFile - Return Message as null    if read from file error.
    public static Message getMailMessageFromFile(File file, final MailConfig mailConfig) {
        // Stays null when opening or parsing the file fails, which callers treat as a read error.
        Message mailMessage = null;
        try {
            InputStream ois = new FileInputStream(file);

            CommLog.d(Thread.currentThread().getName() + ":read file " + file.getAbsolutePath() + " length：" + file.length());

            // The session is given the SMTP SSL properties and credentials so that Transport.send
            // on the loaded message uses the configured server and account.
            Security.addProvider(new Provider());
            final Properties pro = mailConfig.getSSLSmtpProperties();

            Session sendMailSession = Session.getInstance(pro, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mailConfig.userName, mailConfig.password);
                }
            });

            // This constructor reads the whole stream into memory, so a very large file can raise
            // the OutOfMemoryError caught below.
            mailMessage = new MimeMessage(sendMailSession, ois);

            ois.close();
            return mailMessage;

        } catch (Exception ex) {
            ex.printStackTrace();
            CommLog.d("getMailFromFile Exception " + ex.toString());
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            CommLog.d("getMailFromFile OutOfMemoryError " + ex.toString());

        }

        return mailMessage;
    }

    /**
     * Loads a stored message, aligns its From with the configured account and sends it. It returns
     * MAIL_SEND_STEP_OK or the code of the stage that failed.
     */
    public static int sendMailFromFile(File file, final MailConfig mailConfig) {
        // 记录当前进行到的步骤，出错时作为返回值
        int step = MAIL_SEND_STEP_MAILMESSAGE_ERROR;
        try {
            Message mailMessage = getMailMessageFromFile(file, mailConfig);

            // A null message leaves step at MAIL_SEND_STEP_MAILMESSAGE_ERROR.
            if (mailMessage != null) {
                step = MAIL_SEND_STEP_MAILADRESS_ERROR;
                Address[] froms;
                Address[] tos;

                froms = mailMessage.getFrom();
                tos = mailMessage.getAllRecipients();
                InternetAddress currFromAddr = null;
                try {
                    // A null or empty From array throws inside this inner try, leaving
                    // currFromAddr null so that From is rewritten below.
                    currFromAddr = (InternetAddress) froms[0];
                    CommLog.d("sendTextMailFromFile 发件人 from地址:" + currFromAddr.getAddress());
                } catch (Exception ex) {
                    currFromAddr = null;
                }

                boolean isBuildFromAddr = false;
                // The empty branch means nothing changes when the stored From already equals
                // fromAddress; otherwise From is replaced by the configured account.
                if(currFromAddr  != null && currFromAddr.getAddress().equals(mailConfig.fromAddress)) {
                }else{
                    mailMessage.setFrom(new InternetAddress(mailConfig.fromAddress));
                    isBuildFromAddr = true;
                    CommLog.d("sendTextMailFromFile 重新设置　发件人 from地址:" + mailConfig.fromAddress);
                }

                // isBuildToAddr stays false in this method, so only a From rewrite triggers the
                // re-save.
                boolean isBuildToAddr = false;
                if(isBuildFromAddr || isBuildToAddr){ //addr setting
                    // Recipients are set back from the array read earlier; since getAllRecipients
                    // also returned Cc and Bcc, after a rewrite they all end up in To.
                    mailMessage.setRecipients(Message.RecipientType.TO, tos);
                    CommLog.d("sendTextMailFromFile 重新　saveMailToFileByMailMessage:" );
                    // Writing the changed message back means a later retry reads the corrected
                    // From; the boolean result is not checked.
                    saveMailToFileByMailMessage(file, mailMessage);  //for reset Message update
                }


                CommLog.d("sendTextMailFromFile Transport.send(mailMessage)" );

                CommLog.d("Transport.send : fromAddress:" + mailConfig.fromAddress);
                CommLog.d("Transport.send : toAddress:" + mailConfig.toAddress);
                // step is raised just before sending, so a MessagingException from Transport.send
                // returns SEND_ERROR, while one from the address handling returns
                // MAILADRESS_ERROR.
                step = MAIL_SEND_STEP_SEND_ERROR;
                Transport.send(mailMessage);
                step = MAIL_SEND_STEP_OK;
            }
        } catch (MessagingException ex) {
            // A MessagingException keeps whichever step was current when it was thrown.
            ex.printStackTrace();
            CommLog.d("sendTextMailFromFile ex:" + ex.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception overrides the stage and returns MAIL_SEND_STEP_COMMON_ERROR.
            step = MAIL_SEND_STEP_COMMON_ERROR;
        }
        return step;
    }


    /**
     * 以文本格式发送邮件
     *
     * @param mailInfo  待发送的邮件的信息
     * @param mailConfig 邮件服务器和邮箱配置
     */
    public static boolean sendTextMail(MailInfo mailInfo, final MailConfig mailConfig) {
        // Returns true only when the message was built and Transport.send returned. A build
        // failure returns false without any send attempt.
        try {
            Message mailMessage = buildMessage(mailInfo, mailConfig);
            if (mailMessage != null) {
                CommLog.d("Transport.send start: fromAddress:" + mailConfig.fromAddress);
                Transport.send(mailMessage);
                CommLog.d("Transport.send ok: toAddress:" + mailConfig.toAddress);
                return true;
            }
        } catch (MessagingException ex) {
            ex.printStackTrace();
            CommLog.d("sendTextMail ex:" + ex.toString());
        }
        return false;
    }
}
