/*
 * Persists the packet length in a private preferences file and copies it into BleUtil's PACK_LEN_1
 * and PACK_LEN_BODY_1. getInstance hands out one shared instance; getMtu restores the saved
 * length, and the setMtu overloads update both BleUtil and storage. haveVcDatas separately checks
 * a different preferences file for a saved BLE name and pin.
 */
package com.valrevia.sim.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

	private SharedPreferences sp;
	private static SpUtil mSpUtil;
	private SharedPreferences.Editor editor;

	/**
	 * Synchronized so two threads cannot both create the instance; a null context returns null,
	 * and any later context is ignored once the instance exists.
	 */
	public static synchronized SpUtil getInstance(Context context) {
		if (context == null) {
			return null;
		}

		if (mSpUtil == null) {
			mSpUtil = new SpUtil(context);
		}

		return mSpUtil;

	}

	private SpUtil(Context context) {
		sp = context.getSharedPreferences("valrevia_ble_sim",
				Context.MODE_PRIVATE);
		// One editor is kept and reused for every write.
		editor = sp.edit();

	}
	
	/**
	 * Loads the saved length into BleUtil, falling back to 101 if none was stored; pack_body_len
	 * is not read, and the body length is recomputed as length minus 1.
	 */
	public void getMtu() {
		BleUtil.PACK_LEN_1 = sp.getInt("pack_len", 101);
		BleUtil.PACK_LEN_BODY_1 = BleUtil.PACK_LEN_1 - 1;
	}
	
	/**
	 * Needs at least 3 bytes; e.g. {x, 0xF4, 0x00} gives 244, so PACK_LEN_1 becomes 244 and
	 * PACK_LEN_BODY_1 becomes 243.
	 */
	public void setMtu(byte[] msg) {
		if (msg == null || msg.length < 3) {
			return;
		}
		int mtu = analyticMtu(msg);
		// A length of 0 or 1 leaves no room after the one-byte head, so it is ignored.
		if (mtu <= BleUtil.PACK_LEN_HEAD_1) {
			return;
		}
		BleUtil.PACK_LEN_1 = mtu;
		BleUtil.PACK_LEN_BODY_1 = mtu - 1;
		this.editor.putInt("pack_len", mtu);
		this.editor.putInt("pack_body_len", mtu - 1);
		// commit writes synchronously, so the value is stored when this returns.
		this.editor.commit();
	}
	
	/**
	 * Unlike the byte[] overload, this accepts any value without a range check.
	 */
	public void setMtu(int mtu) {
		BleUtil.PACK_LEN_1 = mtu;
		BleUtil.PACK_LEN_BODY_1 = mtu - 1;
		this.editor.putInt("pack_len", mtu);
		this.editor.putInt("pack_body_len", mtu - 1);
		this.editor.commit();
	}
	
	// bytes 1 and 2 hold the MTU, little-endian
	private int analyticMtu(byte[] mByte) {
		int value = ((mByte[1] & 0xff) | ((mByte[2] & 0xff) << 8));
		
		return value;
	}
	
	/**
	 * 判断是否有VC本地数据
	 * @param context
	 * @return
	 */
	public static boolean haveVcDatas(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"com.valrevia.sp.vericard", Context.MODE_PRIVATE);
		String name = sp.getString("BleName", "");
		String pwd = sp.getString("BlePin", "");
		// Both strings default to empty, so missing keys fail the exact length checks of 12 and 6.
		if (name != null && name.length() == 12 && pwd != null
				&& pwd.length() == 6) {
			return true;
		}
		
		return false;
	}

}
