/*
 * Sends messages to android.util.Log under one tag, with several aliases for each level that
 * forward to the short-named method, and holds two public switches. error accepts any object and
 * logs String.valueOf, so a null argument logs as the text null.
 */
package com.jaltalor.util;

import android.util.Log;

/**
 * 日志
 */
public final class Logger {
    private static final String TAG = "Game";
    /** Shows the ad slots' debug toasts. */
    public static boolean enabled = false;
    /** Treats an unreachable or refusing config server as a valid config. */
    public static boolean debugMode = false;

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void trace(String msg) {
        verbose(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void log(String msg) {
        i(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg) {
        w(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Object msg) {
        e(String.valueOf(msg));
    }
}
