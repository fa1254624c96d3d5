/*
 * Copy-authorization request body of seven string fields, each with a plain getter and setter.
 * Nothing here validates a value. MessageBody.getPostString emits each set field as an element
 * named after the field in lowercase, and Request.calculateSign adds the same name-value pairs to
 * its signing string. Renaming a field therefore changes both the wire format and the signature
 * input.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.request.MessageBody;

/**
 *<p>
 *复制授权请求（二维码、nfc复制授权）实体类
 *</p>
 */

public class CopyAuthRequest extends MessageBody {
    /**
     * 身份证号
     */
    private String id_card_no;
    /**
     *用户唯一标识
     */
    private String uid;
    /**
     * 制证后在密码键盘中创建密钥对所产生的密钥索引
     */
    private String ctid_index;
    /**
     * 制证后在密码键盘中创建密钥对所产生的密钥信息
     */
    private String ctid_info;
    /**
     * 认证方式：
     * J-色块；T-特征码N-二维码;P-拍照；E-邮件。
     */
    private String auth_mode;
    /**
     * 认证签名图片（包括格式在内的base64编码）
     */
    private String picture;
    /**
     * 接口编号
     */
    private String group_no;

    public String getAuth_mode() {
        return auth_mode;
    }

    /**
     * auth_mode is sent exactly as given; nothing here limits it to the listed single-letter
     * codes.
     */
    public void setAuth_mode(String auth_mode) {
        this.auth_mode = auth_mode;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getCtid_index() {
        return ctid_index;
    }

    public void setCtid_index(String ctid_index) {
        this.ctid_index = ctid_index;
    }

    public String getCtid_info() {
        return ctid_info;
    }

    public void setCtid_info(String ctid_info) {
        this.ctid_info = ctid_info;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * The picture string goes into the XML body unescaped, exactly as stored.
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getGroup_no() {
        return group_no;
    }

    public void setGroup_no(String group_no) {
        this.group_no = group_no;
    }


}
