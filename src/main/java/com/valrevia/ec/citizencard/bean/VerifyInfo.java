package com.valrevia.ec.citizencard.bean;

/**
 * 本地数据库 VerifyInfo 表的一行
 */
public class VerifyInfo {
    private int id;
    private String account;
    private int tag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
