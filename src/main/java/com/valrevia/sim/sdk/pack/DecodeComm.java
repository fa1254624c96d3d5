/*
 * Reassembles packets into whole messages. Each packet's first byte is a header with the type, an
 * end flag and a sequence number, and the remaining bytes are queued in mMsgList. When an end
 * packet arrives and the queue holds its number plus one bodies, the bodies are joined into
 * mTotalBytes. The result is then dispatched by type: type 2 as MTU, type 3 as authentication, and
 * any other type is checked against its trailing 2-byte sum and delivered without it. Every packet
 * is first echoed through onMsgRcv with RCV_NORMAL.
 */
package com.valrevia.sim.sdk.pack;

import com.valrevia.sim.des.IDesDALComm;
import com.valrevia.sim.des.impl.DesDALComm;
import com.valrevia.sim.util.BleUtil;
import com.valrevia.sim.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 消息接收解析
 */
public class DecodeComm {
    private BeanComm mTransBean = new BeanComm();
    private UnpackCallback mTransNotify;    //数据处理消息回调接口
    private List<byte[]> mMsgList = new ArrayList<>();
    private boolean mRcvFlag = false;
    /**
     * RCV_RE is static and changes, so all instances share it; it alternates between 1 and 2
     * across end packets whose count does not match.
     */
    private static int RCV_RE = 1;
    private static int SEND_RE = 4;
    private static final int RCV_NORMAL = 0;
    public IDesDALComm mDesBLLComm;
    //接收到的完整数据
    public byte[] mTotalBytes;

    //消息接收初始化
    public DecodeComm(UnpackCallback nofityComm) {
        mTransNotify = nofityComm;
        mDesBLLComm = new DesDALComm();
    }

    //包头译码
    public BeanComm DecodeHead(byte msgHead) {
        // Masking with 0xFF keeps a negative byte to 8 digits. For example, 0xA3 becomes 10100011,
        // which gives type 2, flag 1 and number 3.
        String mHeadStr = Integer.toBinaryString(msgHead & 0xFF);
        int mLength = mHeadStr.length();
        // Left-pads the string to 8 digits, because toBinaryString drops leading zeros and the
        // fixed substrings below need all 8.
        for (int liv_Count = 0; liv_Count < 8 - mLength; liv_Count++) {
            mHeadStr = "0" + mHeadStr;
        }
        // Updates the single shared mTransBean in place, so every call returns the same object.
        mTransBean.setType(Integer.valueOf(mHeadStr.substring(0, 2), 2));
        mTransBean.setFlag(Integer.parseInt(mHeadStr.substring(2, 3)) == 1);
        mTransBean.setNum(Integer.valueOf(mHeadStr.substring(3, 8), 2));

        return mTransBean;
    }

    //包体译码消息输出
    public boolean DecodeMsg(byte[] msg) {

        byte[] mTempBytes;
        // msg must hold at least the header byte; an empty array throws NegativeArraySizeException
        // here.
        mTempBytes = new byte[msg.length - 1];
        mTransNotify.onMsgRcv(msg, RCV_NORMAL);

        if (mMsgList == null) {
            mRcvFlag = false;
        }
        System.arraycopy(msg, 1, mTempBytes, 0, mTempBytes.length);
        DecodeHead(msg[0]);
        // Bodies are queued in arrival order; the per-packet sequence number is not checked, only
        // the count when the end packet arrives.
        mMsgList.add(mMsgList.size(), mTempBytes);

        // For example, an end header with number 3 completes the message only when 4 bodies are
        // queued.
        if (mTransBean.getFlag() && mMsgList.size() == (mTransBean.getNum() + 1)) {
            try {
                // Assumes every body before the last is exactly PACK_LEN_BODY_1 bytes; with number
                // 3, the total is three full bodies plus the length of the last one.
                mTotalBytes = new byte[BleUtil.PACK_LEN_BODY_1 * mTransBean.getNum() + mMsgList.get(mTransBean.getNum()).length];
                for (int liv_Count = 0; liv_Count < mMsgList.size(); liv_Count++) {
                    System.arraycopy(mMsgList.get(liv_Count), 0, mTotalBytes, liv_Count * BleUtil.PACK_LEN_BODY_1, mMsgList.get(liv_Count).length);
                }
                mMsgList.clear();

                //MTU命令处理
                if (mTransBean.getType() == 2) {
                    // The joined data is reported with SEND_RE, and then the raw final packet,
                    // header included, goes to onMsgMtu.
                    mTransNotify.onMsgRcv(mTotalBytes, SEND_RE);
                    mTransNotify.onMsgMtu(msg);
                }
                //认证命令处理
                else if (mTransBean.getType() == 3) {
                    mTempBytes = new byte[mTotalBytes.length];
                    System.arraycopy(mTotalBytes, 0, mTempBytes, 0, mTempBytes.length);
                    mTransNotify.onMsgAuthentication(mTempBytes);
                    mMsgList.clear();
                } else {
                    //对消息做校验和
                    if (DecodesCheck(mTotalBytes)) {
                        mTempBytes = new byte[mTotalBytes.length - 2];
                        System.arraycopy(mTotalBytes, 0, mTempBytes, 0, mTempBytes.length);
                        mTransNotify.onMsgComplete(mTempBytes);
                    } else {
                        mTransNotify.onMsgRcv(mTotalBytes, RCV_RE);

                    }
                }

            } catch (Exception e) {
                // Exceptions, such as a total shorter than 2 bytes, are printed and swallowed;
                // finally still returns true and empties the queue.
                e.printStackTrace();
            } finally {
                RCV_RE = 1;
                mRcvFlag = true;
                mMsgList.clear();
            }

        } else if (mTransBean.getFlag()) {
            // An end packet with the wrong count discards everything queued and reports that
            // packet with the current RCV_RE value.
            mRcvFlag = false;
            mMsgList.clear();
            mTransNotify.onMsgRcv(msg, RCV_RE);
            RCV_RE++;
            if (RCV_RE > 2) {
                RCV_RE = 1;
            }
        }
        // Body packets leave this unchanged, so the result reflects the last end packet seen.
        return mRcvFlag;
    }


    //消息校验对比
    private boolean DecodesCheck(byte[] msg) {
        int mSum = 0;
        byte[] mByte = new byte[2];
        // Sums every byte except the last two as an unsigned value; for example, {0x01, 0xFF} sums
        // to 256, and only the low 16 bits are compared.
        for (int liv_Count = 0; liv_Count < (msg.length - 2); liv_Count++) {
            int mNum = msg[liv_Count];
            if (mNum < 0) {
                mNum = mNum + 256;
            }
            mSum = mSum + mNum;

        }
        mByte[0] = msg[msg.length - 2];
        mByte[1] = msg[msg.length - 1];
        return ToolUtil.Byte2ToInt(mByte) == (mSum & 0xFFFF);
    }

    /*
     * MTU命令读取
     */
    private int getMtu(byte[] mByte) {
        // Reads the fourth byte as an unsigned value from 0 to 255.
        int value = mByte[3] & 0xFF;
        return value;
    }

}
