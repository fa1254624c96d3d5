/*
 * Pairs the order number of one recharge with its payment parameter string, each exposed through a
 * plain getter and setter.
 */
package com.valrevia.ec.citizencard.bean;

public class RechargeInfoObj
{
    private String order_num;//订单号
    private String pay_param;//支付参数

    public String getOrder_num()
    {
        return order_num;
    }

    public void setOrder_num(String order_num)
    {
        this.order_num = order_num;
    }

    public String getPay_param()
    {
        return pay_param;
    }

    public void setPay_param(String pay_param)
    {
        this.pay_param = pay_param;
    }
}
