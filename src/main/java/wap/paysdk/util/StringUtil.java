/*
 * Converts between hexadecimal text and byte arrays. Each method returns null for empty input, and
 * hex2byte also returns null for input it cannot decode, instead of throwing.
 */
package wap.paysdk.util;

import android.text.TextUtils;

/**
 * 字符串转换成字节数组
 *
 */
public class StringUtil {

    /**
     * 把字符串转为字节数组
     *
     * @param hex 字符串
     * @return 字节数组
     * @throws IllegalArgumentException 不合法的参数
     */
    public static byte[] hex2byte(String hex) throws IllegalArgumentException {
        if(TextUtils.isEmpty(hex)){
            return null;
        }
        // Two characters make one byte, so an odd length has no valid decoding.
        if (hex.length()%2!=0){
            return null;
        }
        char[] arr = hex.toCharArray();
        byte[] b = new byte[hex.length() / 2];
        int i = 0, j = 0, length = hex.length();
        try {
            // i advances twice per byte, once in the body and once in the header. For "0aFF" the
            // pairs "0a" and "FF" give 10 and 255, and byteValue turns 255 into -1.
            for (; i < length; i++, j++) {
                String swap = "" + arr[i++] + arr[i];
                int byteint = Integer.parseInt(swap, 16) & 0xFF;
                b[j] = new Integer(byteint).byteValue();
            }
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /**
     * 字节数组转为十六进制字符串，空数组返回null
     */
    public static String ByteHexToStringHex(byte[] arr) {
        if (arr == null || arr.length == 0) {
            return null;
        }
        StringBuilder mStrBuilder = new StringBuilder(arr.length);
        for (byte mByteChar : arr) {
            // %02x writes a negative byte as its unsigned value, so -1 becomes ff.
            mStrBuilder.append(String.format("%02x", mByteChar));
        }
        return mStrBuilder.toString();
    }

    /**
     * 字节数组转为形如[0a,ff]的十六进制字符串，空数组返回null
     */
    public static String printBytesToStringHex(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        StringBuilder mStrBuilder = new StringBuilder();
        mStrBuilder.append("[");
        for (byte mByteChar : b) {
            mStrBuilder.append(String.format("%02x", mByteChar));
            mStrBuilder.append(",");
        }
        // The array is non-empty here, so there is always a trailing comma to remove: {10,-1}
        // gives [0a,ff].
        mStrBuilder.deleteCharAt(mStrBuilder.length() - 1);
        mStrBuilder.append("]");
        return mStrBuilder.toString();
    }
}
