/*
 * Shared base for the card tasks: each subclass builds APDUs with the factory, sends them
 * synchronously through the DataSender inside run(), and hands its result to the handler.
 */
package com.valrevia.idcopytorcc.Task;

import android.os.Handler;

import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.util.ApduFactory;
import com.valrevia.idcopytorcc.util.StringUtil;

public abstract class BaseTask implements Runnable {

    protected ApduFactory mApduFactory;  //生成apdu指令的帮助类
    protected DataSender mDataSender;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * results return to that thread; constructing on a thread without a Looper throws.
     */
    protected Handler mHandler = new Handler();


    public BaseTask(DataSender dataSender) {
        mDataSender = dataSender;
        mApduFactory = new ApduFactory();

    }

    /**
     * Formats a rejected response as hex for the failure message given to callbacks.
     */
    protected String getHintStringForRecData(byte[] recDat) {
        String hint = "receive data is " + StringUtil.ByteHexToStringHex(recDat);
        return hint;
    }
}
