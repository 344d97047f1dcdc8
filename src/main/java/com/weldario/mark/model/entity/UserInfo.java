package com.weldario.mark.model.entity;

import com.weldario.mark.common.mail.MailUserInfo;

import java.io.Serializable;

/**
 * the signed-in user (a row of the NewUser table, or of the old User table).
 * A device user (not signed in) has the device id as userid.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = -6472305163478825318L;

    /** mailbox that carries the feedback of device users, who have no mailbox of their own */
    public static final String FEEDBACK_USER_NAME = "feedback";
    public static final String FEEDBACK_USER_PASSWORD = "feedback";

    public String userid = "";
    public String username = "";        // mailbox user name
    public String loginname = "";       // name typed at sign-in
    public String password = "";
    public String newPassword = "";     // password being set by a password change
    public String nickname = "";
    public String intro = "";
    public String headImg = "";
    public String secKey = "";          // "usersign" of the server
    public String email = "";           // mailbox address
    public String phoneNumber = "";
    public String useremail = "";       // bound e-mail
    public String userwx = "";          // bound WeChat
    public String userqq = "";          // bound QQ
    public String userfb = "";          // bound Facebook
    public int registerType = 0;
    public String vipExpireDate = "";   // "yyyy-MM-dd hh:mm:ss"
    public String syncTime = "";        // last sync, "yyyy-MM-dd HH:mm:ss"
    public long minVersion = 0;         // oldest pulled data version
    public long maxVersion = 0;         // newest pulled data version
    public long friendUpdateTime = 0;
    public String gesture = "";         // gesture lock pattern
    public String gestureType = "";
    public String errorMsg = "";        // message of the last failed server call

    /**
     * mailbox account of the user
     */
    public MailUserInfo getMailUserInfo() {
        MailUserInfo mailUserInfo = new MailUserInfo();
        mailUserInfo.username = username;
        mailUserInfo.password = password;
        mailUserInfo.email = email;
        return mailUserInfo;
    }

    /**
     * mailbox account that sends the feedback of a device user
     */
    public MailUserInfo getDefaultFeedBackUser() {
        MailUserInfo mailUserInfo = new MailUserInfo();
        mailUserInfo.username = FEEDBACK_USER_NAME;
        mailUserInfo.password = FEEDBACK_USER_PASSWORD;
        mailUserInfo.email = "";
        return mailUserInfo;
    }
}
