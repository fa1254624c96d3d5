/*
 * Wraps the single flag string that reports whether a wallet account has been opened.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 开户状态
 */
public class OpenAccountStateObj {
    private String flag;// "00".."03" 已开户, "99" 未开户

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
