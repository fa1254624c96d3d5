/*
 * Passes messages straight to the platform log at debug, error and what-a-terrible-failure levels,
 * giving the SDK one place to route its logging.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }
}
