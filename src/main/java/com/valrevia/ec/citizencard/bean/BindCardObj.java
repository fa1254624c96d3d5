/*
 * Carries the one field of a card-binding response, the bank's binding page as HTML text,
 * unchanged.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 绑卡参数
 */
public class BindCardObj {
    private String bind_param;// 银行绑卡页面(HTML)

    public String getBind_param() {
        return bind_param;
    }

    public void setBind_param(String bind_param) {
        this.bind_param = bind_param;
    }
}
