/*
 * Sends SDK errors to android.util.Log at error level.
 */
package valrevia.com.authsdk.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
