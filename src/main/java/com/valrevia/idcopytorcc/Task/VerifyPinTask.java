/*
 * Verifies a PIN with one APDU and sorts the response into three outcomes, each posted to its own
 * callback method: success on 90 00, a wrong PIN with a remaining-tries count, or a general
 * failure with the response in hex.
 */
package com.valrevia.idcopytorcc.Task;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.util.BytesUtil;

public class VerifyPinTask extends BaseTask {

    private String pinStr;
    private OnVerifyPinCallback mCallback;

    public VerifyPinTask(DataSender dataSender) {
        super(dataSender);
    }

    public void setPinStr(String pinStr) {
        this.pinStr = pinStr;
    }

    public void setOnVerifyPinCallback(OnVerifyPinCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        byte[] apdu = mApduFactory.createApduOfVerifyPin(pinStr);
        byte[] recApdu = mDataSender.sendData(apdu);
        // The null check comes before any indexing, so a missing response ends as a failure rather
        // than an exception.
        if (BytesUtil.isEndOf9000(recApdu)) {
            onVerifySuccess();
        } else if (recApdu == null) {
            onVerifyFailed(-1, getHintStringForRecData(recApdu));
        } else if (recApdu.length >= 2 && recApdu[recApdu.length - 2] == (byte) 0x63) {
            onPinStrUnpair(recApdu[recApdu.length - 1] & (byte) 0x0f);
        } else if (recApdu.length >= 2 && recApdu[recApdu.length - 2] == (byte) 0x69 && recApdu[recApdu.length - 1] == (byte) 0x83) {
            onPinStrUnpair(0);
        } else {
            // Any other status, including a response shorter than two bytes, is a general failure.
            onVerifyFailed(-1, getHintStringForRecData(recApdu));
        }
    }

    private void onVerifySuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onVerifySuccess();
                }
            }
        });

    }

    private void onPinStrUnpair(final int remainTimes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onPinStrUnpair(remainTimes);
                }
            }
        });

    }

    private void onVerifyFailed(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onVerifyFailed(code, message);
                }
            }
        });

    }

}
