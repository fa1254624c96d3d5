/*
 * Builds TLV records with a two-byte tag and decodes their length field, using the short form up
 * to 127 and the 0x81 or 0x82 long forms above that.
 */
package com.valrevia.idcopytorcc.util;

public class TLVUtil {
	/**
	 * 获取TLV结构
	 * 
	 * @param tag
	 * @param value
	 * @return
	 */
	public static byte[] getTLVData(byte[] tag, byte[] value) {
		byte[] retData = null;
		// For example, a 100-byte value gets length 0x64, 200 bytes gets 81 C8, and 300 bytes gets
		// 82 01 2C; values over 65535 leave retData null.
		if (value.length <= 127) {
			retData = new byte[value.length + 3];
			retData[0] = tag[0];
			retData[1] = tag[1];
			retData[2] = (byte) value.length;
			System.arraycopy(value, 0, retData, 3, value.length);
		} else if (value.length <= 255) {
			retData = new byte[value.length + 4];
			retData[0] = tag[0];
			retData[1] = tag[1];
			retData[2] = (byte) 0x81;
			retData[3] = (byte) value.length;
			System.arraycopy(value, 0, retData, 4, value.length);

		} else if (value.length <= 65535) {
			retData = new byte[value.length + 5];
			retData[0] = tag[0];
			retData[1] = tag[1];
			retData[2] = (byte) 0x82;
			retData[3] = (byte) (value.length >>> 8 & 0xFF);
			retData[4] = (byte) (value.length & 0xFF);
			System.arraycopy(value, 0, retData, 5, value.length);
		}
		return retData;
	}

	/**
	 * 获取TLV的L字段的值
	 * 
	 * @param data
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static int getTLVValueLength(byte[] data) throws IllegalArgumentException {
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException();
		}
		int ret = 0;
		// data is the length field alone: 0x05 gives 5, while 82 01 2C takes the long branch and
		// sums 0x01 << 8 and 0x2C for 300.
		if (getTLVLLength(data[0]) == 1) {
			ret = data[0] & 0x7F;
		} else {
			for (int i = 1; i < data.length; i++) {
				ret += ((data[i] & 0xFF) << (data.length - 1 - i) * 8);
			}
		}
		return ret;
	}

	/**
	 * 获取lLeft中L占用的字节数
	 * 
	 * @param lLeft
	 * @return
	 */
	public static int getTLVLLength(byte lLeft) {
		if ((lLeft & 0x80) > 0) {
			return 1 + (lLeft & 0x7F);
		} else {
			return 1;
		}
	}
}
