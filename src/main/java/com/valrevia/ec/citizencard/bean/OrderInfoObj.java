/*
 * Holds one transaction order as strings: the order number, type, amount, status and creation
 * time.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 交易订单
 */
public class OrderInfoObj {
    private String order_num;
    private String order_type;
    /**
     * The amount is a string, so it must be parsed before any arithmetic or comparison.
     */
    private String amount;
    /**
     * The status text is kept as received; this class does not enforce any set of valid values.
     */
    private String status;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
