/*
 * Carries the real name and ID card number for real-name verification as plain strings, with no
 * checks here.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 实名信息请求对象
 */
public class UpdateRealNameInfoRequest extends BasicRequest {
    private String name;// 姓名
    private String id_card_no;// 身份证号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }
}
