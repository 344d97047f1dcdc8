/*
 * Describes an outgoing message for MailSMTP, adding a body type and two custom header values.
 * Instances come only from init, which sets up empty receiver, cc and attachment lists.
 */
package com.weldario.mark.common.mail;

import java.util.ArrayList;

/**
 * 简单邮件实体域，包括发件人，收件人，主题，邮件内容，邮件附件
 */
public class SendMailInfo extends MailInfo {
    /**
     * Only "text" selects a plain body in MailSMTP; any other value gives HTML.
     */
    public String contentType= "html"; //text, html etc;

    public String deviceId;
    public String container;

    /**
     * Private, so init is the only way to get an instance.
     */
    private SendMailInfo() {
        super();
    }

    public static SendMailInfo init(){
        SendMailInfo mailInfo = new SendMailInfo();
        mailInfo.receivers = new ArrayList<String>();
        mailInfo.ccs = new ArrayList<String>();
        mailInfo.attachFileNames = new ArrayList<String>();

        return mailInfo;
    }

    /*发送邮件content中附件链接转为cid*/
    public Boolean replaceAttachFileLink(){
        content = MailParse.replaceAttachFileLink(content, attachFileNames);
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
