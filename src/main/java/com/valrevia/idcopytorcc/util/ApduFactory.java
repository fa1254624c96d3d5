/*
 * Builds command APDUs as byte arrays laid out CLA, INS, P1, P2, Lc, data and, for some commands,
 * a final Le byte. Public methods validate their input, throwing IllegalArgumentException, and
 * pass fixed header bytes to one of two createApdu helpers that differ only in whether they append
 * Le. Put-data wraps the value as TLV and splits it across several APDUs, while the PIN commands
 * send their digits as ASCII.
 */
package com.valrevia.idcopytorcc.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ApduFactory {

    /**
     * 选择证书applet
     * @param appletAID
     * @return
     * @throws IllegalArgumentException
     */
    public byte[] createApduOfChooseApplet(byte[] appletAID)
            throws IllegalArgumentException {
        // The AID must fit the one-byte Lc, so a 7-byte AID gives 00 A4 04 00 07, then the AID,
        // then Le 00.
        if (appletAID == null || appletAID.length > 0xff) {
            throw new IllegalArgumentException();
        }
        return createApdu((byte) 0x00, (byte) 0xa4, (byte) 0x04, (byte) 0x00,
                (byte) appletAID.length, appletAID, (byte) 0x00);
    }

    public byte[] createApduOfChooseApplet(String appletAID)
            throws IllegalArgumentException {
        // hex2byte turns an empty string into null, which the byte[] overload rejects; an
        // odd-length string throws inside hex2byte.
        return createApduOfChooseApplet(StringUtil.hex2byte(appletAID));
    }

    /**
     *导入数据
     * @param dataId tag
     * @param data 数据内容
     * @return
     * @throws IllegalArgumentException
     */
    public List<byte[]> createApduOfPutData(byte[] dataId, byte[] data)
            throws IllegalArgumentException {
        if (data == null || dataId == null || dataId.length != 2) {
            throw new IllegalArgumentException();
        }
        byte[] allData = TLVUtil.getTLVData(dataId, data);
        List<byte[]> apdus = new ArrayList<>();
        // Chunks of at most 200 bytes keep Lc within one byte. For example, a 300-byte value
        // becomes a 305-byte TLV (tag, 82, two length bytes), so num is 1 and colum is 105: one
        // 200-byte APDU, then one 105-byte APDU, keeping the TLV bytes in order.
        int dataLen = 200;

        int num = allData.length / dataLen;
        int colum = allData.length % dataLen;
        for (int i = 0; i < num; i++) {
            byte[] temp = new byte[dataLen];
            System.arraycopy(allData, i * dataLen, temp, 0, dataLen);
            byte[] apdu = createApduOfPutDataSingle(temp);
            apdus.add(apdu);
        }
        if (colum != 0) {
            byte[] temp = new byte[colum];
            System.arraycopy(allData, num * dataLen, temp, 0, colum);
            byte[] apdu = createApduOfPutDataSingle(temp);
            apdus.add(apdu);
        }
        return apdus;
    }


    private byte[] createApduOfPutDataSingle(@NonNull byte[] data) {
        return createApdu((byte) 0x80, (byte) 0xda, (byte) 0x00, (byte) 0x00,
                (byte) data.length, data, (byte) 0x00);
    }

    /**
     * 读取数据
     *
     * @param dataId
     * @return
     * @throws IllegalArgumentException
     */

    public byte[] createApduOfGetData(byte[] dataId) throws IllegalArgumentException {
        if (dataId == null || dataId.length != 2) {
            throw new IllegalArgumentException();
        }
        return createApdu((byte) 0x80, (byte) 0xca, (byte) 0x00, (byte) 0x00,
                (byte) 0x02, dataId, (byte) 0x00);
    }

    /**
     * Differs from get-data only in P2 0x10, and carries no data or Le, so the APDU is five bytes.
     */
    public byte[] createApduOfGetNextData() {
        return createApdu((byte) 0x80, (byte) 0xca, (byte) 0x00, (byte) 0x10,
                (byte) 0x00, new byte[0]);
    }

    /**
     * 校验密码
     *
     * @param pin
     * @return
     * @throws IllegalArgumentException
     */
    public byte[] createApduOfVerifyPin(String pin)
            throws IllegalArgumentException {
        // stringToAscii keeps each char's low eight bits, so "123456" is sent as 31 32 33 34 35
        // 36.
        if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            throw new IllegalArgumentException();
        }
        byte[] data = StringUtil.stringToAscii(pin, 6);
        return createApdu((byte) 0x00, (byte) 0x20, (byte) 0x00, (byte) 0x00,
                (byte) data.length, data);
    }

    /**
     * 修改PIN
     *
     * @param oldPin
     * @param newPin
     * @return
     * @throws IllegalArgumentException
     */
    public byte[] createApduOfChangePin(String oldPin, String newPin)
            throws IllegalArgumentException {
        if (TextUtils.isEmpty(oldPin) || oldPin.length() != 6
                || TextUtils.isEmpty(newPin) || newPin.length() != 6) {
            throw new IllegalArgumentException();
        }

        byte[] oldPinData = StringUtil.stringToAscii(oldPin, 6);
        byte[] newPinData = StringUtil.stringToAscii(newPin, 6);

        // The data is the old PIN, one 0xFF separator at index 6, then the new PIN: 13 data bytes,
        // giving an 18-byte APDU with no Le.
        byte[] data = new byte[oldPinData.length + 1 + newPinData.length];
        System.arraycopy(oldPinData, 0, data, 0, oldPinData.length);
        System.arraycopy(newPinData, 0, data, oldPinData.length + 1,
                newPinData.length);
        data[oldPinData.length] = (byte) 0xff;
        return createApdu((byte) 0x80, (byte) 0x24, (byte) 0x00, (byte) 0x00,
                (byte) data.length, data);
    }

    /**
     * Lc is written as given rather than derived, so callers keep it equal to data.length; Le
     * takes the last slot.
     */
    private byte[] createApdu(byte CLA, byte INS, byte p1, byte p2, byte lc,
                              byte[] data, byte le) {
        byte[] apdu = new byte[data.length + 6];
        apdu[0] = CLA;
        apdu[1] = INS;
        apdu[2] = p1;
        apdu[3] = p2;
        apdu[4] = lc;
        apdu[apdu.length - 1] = le;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    private static byte[] createApdu(byte CLA, byte INS, byte p1, byte p2,
                                     byte lc, byte[] data) {
        byte[] apdu = new byte[data.length + 5];
        apdu[0] = CLA;
        apdu[1] = INS;
        apdu[2] = p1;
        apdu[3] = p2;
        apdu[4] = lc;
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

}
