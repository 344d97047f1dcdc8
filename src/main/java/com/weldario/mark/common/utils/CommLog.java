/*
 * Writes debug and error messages to Android's log, under a fixed tag or a given one.
 * String.valueOf turns a null message into "null".
 */
package com.weldario.mark.common.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class CommLog {

    private static final String TAG = "weldario";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        // Passing the throwable as well puts its stack trace in the log.
        Log.e(tag, String.valueOf(e), e);
    }
}
