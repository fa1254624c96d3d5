/*
 * Converts strings to bytes, either as ASCII or as hex digits, and bytes to lower-case hex text;
 * null or empty input yields null rather than an exception.
 */
package com.valrevia.idcopytorcc.util;

import android.text.TextUtils;

public class StringUtil {

    /**
     * Reads the first len chars, so value needs at least len of them; each char keeps only its low
     * eight bits.
     */
    public static byte[] stringToAscii(String value, int len) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        byte[] retByte = new byte[len];
        char[] char_array = value.toCharArray();
        for (int i = 0; i < retByte.length; i++) {
            retByte[i] = (byte) char_array[i];
        }
        return retByte;
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString
     * @return byte[]
     */
    public static byte[] hex2byte(String hexString)
            throws IllegalArgumentException {
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }
        char[] arr = hexString.toCharArray();
        byte[] b = new byte[hexString.length() / 2];
        // i advances twice per pass, once inside swap and once in the loop update, so each pass
        // takes one digit pair: "0A1B" gives 0x0A, then 0x1B.
        for (int i = 0, j = 0, l = hexString.length(); i < l; i++, j++) {
            String swap = "" + arr[i++] + arr[i];
            int byteint = Integer.parseInt(swap, 16) & 0xFF;
            b[j] = new Integer(byteint).byteValue();
        }
        return b;
    }


    /**
     * "%02x" prints a negative byte as unsigned, so {0x0A, (byte) 0xFF} becomes "0aff".
     */
    public static String ByteHexToStringHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder mStrBuilder = new StringBuilder(bytes.length);
        for (byte mByteChar : bytes) {
            mStrBuilder.append(String.format("%02x", mByteChar));
        }
        return mStrBuilder.toString();
    }


    public static String printBytesToStringHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder mStrBuilder = new StringBuilder();
        mStrBuilder.append("[");
        for (byte mByteChar : bytes) {
            mStrBuilder.append(String.format("%02x", mByteChar));
            mStrBuilder.append(",");
        }
        // Drops the comma after the last byte, giving "[0a,ff]".
        mStrBuilder.deleteCharAt(mStrBuilder.length() - 1);
        mStrBuilder.append("]");
        return mStrBuilder.toString();
    }
}
