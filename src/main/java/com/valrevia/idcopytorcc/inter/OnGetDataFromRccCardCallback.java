package com.valrevia.idcopytorcc.inter;

/**
 * data is null whenever code is -1; on success it holds only the value bytes.
 */
public interface OnGetDataFromRccCardCallback {

    /**
     * 从指定tag获取数据的回调
     * @param code 0：success -1： failed
     * @param data  读取的数据data
     * @param message  成功或失败信息提示
     */
    void onGetDataFromRccCardCallback(int code, byte[] data, String message);
}
