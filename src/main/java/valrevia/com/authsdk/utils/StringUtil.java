/*
 * Converts between hex strings and byte arrays, with a bracketed comma-separated form for logging.
 */
package valrevia.com.authsdk.utils;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * 功能说明：将十六进制String 转为 byte[]
	 *
	 * @param str    要转换的string
	 */
	public static byte[] hex2byte(String str) throws IllegalArgumentException {
		// Returns null for an empty or odd-length string or any non-hex pair; "0aFF" gives {10,
		// -1}.
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		if (str.length() % 2 != 0) {
			return null;
		}
		char[] arr = str.toCharArray();
		byte[] b = new byte[str.length() / 2];
		try {
			// i advances two characters per pass, once inside the pair and once in the header,
			// while j advances one byte.
			for (int i = 0, j = 0, l = str.length(); i < l; i++, j++) {
				String swap = "" + arr[i++] + arr[i];
				int byteint = Integer.parseInt(swap, 16);
				// byteValue keeps the low 8 bits, so 255 becomes -1.
				b[j] = new Integer(byteint).byteValue();

			}
		} catch (Exception e) {
			return null;
		}
		return b;
	}


	public static String ByteHexToStringHex(byte[] byteHex) {
		if (byteHex == null || byteHex.length == 0) {
			return null;
		} else {
			StringBuilder mStrBuilder = new StringBuilder(byteHex.length);
			for (byte mByteChar : byteHex) {
				// %02x prints a negative byte unsigned, so -1 becomes "ff".
				mStrBuilder.append(String.format("%02x", mByteChar));
			}
			return mStrBuilder.toString();
		}
	}

	public static String printBytesToStringHex (byte[] byteBuff) {
		if (byteBuff == null || byteBuff.length == 0) {
			return null;
		} else {
			StringBuilder mStrBuilder = new StringBuilder();
			mStrBuilder.append("[");
			for (byte mByteChar : byteBuff) {
				mStrBuilder.append(String.format("%02x", mByteChar));
				mStrBuilder.append(",");
			}
			// Drops the trailing comma, giving "[0a,ff]" for {10, -1}.
			mStrBuilder.deleteCharAt(mStrBuilder.length() - 1);
			mStrBuilder.append("]");
			return mStrBuilder.toString();
		}
	}

}
