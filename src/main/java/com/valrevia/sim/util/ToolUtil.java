/*
 * Converts between numbers, byte arrays and hex or BCD strings for packet fields, and formats cent
 * amounts. The two-byte methods come in big-endian and little-endian ("Small") pairs, and
 * IntToBcdByte relies on StringHexToByteHex to pack its decimal digits two to a byte.
 */
package com.valrevia.sim.util;

public final class ToolUtil {

	/**
	 * 数字转字节数组
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] IntToByte(long num) {

		// Keeps only the low 32 bits, big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
		byte[] mBytes = new byte[4];

		mBytes[3] = (byte) (num & 0xFF);
		mBytes[2] = (byte) (num >> 8 & 0xFF);
		mBytes[1] = (byte) (num >> 16 & 0xFF);
		mBytes[0] = (byte) (num >> 24 & 0xFF);

		return mBytes;
	}

	/**
	 * 字节数组前四位字节转为整型(大端)
	 * 
	 * @param bytes
	 * @return
	 */
	public static long Byte0ToInt(byte[] bytes) {

		// The cast to long before the first shift keeps a high first byte positive, so {0xFF,
		// 0xFF, 0xFF, 0xFF} gives 4294967295, not -1.
		long mNum = (long) (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16
				| (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
		return mNum;

	}

	/**
	 * 字节数组第二至第四位字节转为整型(大端)
	 * 
	 * @param bytes
	 * @return
	 */
	public static long Byte1ToInt(byte[] bytes) {

		// Ignores bytes[0]; the result ranges from 0 to 16777215.
		long mNum = (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8
				| bytes[3] & 0xFF;
		return mNum;

	}

	/**
	 * 数字变成负数
	 * 
	 * @param num
	 * @return
	 */
	public static long IntToNeg(long num) {

		// Flips each digit of the binary string, which has no leading zeros for positive input,
		// then adds 1: 5 ("101") becomes "010", so 2 + 1 = 3; for a negative input all 64 bits
		// flip, so -5 gives 5.
		StringBuilder mStrBuilder = new StringBuilder(Long.toBinaryString(num));

		for (int liv_Count = 0; liv_Count < mStrBuilder.length(); liv_Count++) {

			if (mStrBuilder.charAt(liv_Count) == '1') {
				mStrBuilder.setCharAt(liv_Count, '0');
			} else {
				mStrBuilder.setCharAt(liv_Count, '1');
			}

		}

		Long mNum = Long.parseLong(mStrBuilder.toString(), 2) + 1;

		return mNum;

	}

	/**
	 * 字节数组前两位字节转为整型
	 * 
	 * @param bytes
	 * @return
	 */
	public static int Byte2ToInt(byte[] bytes) {
		// {0x01, 0x02} gives 258.
		int mNum = (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF;// 大端
		return mNum;

	}

	/**
	 * 数字转字节数组
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] IntToByte2(int num) {

		byte[] mBytes = new byte[2];

		mBytes[1] = (byte) (num & 0xFF);
		mBytes[0] = (byte) (num >> 8 & 0xFF);

		return mBytes;
	}

	/**
	 * 字节数组前两位字节转为整型
	 * 
	 * @param bytes
	 * @return
	 */
	public static int Byte2ToIntSmall(byte[] bytes) {
		// Same value as Byte2ToInt with the bytes swapped: {0x02, 0x01} gives 258.
		int mNum = (bytes[1] & 0xFF) << 8 | bytes[0] & 0xFF;// 小端
		return mNum;

	}

	/**
	 * 数字转字节数组
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] IntToByte2Small(int num) {

		byte[] mBytes = { (byte) (num & 0xFF), (byte) (num >> 8 & 0xFF) };
		return mBytes;
	}

	/**
	 * BCD值转Str
	 * 
	 * @param bytes
	 * @return
	 */
	public static String BcdToStr(byte[] bytes) {

		StringBuffer mStrBuffer = new StringBuffer(bytes.length * 2);
		for (int liv_Count = 0; liv_Count < bytes.length; liv_Count++) {

			// append(byte) writes the nibble's decimal value, so nibbles 0-9 give one digit and
			// A-F give "10" to "15".
			mStrBuffer.append((byte) ((bytes[liv_Count] & 0xf0) >>> 4));
			mStrBuffer.append((byte) (bytes[liv_Count] & 0x0f));

		}

		// Drops only a single leading '0': {0x01, 0x23} gives "0123", then "123". An empty array
		// throws here because substring(0, 1) needs one character.
		return mStrBuffer.toString().substring(0, 1)
				.equalsIgnoreCase("0") ? mStrBuffer.toString()
				.substring(1) : mStrBuffer.toString();
	}

	/**
	 * 把set过来的int数转为BCD码字节数组
	 * 
	 * @param num
	 * @return
	 */
	public static byte[] IntToBcdByte(int num) {

		String mStr = Integer.toString(num);

		StringBuilder mStrBuilder = new StringBuilder();

		// Pads to 12 decimal digits, which StringHexToByteHex packs into 6 bytes: 1234 gives
		// "000000001234", then {0x00, 0x00, 0x00, 0x00, 0x12, 0x34}.
		while (mStrBuilder.length() < (12 - mStr.length())) {
			mStrBuilder.append("0");
		}

		mStrBuilder.append(mStr);

		return StringHexToByteHex(mStrBuilder.toString());

	}

	/**
	 * String转byte
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] StringToByteHex(String str) {

		// An odd trailing character is dropped; a non-hex pair throws NumberFormatException, and
		// values above 0x7F wrap, e.g. "ff" gives -1.
		byte[] mByte = new byte[str.length() / 2];

		for (int liv_Count = 0; liv_Count < str.length() / 2; liv_Count++) {

			mByte[liv_Count] = (byte) Integer.parseInt(
					str.substring(liv_Count * 2, liv_Count * 2 + 2), 16);

		}

		return mByte;

	}

	/**
	 * String转byte
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] StringToByte(String str) {

		// Same conversion as StringToByteHex.
		byte[] mByte = new byte[str.length() / 2];

		for (int liv_Count = 0; liv_Count < str.length() / 2; liv_Count++) {

			mByte[liv_Count] = (byte) Integer.parseInt(
					str.substring(liv_Count * 2, liv_Count * 2 + 2), 16);

		}

		return mByte;

	}

	/**
	 * ASCII码转Hex型byte
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] StringHexToByteHex(String str) {

		// Declared outside the loop, so a character that is not a hex digit leaves its digit at
		// the value from the previous pair (0 on the first pair) instead of throwing.
		int mNum_First = 0, mNum_Second = 0;
		char mChar;

		// An odd final character is ignored.
		int mLength = str.length() / 2;

		byte[] mByte = new byte[mLength];

		for (int liv_Count = 0; liv_Count < mLength; liv_Count++) {

			// 十位
			mChar = str.charAt(liv_Count * 2 + 0);
			if (mChar >= '0' && mChar <= '9') {
				mNum_First = mChar - '0';
			} else if (mChar >= 'a' && mChar <= 'f') {
				mNum_First = mChar - 'a' + 10;
			} else if (mChar >= 'A' && mChar <= 'F') {
				mNum_First = mChar - 'A' + 10;
			}

			// 个位
			mChar = str.charAt(liv_Count * 2 + 1);
			if (mChar >= '0' && mChar <= '9') {
				mNum_Second = mChar - '0';
			} else if (mChar >= 'a' && mChar <= 'f') {
				mNum_Second = mChar - 'a' + 10;
			} else if (mChar >= 'A' && mChar <= 'F') {
				mNum_Second = mChar - 'A' + 10;
			}

			mByte[liv_Count] = (byte) (mNum_First * 16 + mNum_Second);

		}

		return mByte;

	}

	/**
	 * byteHex 转StringHex
	 * 
	 * @param bytes
	 * @return
	 */
	public static String ByteHexToStringHex(byte[] bytes) {

		final StringBuilder mStrBuilder = new StringBuilder(bytes.length);
		// %02x on a byte prints its unsigned value, so -1 gives "ff".
		for (byte mByteChar : bytes)
			mStrBuilder.append(String.format("%02x", mByteChar));

		return mStrBuilder.toString();

	}

	/**
	 * 字符串反转
	 * 
	 * @return
	 */
	public static String StringReversal(String str) {

		StringBuilder mStrBuilder = new StringBuilder();

		// Swaps the two characters of each pair, and for an odd length the first character is
		// skipped: "123456" gives "214365", "12345" gives "3254".
		for (int liv_Count = str.length() % 2 != 0 ? 1 : 0; liv_Count < str
				.length() - 1; liv_Count += 2) {

			mStrBuilder.append(str.charAt(liv_Count + 1));
			mStrBuilder.append(str.charAt(liv_Count));

		}

		return mStrBuilder.toString();

	}

	/**
	 * 处理int类型数据，使其变成金额存在，如：19 ——》 0.19 3200——》32.00
	 * 
	 * @return
	 */
	public static String intToMoneyStr(int num) {

		char mChZero = '0';
		char mChSymbol = '.';

		StringBuilder mMoneyStr = new StringBuilder("");

		String mStr = Integer.toString(num);
		int mLength = mStr.length();

		// Treats num as cents: 5 gives "0.05", 19 gives "0.19".
		if (mLength == 1) {

			mMoneyStr.append(mChZero).append(mChSymbol).append(mChZero)
					.append(mStr);

		} else if (mLength == 2) {

			mMoneyStr.append(mChZero).append(mChSymbol).append(mStr);

		} else {

			mMoneyStr.append(mStr);
			// Inserts the point before the last two digits: 3200 gives "32.00".
			mMoneyStr.insert(mLength - 2, mChSymbol);
		}

		return mMoneyStr.toString();

	}

}
