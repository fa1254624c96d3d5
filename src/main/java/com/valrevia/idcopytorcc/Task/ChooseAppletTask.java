/*
 * Sends one applet-choosing APDU built from a fixed hex identifier. It reports 0 when the response
 * ends in 90 00 and -1 with the hex response otherwise, delivered on the constructing thread.
 */
package com.valrevia.idcopytorcc.Task;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.inter.OnChooseAppletCallback;
import com.valrevia.idcopytorcc.util.BytesUtil;

public class ChooseAppletTask extends BaseTask {

    private OnChooseAppletCallback mCallback;

    public ChooseAppletTask(DataSender dataSender) {
        super(dataSender);
    }

    public void setOnChooseAppletCallback(OnChooseAppletCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        byte[] apdu = mApduFactory.createApduOfChooseApplet("6964656e7469747961757468");
        byte[] recApdu = mDataSender.sendData(apdu);
        if (BytesUtil.isEndOf9000(recApdu)) {
            onTaskFinished(0, "choose applet success");
        } else {
            onTaskFinished(-1, getHintStringForRecData(recApdu));
        }
    }

    /**
     * Posts rather than calls, so the callback runs on the thread that built the task, not on the
     * executor thread; if no callback was set, the result is dropped.
     */
    private void onTaskFinished(final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onChooseAppletFinished(code, message);
                }
            }
        });
    }
}
