/*
 * Serializable description of one mail: subject, content, sender, and receiver, cc and
 * attachment-name lists. Instances come from buildMailInfo, so all three lists start empty rather
 * than null.
 */
package com.weldario.mark.common.mail;

import java.io.Serializable;
import java.util.ArrayList;

public class MailInfo implements Serializable
{
    private static final long serialVersionUID = 8210790764448924844L;

    // 邮件主题
    public String subject;    // 标题
    // 邮件内容
    public String content;    // 内容
    // 邮件附件的文件名
    public ArrayList<String> attachFileNames;

    public String from;     // 发件人
    // 邮件收件人
    public ArrayList<String> receivers;  // 收件人
    // 邮件抄送人
    public ArrayList<String> ccs;    // 抄送人


    /**
     * A bare instance leaves all three lists null, and toString then throws on attachFileNames;
     * buildMailInfo avoids that.
     */
    protected MailInfo() {
    }

    public static MailInfo buildMailInfo() {
        MailInfo mailInfo = new MailInfo();

        // 初始化各个list
        mailInfo.receivers = new ArrayList<String>();
        mailInfo.ccs = new ArrayList<String>();
        mailInfo.attachFileNames = new ArrayList<String>();

        return mailInfo;
    }



    /**
     * ccs is left out of the string.
     */
    @Override
    public String toString()
    {
        return "MailInfo{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", attachFileNames=" + attachFileNames.toString() +
                ", from='" + from + '\'' +
                ", receivers=" + receivers.toString() +
                '}';
    }
}
