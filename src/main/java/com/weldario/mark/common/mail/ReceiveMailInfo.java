/*
 * Result object that MailParse fills while parsing a received message: header fields, the chosen
 * body text, attachment names with their Part objects, and the stream the message was read from.
 */
package com.weldario.mark.common.mail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.mail.Part;

/**
 * 简单邮件实体域，包括发件人，收件人，主题，邮件内容，邮件附件
 */
public class ReceiveMailInfo extends MailInfo {


    //邮件主题
    public String subject;

    //邮件内容部分
    public String content;

    //邮件附件路径
    public ArrayList<String> attachFileNames;

    //发件人
    public String from;

    //收件人(若干)
    public ArrayList<String> receivers;

    //抄送集合（若干）
    public ArrayList<String> ccs;

    //邮件大小
    public int size = 0;

    /**
     * Kept open so attachment Parts can read their data from the message file later.
     */
    public InputStream fInputStream;

    /**
     * Keyed by decoded attachment name; transient, so these Parts are left out when the object is
     * serialized.
     */
    public transient HashMap<String, Part> attachFilePart;

    /**
     * Lists and the map start empty, so parsing can add to them without null checks.
     */
    public ReceiveMailInfo() {
        receivers = new ArrayList<String>();
        ccs = new ArrayList<String>();
        attachFilePart = new HashMap<String, Part>();

        attachFileNames = new ArrayList<String>();
    }

    @Override
    public String toString() {
        // The output omits ccs and the attachment Parts.
        return "MailInfo{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", attachFileNames=" + attachFileNames.toString() +
                ", from='" + from + '\'' +
                ", receivers=" + receivers.toString() +
                ", size=" + size +
                '}';
    }
}
