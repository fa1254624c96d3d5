/*
 * Holds the name from an ID-number lookup; it does not extend BasicResponse, so it carries no code
 * or msg.
 */
package com.valrevia.ec.citizencard.response;

/**
 * 按身份证号查询姓名的响应(XML, body里的标签)
 */
public class RealNameResponse {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
