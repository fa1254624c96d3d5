/*
 * Header values of one request: all six are fixed by the constructor, and only sign can change
 * afterwards; each value is read back through its getter.
 */
package valrevia.com.authsdk.request;

/**
 * <p>
 * http头
 * </p>
 * <p>
 * 各字段以同名请求头发送；字段名（小写）同时是签名串的键，sign 本身不参与签名
 * </p>
 */

public class HttpHead {
    //接口的名字
    private String msg_name;
    //交易流水号
    private String transaction_id;
    //报文版本
    private String msg_version;
    //应用标识
    private String app_id;
    //合作方标识
    private String partner_id;
    //签名
    private String sign;

    public HttpHead(String msg_name, String transaction_id, String msg_version, String app_id, String partner_id, String sign) {
        this.msg_name = msg_name;
        this.transaction_id = transaction_id;
        this.msg_version = msg_version;
        this.app_id = app_id;
        this.partner_id = partner_id;
        this.sign = sign;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getMsg_version() {
        return msg_version;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getSign() {
        return sign;
    }

    /**
     * sign can only be known once the other five values are set, since the signing string is built
     * from them, so the constructor may take null for it and this setter fills it in later.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
