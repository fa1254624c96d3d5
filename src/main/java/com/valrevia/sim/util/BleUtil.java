/*
 * Holds the Bluetooth LE UUIDs, packet-size values and auth key shared across the SDK, and checks
 * whether the device can use Bluetooth LE. The auth key is derived from a name and pin by
 * setAuthKey or getAuthKey(String, String), which decode them with ToolUtil.StringHexToByteHex.
 * PACK_LEN_1 and PACK_LEN_BODY_1 are mutable statics that SpUtil overwrites with a stored or
 * reported length, so readers see whatever SpUtil last set. checkBle and isBle run the same checks
 * and report failures through the callback; they differ only when the adapter is off.
 */
package com.valrevia.sim.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;

import java.util.UUID;

public final class BleUtil {

	public static final UUID DEVICE_NAME_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
	public static final UUID DEVICE_NAME_CHARACTERISTIC = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	
	public static final UUID DEVICE_TRANS_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Single-element array form of the transport service UUID, for APIs that take a list of
	 * service UUIDs.
	 */
	public static final UUID[] DEVICE_SCAN = {BleUtil.DEVICE_TRANS_SERVICE};
	public static final UUID DEVICE_TRANS_WRITE_CHARACTERISTIC = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID DEVICE_TRANS_READ_CHARACTERISTIC = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * The standard Bluetooth Client Characteristic Configuration descriptor UUID.
	 */
	public static final UUID DEVICE_TRANS_READ_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String TAG = "BleUtil";
	/**
	 * Null until setAuthKey runs; getAuthKey() returns this shared array itself, not a copy.
	 */
	private static byte[] authKey;

	/**
	 * Default total packet length of 101 until SpUtil.getMtu or setMtu replaces it; it is not
	 * final so those methods can change it at run time.
	 */
	public static int PACK_LEN_1 = 101;
	/**
	 * Body length is the total minus the one-byte head (PACK_LEN_HEAD_1); it is computed once
	 * here, so any change to PACK_LEN_1 must also update this, as SpUtil does.
	 */
	public static int PACK_LEN_BODY_1 = PACK_LEN_1 - 1;
	
	/**
	 * Fixed 20-byte packet: PACK_LEN_HEAD 1 plus PACK_LEN_BODY 19.
	 */
	public static final int PACK_LEN = 20;

	public static final int PACK_LEN_HEAD = 1;
	public static final int PACK_LEN_BODY = 19;
	public static final int PACK_LEN_HEAD_1 = 1;
	

	public static byte[] getAuthKey() {
		return authKey;
	}
	
	/**
	 * Builds the key from the characters of name from index 10 on, plus pwd, read as hex digits; a
	 * name shorter than 10 characters throws, and fewer than 4 decoded bytes makes arraycopy
	 * throw. E.g. a 12-character name and 6-digit pin (the shape haveVcDatas accepts) give 2+6 = 8
	 * hex digits, so 4 bytes, copied into key positions 0, 4 and 8.
	 */
	public static void setAuthKey(String name, String pwd) {
		String skey = name.substring(10) + pwd;
		byte[] bkey = ToolUtil.StringHexToByteHex(skey);
		byte[] key = new byte[16];
		System.arraycopy(bkey, 0, key, 0, 4);
		System.arraycopy(bkey, 0, key, 4, 4);
		System.arraycopy(bkey, 0, key, 8, 4);
		authKey = key;
	}

	/**
	 * Same derivation as setAuthKey, but it returns a new array and leaves the shared authKey
	 * untouched.
	 */
	public static byte[] getAuthKey(String name, String pwd) {
		String skey = name.substring(10) + pwd;
		byte[] bkey = ToolUtil.StringHexToByteHex(skey);
		byte[] key = new byte[16];
		System.arraycopy(bkey, 0, key, 0, 4);
		System.arraycopy(bkey, 0, key, 4, 4);
		System.arraycopy(bkey, 0, key, 8, 4);
		return key;
	}

	/**
	 * Returns true only when the device has the BLE feature, a BluetoothManager and adapter exist,
	 * and the adapter is enabled.
	 */
	public static boolean checkBle(Context context, ValreviaSimCallback valreviaSimCallback) {
		// Any exception from the package manager query counts as no BLE support.
		try {
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.e(TAG, "the device does't support ble");
				if (valreviaSimCallback != null) {
					valreviaSimCallback
							.onConnectionStateChange(ValreviaSim.BLE_NOT_SUPPORT);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (valreviaSimCallback != null) {
				valreviaSimCallback
						.onConnectionStateChange(ValreviaSim.BLE_NOT_SUPPORT);
			}
			return false;
		}

        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // This check and the adapter check return false without notifying the callback.
        if (mBluetoothManager == null) {
        	Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }

        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if(mBluetoothAdapter.isEnabled()) {
        	Log.e(TAG, "Bluetooth is enable.");
        } else {
        	// A disabled adapter is the one failure here reported as BLE_NOT_ENABLE rather than
        	// BLE_NOT_SUPPORT.
        	Log.e(TAG, "Bluetooth is disable.");
        	if (valreviaSimCallback != null) {
				valreviaSimCallback
						.onConnectionStateChange(ValreviaSim.BLE_NOT_ENABLE);
			}
        	return false;
        }
        
        return true;

	}
	
	/**
	 * Same checks as checkBle, except a disabled adapter still returns true and sends no callback,
	 * so true here means BLE is present, not that it is ready.
	 */
	public static boolean isBle(Context context, ValreviaSimCallback valreviaSimCallback) {
		try {
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.e(TAG, "the device does't support ble");
				if (valreviaSimCallback != null) {
					valreviaSimCallback
							.onConnectionStateChange(ValreviaSim.BLE_NOT_SUPPORT);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (valreviaSimCallback != null) {
				valreviaSimCallback
						.onConnectionStateChange(ValreviaSim.BLE_NOT_SUPPORT);
			}
			return false;
		}

        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
        	Log.e(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }

        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if(mBluetoothAdapter.isEnabled()) {
        	Log.e(TAG, "Bluetooth is enable.");
        }
        
        return true;

	}
}
