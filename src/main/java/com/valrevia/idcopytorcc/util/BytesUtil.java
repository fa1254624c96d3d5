/*
 * Returns true only when a response ends with status bytes 90 00; null or input shorter than two
 * bytes gives false.
 */
package com.valrevia.idcopytorcc.util;

public class BytesUtil {

    public static boolean isEndOf9000(byte[] data) {
        if (data == null || data.length < 2) {
            return false;
        }
        return (data[data.length - 2] == (byte) 0x90) && (data[data.length - 1] == (byte) 0x0);
    }

}
