/*
 * Decodes base64 text into bytes.
 */
package valrevia.com.authsdk.utils;

import android.util.Base64;

/**
 * Base64 编解码
 */
public class Base64Util {

    public static byte[] base64ToByteArray(String base64) {
        // DEFAULT flags are used; input that is not valid base64 throws IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
