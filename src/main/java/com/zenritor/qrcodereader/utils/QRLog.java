/*
 * Forwards log messages at info, error, debug, verbose and warning level to android.util.Log, and
 * prints exception stack traces, but only while isDebugMode is true.
 */
package com.zenritor.qrcodereader.utils;

import android.util.Log;

public class QRLog {

    /**
     * Every method checks this flag first; false turns all of them into no-ops, and nothing here
     * changes it from true.
     */
    private static boolean isDebugMode = true;

    public static void i(String tag, String msg) {
        if (isDebugMode) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebugMode) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebugMode) {
            Log.e(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebugMode) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebugMode) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebugMode) {
            Log.w(tag, msg);
        }
    }

    public static void printStackTrace(Exception e) {
        if (isDebugMode) {
            e.printStackTrace();
        }
    }
}
