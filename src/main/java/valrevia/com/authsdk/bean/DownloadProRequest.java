/*
 * Request body for the QR-code download call, holding the same seven string fields as
 * DownloadRequest plus random_data. The class only stores values. MessageBody.getPostString
 * serializes each set field as a lowercase-named element, and Request.calculateSign signs the same
 * pairs. A field left null or empty is absent from both the body and the signing string.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.request.MessageBody;

/**
 *<p>
 *二维码下载请求实体类
 *</p>
 */

public class DownloadProRequest extends MessageBody {

    /**
     * 用户姓名
     */
    private String name;
    /**
     * 用户身份证号
     */
    private String id_card_no;
    /**
     * 认证凭证有效起始时间
     */
    private String valid_begin;
    /**
     * 认证凭证有效结束时间
     */
    private String valid_end;
    /**
     * 认证码验证码(计算出的结果再经过 Base64 转码,若选择星期、日期作为验证码密钥，则是指 yymmdd)
     */
    private String verify_code;
    /**
     * 验证码密钥(星期[W]、日期[D]、其他值[O]、空)
     */
    private String verify_code_data;
    /**
     * 认证流水号
     */
    private String stream_number;
    /**
     *随机数
     */
    private String random_data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public void setId_card_no(String id_card_no) {
        this.id_card_no = id_card_no;
    }

    public String getValid_begin() {
        return valid_begin;
    }

    public void setValid_begin(String valid_begin) {
        this.valid_begin = valid_begin;
    }

    public String getValid_end() {
        return valid_end;
    }

    public void setValid_end(String valid_end) {
        this.valid_end = valid_end;
    }

    public String getVerify_code() {
        return verify_code;
    }

    /**
     * Stored verbatim; the Base64 or yymmdd form that the field comment describes must already be
     * produced by the caller.
     */
    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getVerify_code_data() {
        return verify_code_data;
    }

    /**
     * If this is null or empty, neither a verify_code_data element nor a signing pair is produced
     * at all.
     */
    public void setVerify_code_data(String verify_code_data) {
        this.verify_code_data = verify_code_data;
    }

    public String getStream_number() {
        return stream_number;
    }

    public void setStream_number(String stream_number) {
        this.stream_number = stream_number;
    }

    public String getRandom_data() {
        return random_data;
    }

    /**
     * random_data is the one field this class has beyond DownloadRequest, and it is serialized and
     * signed like the others.
     */
    public void setRandom_data(String random_data) {
        this.random_data = random_data;
    }
}
