/*
 * Holds the registration fields: the phone number, the SMS code, the auto-login choice and the
 * password hash.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 注册请求对象
 */
public class NRegisterRequest extends BasicRequest {
    private String mobile;// 手机号
    private String verify_code;// 短信验证码
    /**
     * If left unset, this int stays 0.
     */
    private int auto_login;// 1 注册后自动登录
    /**
     * As in LoginRequest, the MD5 must be upper-case, so both requests send the same string for
     * the same password.
     */
    private String pwd;// 密码的MD5(大写)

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

    public int getAuto_login() {
        return auto_login;
    }

    public void setAuto_login(int auto_login) {
        this.auto_login = auto_login;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
