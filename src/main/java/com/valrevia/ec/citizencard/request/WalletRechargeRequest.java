/*
 * Holds the fields of a wallet top-up request alongside BasicRequest's: the user, the amount, an
 * order note, the trade type and the page to return to after payment. Each value is a string kept
 * exactly as given.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 钱包充值请求对象
 */
public class WalletRechargeRequest extends BasicRequest {
    private String uid;// 用户id
    /**
     * A string in yuan, so no number format or range is checked here.
     */
    private String amount;// 充值金额(元)
    private String recharge;// 订单说明
    private String trade_type;// 交易类型
    private String return_url;// 支付完成后返回的地址

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getReturn_url() {
        return return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }
}
