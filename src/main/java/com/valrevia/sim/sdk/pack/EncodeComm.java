/*
 * Splits an outgoing message into packets that DecodeComm can reassemble. A 2-byte sum is
 * appended, the result is cut into PACK_LEN_BODY_1-byte bodies, and each body is prefixed with a
 * header byte holding the type, the end flag and the index. The returned list is a static one that
 * is cleared on every call, so callers must use it before packing the next message. Authentication
 * frames skip the splitting and get the single header 0xE0, which is type 3 with the end flag set
 * and index 0.
 */
package com.valrevia.sim.sdk.pack;

import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.Logz;

import java.util.ArrayList;
import java.util.List;

/*
 * 消息发送打包
 */
public class EncodeComm implements Encode {
    // 包标志
    private static final int PACKAGE_BODY = 0x00;
    private static final int PACKAGE_END = 0x01;
    // 拆包列表
    private static final List<byte[]> mPackageList = new ArrayList<byte[]>();

    public EncodeComm() {
    }

    // 包头封装
    private byte PackageHead(int type, int flag, int num) {
        // type must be from 0 to 3 and flag 0 or 1 for the string to be 8 digits; for example,
        // type 1, flag 1 and num 2 give 01100010, which is 0x62.
        StringBuilder mStrBuilder = new StringBuilder();
        String mTempStr = Integer.toBinaryString(type);

        if (mTempStr.length() < 2) {
            mStrBuilder.append("0");
        }
        mStrBuilder.append(mTempStr);
        mStrBuilder.append(Integer.toBinaryString(flag));

        // The index is masked to 5 bits, so packet 32 carries index 0 again.
        mTempStr = Integer.toBinaryString(num & 0x1F);
        for (int liv_Count = 0; liv_Count < (5 - mTempStr.length()); liv_Count++) {
            mStrBuilder.append("0");
        }

        mStrBuilder.append(mTempStr);
        return (byte) Integer.parseInt(mStrBuilder.toString(), 2);

    }

    // 拆包封装
    @Override
    public List<byte[]> getMsgPackage(byte[] msg, int type) {

        // 拆包之前清空
        mPackageList.clear();

        byte[] mMsgCheck = new byte[msg.length + 2];
        byte[] mSumCheck = SumCheck(msg);
        System.arraycopy(msg, 0, mMsgCheck, 0, msg.length);
        System.arraycopy(mSumCheck, 0, mMsgCheck, msg.length, 2);

        // 输出当前包长度
        Logz.e("getMsgPackage", "pacLen:" + BleUtil.PACK_LEN_1);

        // For example, with 2 × PACK_LEN_BODY_1 + 5 bytes, this gives two full body packets plus a
        // 6-byte end packet.
        int mPackageNum = mMsgCheck.length / BleUtil.PACK_LEN_BODY_1;
        int mPackageRem = mMsgCheck.length % BleUtil.PACK_LEN_BODY_1;

        // 拆包
        for (int liv_Count = 0; liv_Count < mPackageNum; liv_Count++) {
            byte[] mTempBytes = new byte[BleUtil.PACK_LEN_1];
            // When the length divides exactly, the last full packet carries the end flag, so no
            // empty trailing packet is sent.
            if (mPackageRem == 0 && liv_Count == (mPackageNum - 1))
                mTempBytes[0] = PackageHead(type, PACKAGE_END, liv_Count);
            else
                mTempBytes[0] = PackageHead(type, PACKAGE_BODY, liv_Count);
            System.arraycopy(mMsgCheck, liv_Count * BleUtil.PACK_LEN_BODY_1, mTempBytes, 1, BleUtil.PACK_LEN_BODY_1);
            mPackageList.add(mTempBytes);
        }

        // 不是整包情况
        if (mPackageRem != 0) {
            // The remainder packet is the header plus the leftover bytes, and its index equals the
            // number of full packets.
            byte[] mTempBytes = new byte[mPackageRem + 1];
            mTempBytes[0] = PackageHead(type, PACKAGE_END, mPackageNum);
            System.arraycopy(mMsgCheck, mPackageNum * BleUtil.PACK_LEN_BODY_1, mTempBytes, 1, mPackageRem);
            mPackageList.add(mTempBytes);
        }
        return mPackageList;
    }

    // 回复重发
    private byte[] MsgReSend(byte[] msg) {
        int mType;
        byte[] mMsgRe = msg;
        // Clears the two type bits in place while keeping the flag and index, and returns the same
        // array it was given.
        mType = mMsgRe[0] & 0x3F;
        mMsgRe[0] = (byte) (mType & 0x7F);
        return mMsgRe;
    }

    // 校验和
    private byte[] SumCheck(byte[] msg) {
        int mSum = 0;
        byte[] mByte = new byte[2];
        for (int liv_Count = 0; liv_Count < msg.length; liv_Count++) {
            int mNum = msg[liv_Count];
            if (mNum < 0) {
                mNum = mNum + 256;
            }
            mSum = mSum + mNum;
        }
        // The high byte comes first and anything above 16 bits is dropped; for example, a sum of
        // 0x1234 becomes {0x12, 0x34}.
        mByte[1] = (byte) (mSum & 0xFF);
        mByte[0] = (byte) ((mSum >> 8) & 0xFF);
        return mByte;
    }

    @Override
    public byte[] getMsgAuth(byte[] msg) {
        byte[] msgh = new byte[msg.length + 1];
        msgh[0] = (byte)0xE0;
        System.arraycopy(msg, 0, msgh, 1, msg.length);
        return msgh;
    }
}
