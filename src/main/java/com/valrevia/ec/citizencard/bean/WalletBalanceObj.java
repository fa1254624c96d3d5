/*
 * Wraps the wallet balance as a single string, which must be parsed before any arithmetic or
 * comparison.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 钱包余额
 */
public class WalletBalanceObj {
    private String accbal;// 余额(元)

    public String getAccbal() {
        return accbal;
    }

    public void setAccbal(String accbal) {
        this.accbal = accbal;
    }
}
