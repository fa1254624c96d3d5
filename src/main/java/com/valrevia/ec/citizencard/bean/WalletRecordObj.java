/*
 * Holds one wallet transaction as strings: the order number, the type code with its description
 * text, the amount and the creation time.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 钱包交易记录
 */
public class WalletRecordObj {
    private String order_num;
    /**
     * Type checks must compare whole strings, so "3" does not match "03".
     */
    private String order_type;// 03 提现, 04 充值, 05 支付
    /**
     * The readable text arrives alongside the code, and this class does nothing to keep the two in
     * step.
     */
    private String order_type_desc;
    private String amount;
    private String create_time;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_type_desc() {
        return order_type_desc;
    }

    public void setOrder_type_desc(String order_type_desc) {
        this.order_type_desc = order_type_desc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
