/*
 * Built by the caller through setters and sent as a MessageBody; every field is a String with a
 * plain getter and setter, so nothing here checks formats, encryption, base64 or flag values, and
 * unset fields stay null.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.request.MessageBody;

/**
 *<p>
 *身份认证请求实体类
 *</p>
 */

public class AuthRequest extends MessageBody {
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号（发送前以 appSecret 3DES 加密后转十六进制）
     */
    private String id_card_no;
    /**
     * 照片或活体数据包（base64）
     */
    private String picture;
    /**
     * 照片是否为加密的活体数据包（"1" 是）
     */
    private String picture_encrypted;
    /**
     * 是否返回原始照片（"1" 返回）
     */
    private String return_raw_picture;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 证件有效起始日期 yyyymmdd
     */
    private String valid_begin;
    /**
     * 证件有效截止日期 yyyymmdd
     */
    private String valid_end;
    /**
     * 银行卡号
     */
    private String bank_card_no;
    /**
     * 认证模式
     */
    private String auth_mode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    /**
     * Stored as given; the bean does no encryption, so the caller must pass the already encrypted
     * hex form.
     */
    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Takes the base64 text as is, with no size or encoding check, so a large photo is held whole
     * in memory.
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture_encrypted() {
        return picture_encrypted;
    }

    /**
     * Flags are strings, not booleans, so a value other than "1" is passed on unchanged rather
     * than rejected.
     */
    public void setPicture_encrypted(String picture_encrypted) {
        this.picture_encrypted = picture_encrypted;
    }

    public String getReturn_raw_picture() {
        return return_raw_picture;
    }

    public void setReturn_raw_picture(String return_raw_picture) {
        this.return_raw_picture = return_raw_picture;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getValid_begin() {
        return valid_begin;
    }

    /**
     * Neither date setter parses its value or checks that the start date comes before the end
     * date.
     */
    public void setValid_begin(String valid_begin) {
        this.valid_begin = valid_begin;
    }

    public String getValid_end() {
        return valid_end;
    }

    public void setValid_end(String valid_end) {
        this.valid_end = valid_end;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getAuth_mode() {
        return auth_mode;
    }

    public void setAuth_mode(String auth_mode) {
        this.auth_mode = auth_mode;
    }
}
