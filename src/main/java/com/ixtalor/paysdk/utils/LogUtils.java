/*
 * Thin gate over android.util.Log: each method passes to the matching Log level only while the
 * static DEBUG flag is true.
 */
package com.ixtalor.paysdk.utils;

import android.util.Log;

/**
 * SDK log wrapper. Nothing is written unless DEBUG is on (XTApiFactory.init sets it from isDebug).
 */
public class LogUtils {

    /**
     * DEBUG is public and mutable and is read on every call, so changing it affects all later
     * logging at once.
     */
    public static boolean DEBUG = false;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    /**
     * logerE and logerI behave exactly like e and i.
     */
    public static void logerE(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void logerI(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
}
