/*
 * Body of a card-recognition request; both images must already be base64 text when set, since the
 * setters store them unchanged.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.request.MessageBody;

/**
 *<p>
 *证件识别请求实体类
 *</p>
 */

public class OcrRequest extends MessageBody {
    /**
     * 证件正面照片（JPEG 的 base64）
     */
    private String front_img;
    /**
     * 证件反面照片（JPEG 的 base64）
     */
    private String back_img;
    /**
     * 证件类型：1 身份证，2 驾驶证，3 旅行证件
     */
    private int ocr_type;

    public String getFront_img() {
        return front_img;
    }

    public void setFront_img(String front_img) {
        this.front_img = front_img;
    }

    public String getBack_img() {
        return back_img;
    }

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }

    /**
     * ocr_type has no getter and stays 0 until this setter is called, and 0 is none of the listed
     * types.
     */
    public void setOcr_type(int ocr_type) {
        this.ocr_type = ocr_type;
    }
}
