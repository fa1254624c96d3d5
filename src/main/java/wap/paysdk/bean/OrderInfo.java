/*
 * Holds one order answer. The WeChat pay request fields (appid, partnerid, package, noncestr,
 * timestamp, sign and prepayid) have both getters and setters, while result, description, code,
 * message, channel and the Ali message have setters only. Several JSON keys differ from the field
 * names, so @SerializedName maps them.
 */
package wap.paysdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The pay gateway's order answer (XML through ParseXmlUtil, JSON through Gson): result, the channel and the
 * WeChat pay request fields.
 */
public class OrderInfo {
    private String result;
    private String resultdesc;
    /**
     * With Gson, this field is read from the JSON key "respCode" and not from "resultCode"; the
     * same holds for resultMessage, which is read from "respDesc".
     */
    @SerializedName("respCode")
    private String resultCode;
    @SerializedName("respDesc")
    private String resultMessage;
    private String payChannel;
    private String aliMessage;
    private String appid;
    private String partnerid;
    /**
     * "package" is a Java keyword and can't be a field name, so the annotation binds that JSON key
     * to packageValue.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * The JSON key is all lower case ("prepayid"), while the field is camel-cased.
     */
    @SerializedName("prepayid")
    private String prepayId;

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setAliMessage(String aliMessage) {
        this.aliMessage = aliMessage;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}
