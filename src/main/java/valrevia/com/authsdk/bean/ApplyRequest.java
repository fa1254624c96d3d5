/*
 * Message body with one field, read_card_ctrl_version, which MessageBody.getPostString and
 * Request.calculateSign pick up by reflection under that lowercase name whenever it is set.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.request.MessageBody;

/**
 *<p>
 *使用申请请求实体类
 *</p>
 */

public class ApplyRequest extends MessageBody{
    /**
     * 色块、特征码比对密钥
     */
    private String read_card_ctrl_version;

    public String getRead_card_ctrl_version() {
        return read_card_ctrl_version;
    }

    public void setRead_card_ctrl_version(String read_card_ctrl_version) {
        this.read_card_ctrl_version = read_card_ctrl_version;
    }
}
