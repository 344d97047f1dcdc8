/*
 * Regex checks for phone numbers and web addresses. Each method treats null as invalid and trims
 * the input before matching.
 */
package com.weldario.app.unit.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidatorUtil {

    /** 手机号：1 开头的 11 位数字，第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 网址：http、https 或 ftp 开头 */
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Leading or trailing spaces are tolerated because of the trim; inner spaces, a leading "+86"
     * or dashes make the match fail.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * The scheme match ignores case, the first char after "://" may not be whitespace, '/', '$',
     * '.', '?' or '#', and the rest may not contain whitespace.
     */
    public static boolean isUrl(String url) {
        return url != null && URL.matcher(url.trim()).matches();
    }
}
