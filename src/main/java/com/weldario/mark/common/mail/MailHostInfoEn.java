/*
 * Same static domain, SMTP and IMAP settings as MailHostInfo but with other host names; the two
 * classes share no code, so a change to one does not reach the other.
 */
package com.weldario.mark.common.mail;

public class MailHostInfoEn {

    public static String domain = "@notes.example";

    public static class SMTP
    {
        public static String host = "smtp.usa.notes.example";
        public static String port = "25";
        public static boolean validate = true;
    }
    public static class IMAP
    {
        public static String host = "imap.usa.notes.example";
        public static String port = "143";
        public static boolean validate = true;
    }
}
