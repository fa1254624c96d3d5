package com.valrevia.idcopytorcc.inter;

/**
 * Runs on the thread that called verifyPin. Exactly one method fires per verification.
 */
public interface OnVerifyPinCallback {

    /**
     *校验pin码成功
     */
    void onVerifySuccess();

    /**
     * 密码错误回调
     * @param remainTimes 剩余可尝试次数
     */
    void onPinStrUnpair(int remainTimes);

    /**
     * 校验密码失败
     * @param code -1 :failed
     * @param message 带上失败信息
     */
    void onVerifyFailed(int code, String message);

}
