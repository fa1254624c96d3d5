/*
 * Reads one tagged data object from the card. It sends a get-data APDU for the two-byte type and
 * parses the reply as tag, length and value followed by two status bytes. When the value is longer
 * than the first reply holds, it repeats a get-next APDU and appends each chunk until the declared
 * length is filled. The callback receives the value bytes on success and null on any failure.
 */
package com.valrevia.idcopytorcc.Task;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.inter.OnGetDataFromRccCardCallback;
import com.valrevia.idcopytorcc.util.BytesUtil;
import com.valrevia.idcopytorcc.util.TLVUtil;

public class GetDataFromRccTask extends BaseTask {

    /**
     * Holds two zero bytes until setType copies a tag in; copying keeps the shared Constants
     * arrays from being held here.
     */
    private byte[] type = new byte[2];
    private OnGetDataFromRccCardCallback mCallback;

    public GetDataFromRccTask(DataSender dataSender) {
        super(dataSender);
    }

    public void setType(byte[] type) throws IllegalArgumentException{
        if (type == null || type.length != 2) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(type, 0, this.type, 0, 2);
    }

    public void setOnGetDataFromRccCardCallback(OnGetDataFromRccCardCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        byte[] apdu = mApduFactory.createApduOfGetData(type);
        byte[] recApdu = mDataSender.sendData(apdu);
        if (!BytesUtil.isEndOf9000(recApdu)) {
            onTaskFinished(-1, null, getHintStringForRecData(recApdu));
        } else {
            // Index 2 is read next, so the two tag bytes and at least one length byte must be
            // present.
            if (recApdu.length < 3) {
                onTaskFinished(-1, null, getHintStringForRecData(recApdu) + " is not TLVformat");
                return;
            }
            // Bytes 0-1 are skipped as the tag, so the length field starts at index 2; its first
            // byte gives the field's size, and a negative result is treated as unparseable.
            int TLVLLength = TLVUtil.getTLVLLength(recApdu[2]);
            // The reply must hold the two tag bytes, the whole length field and the two trailing
            // status bytes.
            if (TLVLLength < 0 || recApdu.length < TLVLLength + 4) {
                onTaskFinished(-1, null, getHintStringForRecData(recApdu) + " is not TLVformat");
                return;
            }
            byte[] L = new byte[TLVLLength];
            System.arraycopy(recApdu, 2, L, 0, L.length);
            int TLVVLength = TLVUtil.getTLVValueLength(L);
            // recApdu.length - 4 - TLVLLength is the number of value bytes in this reply; more
            // than the declared length is rejected, and fewer means more chunks follow.
            if (TLVVLength < 0 || (recApdu.length - 2 - 2 - TLVLLength) > TLVVLength) {
                onTaskFinished(-1, null, getHintStringForRecData(recApdu) + " is not TLVformat");
                return;
            }
            byte[] V = new byte[TLVVLength];
            // V has the full declared size, but only the first part is filled here.
            System.arraycopy(recApdu, 2+TLVLLength, V, 0, (recApdu.length - 2 - 2 - TLVLLength));
            if ((recApdu.length - 2 - 2 - TLVLLength) == TLVVLength) {
                onTaskFinished(0, V, "get data success");
                return;
            }
            // 数据未取完，继续读取后续数据
            int num = recApdu.length - 2 - 2 - TLVLLength;
            // Example: a 10-byte reply whose 1-byte length field declares 6 holds 10-2-2-1 = 5
            // value bytes, so num starts at 5; one 3-byte get-next reply (1 data byte plus 90 00)
            // brings num to 6 and ends the loop.
            apdu = mApduFactory.createApduOfGetNextData();
            while (num < TLVVLength) {
                recApdu = mDataSender.sendData(apdu);
                if (!BytesUtil.isEndOf9000(recApdu)) {
                    onTaskFinished(-1, null, getHintStringForRecData(recApdu));
                    return;
                }
                int chunk = recApdu.length - 2;
                // Each reply must carry at least one data byte and must not overrun the declared
                // length, so num never passes TLVVLength and an empty reply cannot loop forever.
                if (chunk <= 0 || chunk > TLVVLength - num) {
                    onTaskFinished(-1, null, getHintStringForRecData(recApdu) + " is not TLVformat");
                    return;
                }
                System.arraycopy(recApdu, 0, V, num, recApdu.length - 2);
                num += (recApdu.length - 2);
            }
            if (num == TLVVLength) {
                onTaskFinished(0, V, "get data success");
            } else {
                onTaskFinished(-1, null, "获取得数据长度与TLV算出来的长度不一致");
            }
        }
    }

    /**
     * Posted so the callback runs on the constructing thread; data is null for every failure path.
     */
    private void onTaskFinished(final int code, final byte[] data, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onGetDataFromRccCardCallback(code, data, message);
                }
            }
        });
    }
}
