package com.valrevia.idcopytorcc.inter;

/**
 * Posted through a Handler, so it runs on the thread that called chooseApplet.
 */
public interface OnChooseAppletCallback {

    /**
     * 选择RCC applet 返回回调
     * @param code 返回码 0：success -1：failed
     * @param message 返回信息：可带上失败信息
     */
    void onChooseAppletFinished(int code, String message);
}
