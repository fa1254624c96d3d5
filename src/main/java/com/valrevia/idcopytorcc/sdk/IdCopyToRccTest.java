/*
 * Blocking counterpart of the task classes. It runs the same APDU exchanges directly on the
 * calling thread and returns a boolean or the value bytes instead of posting callbacks. Writing
 * and reading always use TYPE_IDCOPY_DATA, and chooseApplet sends the same fixed identifier as
 * ChooseAppletTask. Each call blocks for as long as its sendData calls take.
 */
package com.valrevia.idcopytorcc.sdk;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.util.ApduFactory;
import com.valrevia.idcopytorcc.util.BytesUtil;
import com.valrevia.idcopytorcc.util.TLVUtil;

import java.util.List;

public class IdCopyToRccTest {


    private final String TAG = "IdCopyToRccTest";

    private DataSender mDataSender;

    private ApduFactory mApduFactory;

    public IdCopyToRccTest(DataSender dataSender) {
        this.mDataSender = dataSender;

        mApduFactory = new ApduFactory();
    }

    /**
     * 选择rcc的AID
     * @return 是否选中？
     */
    public boolean chooseApplet() {
        byte[] aid = mApduFactory.createApduOfChooseApplet("6964656e7469747961757468");
        byte[] recApdu = mDataSender.sendData(aid);
        return BytesUtil.isEndOf9000(recApdu);
    }

    /**
     * 把数据写到RCC的tag标签
     * @param data 待写的数据
     * @return 写数据是否成功？
     */
    public boolean putDataToRccCard(byte[] data) {
        // Returns false at the first response not ending in 90 00, and the APDUs after it are not
        // sent; an empty list returns true.
        List<byte[]> apdus = mApduFactory.createApduOfPutData(Constants.TYPE_IDCOPY_DATA, data);
        byte[] recApdu;
        for (byte[] apdu : apdus) {
            recApdu = mDataSender.sendData(apdu);
            if (!BytesUtil.isEndOf9000(recApdu)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 给RCC校验密码
     * @param pin 密码
     * @return 校验是否成功？
     */
    public boolean verifyPin(String pin) {
        byte[] apdu = mApduFactory.createApduOfVerifyPin(pin);
        byte[] recApdu = mDataSender.sendData(apdu);
        // Only 90 00 counts as success; a wrong-PIN status with tries left also gives false,
        // whereas VerifyPinTask reports it separately.
        return BytesUtil.isEndOf9000(recApdu);
    }

    /**
     * 获取RCC指定tag的数据
     * @return （已处理的）数据！null代表失败
     */
    public byte[] getDataFromRccCard() {
        // Uses the same parsing as GetDataFromRccTask: tag at bytes 0-1, length field from index
        // 2, value after it, two status bytes last; any failed check returns null.
        byte[] apdu = mApduFactory.createApduOfGetData(Constants.TYPE_IDCOPY_DATA);
        byte[] recApdu = mDataSender.sendData(apdu);
        if (!BytesUtil.isEndOf9000(recApdu)) {
            return null;
        } else {
            if (recApdu.length < 3) {
                return null;
            }
            int TLVLLength = TLVUtil.getTLVLLength(recApdu[2]);
            if (TLVLLength < 0 || recApdu.length < TLVLLength + 4) {
                return null;
            }
            byte[] L = new byte[TLVLLength];
            System.arraycopy(recApdu, 2, L, 0, L.length);
            int TLVVLength = TLVUtil.getTLVValueLength(L);
            // Example: a 20-byte reply with a 2-byte length field holds 20-2-2-2 = 14 value bytes;
            // if the field declares 14, V is returned without any get-next call.
            if (TLVVLength < 0 || (recApdu.length - 2 - 2 - TLVLLength) > TLVVLength) {
                return null;
            }
            byte[] V = new byte[TLVVLength];
            System.arraycopy(recApdu, 2+TLVLLength, V, 0, (recApdu.length - 2 - 2 - TLVLLength));
            if ((recApdu.length - 2 - 2 - TLVLLength) == TLVVLength) {
                return V;
            }
            // 数据未取完，继续读取后续数据
            int num = recApdu.length - 2 - 2 - TLVLLength;
            apdu = mApduFactory.createApduOfGetNextData();
            while (num < TLVVLength) {
                recApdu = mDataSender.sendData(apdu);
                if (!BytesUtil.isEndOf9000(recApdu)) {
                    return null;
                }
                int chunk = recApdu.length - 2;
                // Rejects empty or overrunning chunks, so num stops exactly at TLVVLength and the
                // final check returns V.
                if (chunk <= 0 || chunk > TLVVLength - num) {
                    return null;
                }
                System.arraycopy(recApdu, 0, V, num, recApdu.length - 2);
                num += (recApdu.length - 2);
            }
            if (num == TLVVLength) {
                return V;
            } else {
                return null;
            }
        }
    }

}
