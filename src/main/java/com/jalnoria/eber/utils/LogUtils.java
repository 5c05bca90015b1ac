/*
 * Wraps Android's Log: exceptions and throwables are logged at error level with their text and
 * stack trace, and messages at info level.
 */
package com.jalnoria.eber.utils;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void logThrowable(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logInfo(String tag, String message) {
        // String.valueOf lets a null message be logged as "null".
        Log.i(tag, String.valueOf(message));
    }
}
