/*
 * Holds the login fields: the login type, the phone-number account, the password hash and the SMS
 * code.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 登录请求对象
 */
public class LoginRequest extends BasicRequest {
    /**
     * This value selects whether the password field or the SMS code field is used.
     */
    private int login_type;// 0 密码登录, 1 短信验证码登录
    private String account;// 手机号
    /**
     * The hash must be upper-case hex, so a lower-case digest of the same password is a different
     * string.
     */
    private String pwd;// 密码的MD5(大写)
    private String verify_code;// 短信验证码

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
