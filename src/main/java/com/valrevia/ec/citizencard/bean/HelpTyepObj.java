/*
 * Bean for one help category, pairing a numeric type_id with its display name; the id is 0 until
 * set.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 帮助类型
 */
public class HelpTyepObj {
    private int type_id;
    private String type_name;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
