/*
 * A plain getter and setter bean for one bound bank card. No field is checked or converted, so the
 * colour and the default flag stay strings as received.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 已绑定的银行卡
 */
public class BankCardObj {
    private String iocn;// 银行图标
    private String account_name;// 银行名称
    private String account_type;// 卡类型
    private String account_card;// 卡号(脱敏)
    /**
     * Held as text such as "#RRGGBB"; nothing here parses or validates it.
     */
    private String color;// 卡片颜色 #RRGGBB
    private String acc_encrypt_card;// 卡的加密标识
    /**
     * Kept as a string, so callers test it against "Y"; null or any other text means this is not
     * the default card.
     */
    private String is_default;// "Y" 默认卡
    /**
     * The only field marked as local; a new object starts with false.
     */
    private boolean choosed;// 只在本地使用

    public String getIocn() {
        return iocn;
    }

    public void setIocn(String iocn) {
        this.iocn = iocn;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getAccount_card() {
        return account_card;
    }

    public void setAccount_card(String account_card) {
        this.account_card = account_card;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAcc_encrypt_card() {
        return acc_encrypt_card;
    }

    public void setAcc_encrypt_card(String acc_encrypt_card) {
        this.acc_encrypt_card = acc_encrypt_card;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
