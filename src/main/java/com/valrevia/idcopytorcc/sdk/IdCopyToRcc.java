/*
 * Entry point for card operations. Each public method checks its arguments, throws before queuing
 * anything if they are invalid, wraps the shared DataSender in a new task and submits it to a
 * single-thread executor. Operations therefore run one at a time, in submission order, on a
 * background thread. Each task builds its Handler on the calling thread, so the caller needs a
 * Looper, and callbacks arrive there after the method has returned.
 */
package com.valrevia.idcopytorcc.sdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.valrevia.idcopytorcc.Task.ChooseAppletTask;
import com.valrevia.idcopytorcc.Task.GetDataFromRccTask;
import com.valrevia.idcopytorcc.Task.PutDataToRccTask;
import com.valrevia.idcopytorcc.Task.VerifyPinTask;
import com.valrevia.idcopytorcc.inter.DataSender;
import com.valrevia.idcopytorcc.inter.OnChooseAppletCallback;
import com.valrevia.idcopytorcc.inter.OnGetDataFromRccCardCallback;
import com.valrevia.idcopytorcc.inter.OnPutDataToRccCardCallback;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：
 *  1. 选择应用：chooseApplet()
 *  2. 校验密码：verifyPin()
 *  3. 向指定tag中写入数据：putDataToRccCard()
 *  4. 获取指定tag中的数据：getDataFromRccCard()
 *
 *  各操作在单线程中依次执行，结果通过对应的回调返回。
 */

public class IdCopyToRcc {

    /**
     * Public names for the five card data objects, mapped to Constants type codes by
     * getTypeFormIDCopyDataTag.
     */
    public enum IDCopyDataTag {
       IDCOPY_INDEX , IDCOPY_DATA , IDCARD_DN , IDCARD_NUM , BIOLOGIC_INFO
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static IdCopyToRcc mInstance = null;

    public static final int BLE_RESPONSE_ERROR = -1;
    public static final int SUCCESS = 0;

    private DataSender mDataSender;

    /**
     * With one worker thread, the APDU exchanges of one task never interleave with another's, and
     * a later task starts only after the earlier one's run() returns.
     */
    private ExecutorService limitedTaskExecutor = Executors.newSingleThreadExecutor();

    private IdCopyToRcc(@NonNull DataSender dataSender) {
        this.mDataSender = dataSender;
    }

    private IdCopyToRcc(){}

    /**
     * Only the first successful call's DataSender is used; later calls return the existing
     * instance with that sender, whatever sender they pass.
     */
    public static IdCopyToRcc getInstance(DataSender dataSender) throws IllegalArgumentException {
        if (dataSender == null) {
            throw new IllegalArgumentException("params can not be null");
        } else {
            synchronized(IdCopyToRcc.class) {
                if (null == mInstance) {
                    mInstance = new IdCopyToRcc(dataSender);
                }
            }
        }
        return mInstance;
    }

    private void setDataSender(DataSender mDataSender) {
        this.mDataSender = mDataSender;
    }

    /**
     * Returns at once; the result reaches the callback after the task has run on the executor.
     */
    public void chooseApplet(OnChooseAppletCallback callback) {
        ChooseAppletTask mTask = new ChooseAppletTask(mDataSender);
        mTask.setOnChooseAppletCallback(callback);
        limitedTaskExecutor.submit(mTask);
    }

    public void verifyPin(String pinStr, OnVerifyPinCallback callback) throws IllegalArgumentException {
        // Null and empty strings are rejected here, so VerifyPinTask never receives them through
        // this method.
        if (TextUtils.isEmpty(pinStr)) {
            throw new IllegalArgumentException("params can not be empty");
        }
        VerifyPinTask mTask = new VerifyPinTask(mDataSender);
        mTask.setPinStr(pinStr);
        mTask.setOnVerifyPinCallback(callback);
        limitedTaskExecutor.submit(mTask);
    }

    public void putDataToRccCard(IDCopyDataTag tag, byte[] data, OnPutDataToRccCardCallback callback) throws IllegalArgumentException {

        if (tag == null || data ==null) {
            throw new IllegalArgumentException("params can not be null");
        }

        PutDataToRccTask mTask = new PutDataToRccTask(mDataSender);
        // The task copies the type array, so it keeps no reference to the shared Constants array.
        mTask.setDataAndType(getTypeFormIDCopyDataTag(tag), data);
        mTask.setOnPutDataToRccCardCallback(callback);
        limitedTaskExecutor.submit(mTask);
    }

    public void getDataFromRccCard(IDCopyDataTag tag, OnGetDataFromRccCardCallback callback) throws IllegalArgumentException {
        if (tag == null) {
            throw new IllegalArgumentException("params can not be null");
        }

        GetDataFromRccTask mTask = new GetDataFromRccTask(mDataSender);
        // The same copy applies here, and setType cannot throw because every code in Constants has
        // two bytes.
        mTask.setType(getTypeFormIDCopyDataTag(tag));
        mTask.setOnGetDataFromRccCardCallback(callback);
        limitedTaskExecutor.submit(mTask);
    }

    /**
     * Returns the shared Constants array itself; every enum constant has a case, so a non-null tag
     * never yields null.
     */
    private byte[] getTypeFormIDCopyDataTag(IDCopyDataTag tag) {
        byte[] type = null;

        switch(tag){
            case IDCOPY_INDEX:
                type = Constants.TYPE_IDCOPY_INDEX;
                break;
            case IDCOPY_DATA:
                type = Constants.TYPE_IDCOPY_DATA;
                break;
            case IDCARD_DN:
                type = Constants.TYPE_IDCARD_DN;
                break;
            case IDCARD_NUM:
                type = Constants.TYPE_IDCARD_NUM;
                break;
            case BIOLOGIC_INFO:
                type = Constants.TYPE_BIOLOGIC_INFO;
                break;
            default:
                break;
        }
        return type;
    }
}
