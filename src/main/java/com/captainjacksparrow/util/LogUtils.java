/*
 * Writes error-level messages to the platform log; String.valueOf logs a null message as the text
 * "null".
 */
package com.captainjacksparrow.util;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
