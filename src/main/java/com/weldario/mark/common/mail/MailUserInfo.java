/*
 * Plain holder of a mail account's username, email and password.
 */
package com.weldario.mark.common.mail;

/**
 * 邮箱用户信息
 */
public class MailUserInfo {
    //用户名，要求仅含邮箱@左侧用户名的字符
    public String username;
    public String email;
    public String password;

}
