/*
 * Builds a MailConfig for one user, using the email address as the login, sender and recipient.
 */
package com.weldario.mark.common.mail;

import com.weldario.mark.common.utils.CommLog;

import java.io.Serializable;

public class UserMailConfig extends MailConfig implements Serializable {

    public UserMailConfig(MailUserInfo mailUserInfo) {

        // A missing email is built as username plus mailDomain, and it is also written back into
        // the passed MailUserInfo.
        if(mailUserInfo.email == null || "".equals(mailUserInfo.email)){
            mailUserInfo.email = mailUserInfo.username + mailDomain;
        }

        this.currUserName = mailUserInfo.username;
        this.userName =  mailUserInfo.email;
        this.password =  mailUserInfo.password;

        this.fromAddress = mailUserInfo.email;
        this.toAddress = mailUserInfo.email;

        CommLog.d("MailServer:" + sendMailServerHost);
    }
}
