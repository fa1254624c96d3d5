/*
 * Wraps one SMS code string for the wallet flow in a single field.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 钱包短信验证码
 */
public class PhoneCodeObj {
    private String sms_code;

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }
}
