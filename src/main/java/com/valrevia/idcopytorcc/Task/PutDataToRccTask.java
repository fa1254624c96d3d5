/*
 * Writes a byte array to a card tag. The factory turns the type and data into a list of APDUs, and
 * run() sends them in order, stopping at the first response not ending in 90 00. The outcome, 0 or
 * -1, is posted to the callback on the constructing thread.
 */
package com.valrevia.idcopytorcc.Task;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.inter.OnPutDataToRccCardCallback;
import com.valrevia.idcopytorcc.util.BytesUtil;

import java.util.List;

public class PutDataToRccTask extends BaseTask {


    private byte[] type = new byte[2];
    private byte[] data;

    private OnPutDataToRccCardCallback mCallback;

    public PutDataToRccTask(DataSender dataSender) {
        super(dataSender);
    }

    public void setOnPutDataToRccCardCallback(OnPutDataToRccCardCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Copies both arrays, so later changes by the caller don't alter what run() sends; until this
     * is called, data stays null.
     */
    public void setDataAndType(byte[] type, byte[] data) throws IllegalArgumentException {
        if (type == null || type.length != 2 || data == null) {
            throw new IllegalArgumentException();
        }
        this.data = new byte[data.length];
        System.arraycopy(type, 0, this.type, 0, 2);
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    @Override
    public void run() {
        List<byte[]> apdus = mApduFactory.createApduOfPutData(type, data);
        byte[] recApdu;
        // Once one response fails, the APDUs after it are never sent; an empty list reports
        // success without sending anything.
        for (byte[] apdu : apdus) {
            recApdu = mDataSender.sendData(apdu);
            if (!BytesUtil.isEndOf9000(recApdu)) {
                onTaskFinished(-1, getHintStringForRecData(recApdu));
                return;
            }
        }
        // Reached only when every APDU in the list answered 90 00.
        onTaskFinished(0, "put data success");
    }

    private void onTaskFinished(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onPutDataToRccCardFinished(code, message);
                }
            }
        });
    }
}
