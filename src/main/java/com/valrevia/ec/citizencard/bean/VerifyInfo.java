/*
 * Mirrors those table columns. The id is a long because SQLite's INTEGER primary key is a 64-bit
 * rowid, and an object not yet read from the table keeps id 0.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * A row of the VerifyInfo table (DBPerfomer): id, account, tag.
 */
public class VerifyInfo {
    private long id;
    private String account;
    private int tag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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
