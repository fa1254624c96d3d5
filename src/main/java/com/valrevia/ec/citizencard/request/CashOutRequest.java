/*
 * Holds the user id, target account number, personal PIN and amount for a withdrawal call, all as
 * strings that start null and are never parsed here.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 查询用户提现封装对象
 */
public class CashOutRequest extends BasicRequest {
    private String uid;// 用户id，取用户登录返回的信息里面的id
    /**
     * Account the money is sent to.
     */
    private String to_acct_no;
    private String usr_pin;// 个人用户密码
    /**
     * The amount stays a string, so its format is whatever the caller supplies.
     */
    private String trade_amt;// 交易金额

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTo_acct_no() {
        return to_acct_no;
    }

    public void setTo_acct_no(String to_acct_no) {
        this.to_acct_no = to_acct_no;
    }

    public String getUsr_pin() {
        return usr_pin;
    }

    public void setUsr_pin(String usr_pin) {
        this.usr_pin = usr_pin;
    }

    public String getTrade_amt() {
        return trade_amt;
    }

    public void setTrade_amt(String trade_amt) {
        this.trade_amt = trade_amt;
    }
}
