package com.weldario.mark.common.mail;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedFileInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Declares no fields, so each call works only on the message and the ReceiveMailInfo it is given.
 */
public class MailParse implements Serializable {

    /**
     * 解析邮件
     * <p/>
     * msg：需要解析的邮件
     *
     * @throws Exception
     */
    public void mailParse(Message msg) throws Exception {
        ReceiveMailInfo mailInfo = new ReceiveMailInfo();
        if (msg == null) {
            return;
        }

        Address[] froms = msg.getFrom();
        Address[] tos = msg.getAllRecipients();
        if (froms != null) {
            // Only the first From address is kept, even when the header lists several senders.
            InternetAddress addr = (InternetAddress) froms[0];
            mailInfo.from = addr.getAddress();
            CommLog.d("发件人 from地址:" + addr.getAddress());
        }

        // getAllRecipients merges To, Cc and Bcc, so receivers ends up holding every recipient
        // type in a single list.
        if (tos != null) {
            for (Address to : tos) {
                InternetAddress addr = (InternetAddress) to;
                mailInfo.receivers.add(addr.getAddress());
                CommLog.d("收件人 to地址:" + addr.getAddress());
            }
        }

        CommLog.d("邮件主题:" + msg.getSubject());
        mailInfo.subject = msg.getSubject();

        Object content = msg.getContent();
        if (content instanceof Multipart) {
            CommLog.d("Multipart");
            Multipart multipart = (Multipart) content;
            reMultipart(mailInfo, multipart);
        }  else if (content instanceof Part) {
            Part part = (Part) content;
            CommLog.d("Part");
            rePart(mailInfo, part);
        }else {
            CommLog.d("other part");
            CommLog.d("类型" + msg.getContentType());
            CommLog.d("内容" + msg.getContent());
            mailInfo.content = msg.getContent().toString();
        }
    }
    /**
     * Builds the message from a file and returns the filled ReceiveMailInfo, or null if any step
     * throws; the exception is only printed and logged. The SharedFileInputStream is kept on the
     * result and is not closed here.
     */
    public ReceiveMailInfo  mailParse(File file, MailConfig mailConfig) throws Exception {

        ReceiveMailInfo mailInfo = new ReceiveMailInfo();
        try {
            mailInfo.fInputStream = new SharedFileInputStream(file);

            Properties properties = new Properties();
            // The session is used only to construct the MimeMessage; no server connection is
            // opened while parsing.
            Session sendMailSession = Session.getInstance(mailConfig.getSSLImapProperties());

            Message mailMessage = new MimeMessage(sendMailSession, mailInfo.fInputStream);

            Address[] froms = mailMessage.getFrom();
            Address[] tos = mailMessage.getAllRecipients();
            if (froms != null) {
                InternetAddress addr = (InternetAddress) froms[0];
                mailInfo.from = addr.getAddress();
                CommLog.d("发件人 from地址:" + mailInfo.from);
            }

            if (tos != null) {
                for (Address to : tos) {
                    InternetAddress addr = (InternetAddress) to;
                    mailInfo.receivers.add(addr.getAddress());
                    CommLog.d("收件人 to地址:" + addr.getAddress());
                }
            }


            mailInfo.subject = mailMessage.getSubject();
            CommLog.d("邮件主题:" + mailInfo.subject);

            Object content = mailMessage.getContent();
            if (content instanceof Multipart) {
                CommLog.d("Multipart");
                Multipart mpart = (Multipart) content;
                reMultipart(mailInfo, mpart);
            } else if (content instanceof Part) {
                Part part = (Part) content;
                CommLog.d("Part");
                rePart(mailInfo, part);
            } else {
                CommLog.d("other part");
                CommLog.d("类型" + mailMessage.getContentType());
                CommLog.d("内容" + mailMessage.getContent());
                mailInfo.content = mailMessage.getContent().toString();
            }

            // getSize gives the content size in bytes, or -1 when it cannot be determined.
            mailInfo.size = mailMessage.getSize();
            return mailInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
            CommLog.d("mailParse Exception " + ex.toString());
        }
        return null;
    }

    /**
     * 解析邮件内容中的Part
     *
     * @param mailInfo 代表收发邮件_MailInfo对象
     * @param part     代表邮件中的附件内容
     */
    private void rePart(ReceiveMailInfo mailInfo, Part part) throws MessagingException, IOException {
        /* 使用 getDisposition（）方法判断这页内容是否是附件
         * 返回不为NULL即视为附件
         */
        if (part.getDisposition() != null) {
            // decodeText turns RFC 2047 encoded words in the file name into readable text, so both
            // the list and the map use the decoded name.
            String strFileNmae = MimeUtility.decodeText(part.getFileName());
            mailInfo.attachFileNames.add(strFileNmae);
            mailInfo.attachFilePart.put(strFileNmae, part);
            CommLog.d("rePart 发现附件: " + MimeUtility.decodeText(part.getFileName()));
            CommLog.d("rePart 内容类型: " + MimeUtility.decodeText(part.getContentType()));
            CommLog.d("rePart 附件内容:" + part.getContent());
        }
    }

    /**
     * 递归解析邮件内容，Multipart,如果Message是Multipart类型，说明该邮件包含BodyPart，必须处理，才能获取邮件内容
     *
     * @param mailInfo  代表收发邮件_MailInfo对象
     * @param multipart 用于解析邮件内容的类型
     * @throws Exception
     */
    private void reMultipart(ReceiveMailInfo mailInfo, Multipart multipart) throws Exception {
        CommLog.d("邮件共有" + multipart.getCount() + "部分组成");

        /* 一封邮件分为很多部分组成，
         * 其中每部分可以用MimeBodyPart 来描述
         * 获得组成邮件的所有文件， 使用 getcount（）方法
         */
        int n = multipart.getCount();
        for (int j = 0; j < n; j++) {
            CommLog.d("处理第" + j + "部分");
            /* 使用 getBodyPart 方法得到一个单独文件
             * 可能是MimeBodyPart ，也可能还是一个Multipart
             */
            Part part = multipart.getBodyPart(j);
            // A part whose disposition is set and is not inline (for example "attachment") skips
            // the body checks and falls through to the attachment handling below. Parts with no
            // disposition or an inline one are first tested as body text.
            String disp = part.getDisposition();
            if (disp != null && !disp.equals(Part.INLINE)) {
                //处理正文排除附件
            } else {
                // 本文支持格式为 text/plain
                if (part.getContentType().startsWith("text/plain")) {
                    CommLog.d("part 文本内容：" + part.getContent());
                    // Each text part overwrites the body. In a multipart/alternative holding
                    // text/plain and then text/html, the plain text is stored first and then
                    // replaced, so content ends up as the HTML.
                    mailInfo.content = part.getContent().toString();
                    continue;
                }

                // 正文支持格式为 text/html
                if (part.isMimeType("text/html")) {
                    mailInfo.content = part.getContent().toString();
                    continue;
                }
            }

            //处理附件
            if (part.getContent() instanceof Multipart) {
                Multipart p = (Multipart) part.getContent();       //递归
                reMultipart(mailInfo, p);
            } else {
                //本部分是附件，处理文件附件
                rePart(mailInfo, part);
            }
        }
    }


    public static String filterHtml(String content) {
        // Adds a space before every "/>" in the string before Jsoup parses it.
        String con = content.replace("/>", " />");

        Document doc = Jsoup.parse(con);
        Elements attachs = doc.select("attach");
        for (Element attach : attachs) {
            if (attach.attr("type").equals("image")) {
                String imgurl = attach.attr("path");
                attach.wrap("<img src=\"file://" + imgurl + "\" /><br>");
                attach.remove();
            }
        }
        CommLog.d("filterHtml " + doc.toString());
        return doc.toString();
    }

    /**
     * Pairs image attach elements with the list by position: the nth image attach takes the path
     * of the nth FileInfo. With 3 image attaches and 2 entries, the first two become img tags and
     * the third stays as it was, because i keeps counting past n.
     */
    public static String filterHtml(String content, List<FileInfo> metaDataNoteInfos) {
        String con = content.replace("/>", " />");

        Document doc = Jsoup.parse(con);
        Elements attachs = doc.select("attach");
        int i = 0;
        int n = metaDataNoteInfos.size();
        for (Element attach : attachs) {
            if (attach.attr("type").equals("image")) {
                String imgurl = attach.attr("path");
                if (i < n) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo = metaDataNoteInfos.get(i);
                    attach.wrap("<img width=\"100%\" height=\"auto\" src=\"file://" + fileInfo.getPathFilename() + "\" /><br>");
                    attach.remove();
                }
                i++;
            }
        }
        CommLog.d("filterHtml " + doc.toString());
        return doc.toString();
    }

    //同步邮件附件的时候，需要替换邮件的html中的show url
    public static String filterMailToHtmlFileName(String content, String fromfname, String tofname) {
        String con = content.replace("cid:" + fromfname, "file://" + tofname);
        return con;

    }

    //如果在client创建邮件中带有附件，将文件地址替换为服务器上的cid file
    public static String replaceAttachFileLink(String content, ArrayList<String> attachFileNames) {
        String contentstr = content;

        // Each listed name found in the content is replaced by the value FileInfo.getFileName
        // returns for it. With an empty list, only the prefix swap below takes effect.
        for (String fname : attachFileNames) {
            String destfname = FileInfo.getFileName(fname);
            contentstr = contentstr.replace(fname, destfname);
        }

        return contentstr.replace("file://", "cid:");

    }


}
