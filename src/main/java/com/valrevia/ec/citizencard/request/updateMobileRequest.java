/*
 * Holds the new mobile number and the SMS verification code for changing a user's phone number,
 * beside BasicRequest's fields. Both are plain strings with no checks.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 更换手机号请求对象
 */
public class updateMobileRequest extends BasicRequest {
    private String mobile;// 新手机号
    private String verify_code;// 短信验证码

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
