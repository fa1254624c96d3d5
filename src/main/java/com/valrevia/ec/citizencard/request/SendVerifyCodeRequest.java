/*
 * Asks for an SMS code for a phone number, with an int type naming the flow the code is for.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 发送短信验证码请求对象
 */
public class SendVerifyCodeRequest extends BasicRequest {
    private String mobile;// 手机号
    /**
     * If left unset, type stays 0, which is none of the listed purposes.
     */
    private int type;// 1 注册, 2 登录, 3 重置密码, 5 更换手机号

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
