/*
 * Carries the string fields sent to account and password service calls: user id, document type and
 * number, bank card, phone, SMS code, name, current and new PIN, and a type. Nothing is validated
 * or converted; each field starts as null and the accessors store and return exactly what they are
 * given, so callers must fill the fields each call needs.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 账户和密码类请求对象
 *
 */
public class AccountPwdServiceRequest extends BasicRequest {
    /**
     * Free-form string; this class defines no allowed values for it and never checks one.
     */
    private String type;
    /**
     * 用户id，取用户登录返回的信息里面的uid
     */
    private String uid;
    /**
     * 证件类型
     */
    private String papers_type;
    /**
     * 证件号码
     */
    private String papers_code;
    /**
     * 银行卡号
     */
    private String bank_no;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 短信验证码
     */
    private String sms_code;
    /**
     * 用户姓名
     */
    private String user_name;
    private String usr_pin;// 个人用户密码
    /**
     * New PIN for change operations, kept alongside usr_pin so one object can carry both old and
     * new values.
     */
    private String new_pin;

    /**
     * Getters and setters below pass values through unchanged, with no trimming, format or length
     * checks.
     */
    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUsr_pin() {
        return usr_pin;
    }

    public void setUsr_pin(String usr_pin) {
        this.usr_pin = usr_pin;
    }

    public String getNew_pin() {
        return new_pin;
    }

    public void setNew_pin(String new_pin) {
        this.new_pin = new_pin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPapers_type() {
        return papers_type;
    }

    public void setPapers_type(String papers_type) {
        this.papers_type = papers_type;
    }

    public String getPapers_code() {
        return papers_code;
    }

    public void setPapers_code(String papers_code) {
        this.papers_code = papers_code;
    }

    public String getBank_no() {
        return bank_no;
    }

    public void setBank_no(String bank_no) {
        this.bank_no = bank_no;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
