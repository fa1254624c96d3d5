/*
 * Packs an outgoing message into headed packets, using PACK_LEN and PACK_LEN_BODY as the sizes.
 * The message gets a 2-byte byte-sum appended and is split into bodies of PACK_LEN_BODY bytes.
 * Each body gets a header byte holding a 2-bit type, an end bit that is set only on the last
 * packet, and a 5-bit index. The static result list is reused and cleared on every call.
 * Authentication payloads are sent whole behind the fixed header 0xE0.
 */
package com.valrevia.sim.sdk.pack;

import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.Logz;

import java.util.ArrayList;
import java.util.List;

/*
 * 消息发送打包
 */
public class EncodeComm2 implements Encode {
    private static final int PACKAGE_BODY = 0;
    private static final int PACKAGE_END = 1;

    public EncodeComm2() {
    }
    /**
     * Shared by all instances; the list returned by one call is emptied and refilled by the next.
     */
    private static final List<byte[]> mPackageList = new ArrayList<>();

    /**
     * Builds the header as binary text, with the type padded to 2 digits, then the flag, then the
     * index padded to 5 digits, and parses it back into a byte.
     */
    private byte PackageHead(int type, int flag, int num) {
        StringBuilder mStrBuilder = new StringBuilder();
        String mTempStr = Integer.toBinaryString(type);

        if (mTempStr.length() < 2) {
            mStrBuilder.append("0");
        }
        mStrBuilder.append(mTempStr);
        mStrBuilder.append(Integer.toBinaryString(flag));
        // An index above 31 wraps, because only the low 5 bits are kept.
        mTempStr = Integer.toBinaryString(num & 0x1F);
        for (int liv_Count = 0; liv_Count < (5 - mTempStr.length()); liv_Count++) {
            mStrBuilder.append("0");
        }
        mStrBuilder.append(mTempStr);

        return (byte) Integer.parseInt(mStrBuilder.toString(), 2);
    }

    @Override
    public List<byte[]> getMsgPackage(byte[] msg, int type) {
        mPackageList.clear();
        // The bodies carry the message followed by its checksum, so even an empty message yields 2
        // bytes to send.
        byte[] mMsgCheck = new byte[msg.length + 2];
        byte[] mSumCheck = SumCheck(msg);
        System.arraycopy(msg, 0, mMsgCheck, 0, msg.length);
        System.arraycopy(mSumCheck, 0, mMsgCheck, msg.length, 2);
        Logz.e("getMsgPackage", "pacLen:" + BleUtil.PACK_LEN);
        int mPackageNum = mMsgCheck.length / BleUtil.PACK_LEN_BODY;
        int mPackageRem = mMsgCheck.length % BleUtil.PACK_LEN_BODY;
        for (int liv_Count = 0; liv_Count < mPackageNum; liv_Count++) {
            byte[] mTempBytes = new byte[BleUtil.PACK_LEN];
            // If the length is an exact multiple of PACK_LEN_BODY, the last full packet is marked
            // as the end, and there is no remainder packet.
            if (mPackageRem == 0 && liv_Count == (mPackageNum - 1))
                mTempBytes[0] = PackageHead(type, PACKAGE_END, liv_Count);
            else
                mTempBytes[0] = PackageHead(type, PACKAGE_BODY, liv_Count);
            System.arraycopy(mMsgCheck, liv_Count * BleUtil.PACK_LEN_BODY, mTempBytes, 1, BleUtil.PACK_LEN_BODY);
            mPackageList.add(mTempBytes);
        }
        if (mPackageRem != 0) {
            // The final short packet is sized to the header plus only the leftover bytes, not
            // padded to PACK_LEN.
            byte[] mTempBytes = new byte[mPackageRem + 1];
            mTempBytes[0] = PackageHead(type, PACKAGE_END, mPackageNum);
            System.arraycopy(mMsgCheck, mPackageNum * BleUtil.PACK_LEN_BODY, mTempBytes, 1, mPackageRem);
            mPackageList.add(mTempBytes);
        }
        return mPackageList;
    }

    private byte[] MsgReSend(byte[] msg) {
        byte[] mMsgRe = msg;
        // Zeroes the type bits of the given array itself, keeping the end flag and index.
        int mType = mMsgRe[0] & 0x3F;
        mMsgRe[0] = (byte) (mType & 0x7F);
        return mMsgRe;
    }

    private byte[] SumCheck(byte[] msg) {
        int mSum = 0;
        for (int liv_Count = 0; liv_Count < msg.length; liv_Count++) {
            // Bytes are added as unsigned values, so 0xFF counts as 255, not -1.
            int mNum = msg[liv_Count];
            if (mNum < 0) {
                mNum = mNum + 256;
            }
            mSum = mSum + mNum;
        }
        byte[] mByte = new byte[2];
        // The low byte goes last, matching the order DecodeComm reads from the final two bytes.
        mByte[1] = (byte) (mSum & 0xFF);
        mByte[0] = (byte) ((mSum >> 8) & 0xFF);
        return mByte;
    }

    @Override
    public byte[] getMsgAuth(byte[] msg) {
        // The payload is not split or checksummed; it is copied behind one header byte.
        byte[] msgh = new byte[msg.length + 1];
        msgh[0] = (byte) 0xE0;
        System.arraycopy(msg, 0, msgh, 1, msg.length);
        return msgh;
    }
}
