package com.valrevia.ec.citizencard.response;

/**
 * 响应对象的基类: code 为 0 表示成功, 其他为错误码(301100 登录信息过期), msg 为提示信息
 */
public class BasicResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
