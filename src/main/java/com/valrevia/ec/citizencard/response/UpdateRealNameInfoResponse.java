/*
 * Adds a single string data field to BasicResponse's code and msg for a real-name update reply.
 */
package com.valrevia.ec.citizencard.response;

/**
 * 实名信息的响应对象, data为个人编码(personal_code)
 */
public class UpdateRealNameInfoResponse extends BasicResponse {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
