/*
 * Recognition result of one card: the text read from the images, with retcode and retmsg as this
 * interface's own outcome beside Response's system-level result.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.response.Response;

/**
 *<p>
 *证件识别应答实体类
 *</p>
 */

public class OcrResponse extends Response {
    /**
     * 返回值代码
     */
    private String retcode;
    /**
     * 返回值描述消息
     */
    private String retmsg;
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String id_card_no;
    /**
     * 有效起始日期
     */
    private String valid_begin;
    /**
     * 有效截止日期
     */
    private String valid_end;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getName() {
        return name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    /**
     * The validity dates are plain strings as the answer gives them; nothing here parses them.
     */
    public String getValid_begin() {
        return valid_begin;
    }

    public String getValid_end() {
        return valid_end;
    }
}
