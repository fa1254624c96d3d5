/*
 * Small interface helpers for the SDK.
 */
package valrevia.com.authsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK 界面工具
 */
public class CommonUtil {

    public static void showToast(Context context, String msg) {
        // Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
