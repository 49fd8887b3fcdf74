/*
 * Forwards messages to android.util.Log only when Log.isLoggable allows the tag at that level and
 * DEBUG_ENABLE is true; with the switch set to false, no message is written, and v discards every
 * message.
 */
package com.lorrolio.degrees.app.utils;

import android.util.Log;

public class MyLog {

    public static final boolean DEBUG_ENABLE = false;

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
        try {
            // isLoggable is evaluated first and throws IllegalArgumentException for tags longer
            // than 23 characters on older platform versions; it is caught and printed, so that
            // case does not reach the caller.
            if (android.util.Log.isLoggable(tag, android.util.Log.DEBUG) && DEBUG_ENABLE) Log.d(tag, msg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void i(String tag, String msg) {
        try {
            if (android.util.Log.isLoggable(tag, android.util.Log.INFO) && DEBUG_ENABLE) Log.i(tag, msg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg) {
        try {
            if (android.util.Log.isLoggable(tag, android.util.Log.WARN) && DEBUG_ENABLE) Log.w(tag, msg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg) {
        try {
            if (android.util.Log.isLoggable(tag, android.util.Log.ERROR) && DEBUG_ENABLE) Log.e(tag, msg);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
