package com.valrevia.idcopytorcc.inter;

/**
 * Posted through a Handler; runs on the thread that called putDataToRccCard.
 */
public interface OnPutDataToRccCardCallback {

    /**
     * 把数据写入指定tag的回调接口
     * @param code  成功则是0， 失败是-1
     * @param message 可能携带失败信息
     */
    void onPutDataToRccCardFinished(int code, String message);
}
