/*
 * Reply bean with getters only, so its five fields are filled by whatever populates Response
 * objects; a field absent from the reply reads as null.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.response.Response;

/**
 *<p>
 *身份认证应答实体类
 *</p>
 */

public class AuthResponse extends Response {
    /**
     * 返回值代码
     */
    private String retcode;
    /**
     * 返回值描述消息
     */
    private String retmsg;
    /**
     * 认证结果（"1" 通过）
     */
    private String auth_result;
    /**
     * 认证不通过的原因
     */
    private String fail_msg;
    /**
     * 原始照片（base64，请求 return_raw_picture 为 "1" 时返回）
     */
    private String raw_picture;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    /**
     * Compare as a string, for example "1".equals(getAuth_result()), which also copes with null.
     */
    public String getAuth_result() {
        return auth_result;
    }

    public String getFail_msg() {
        return fail_msg;
    }

    public String getRaw_picture() {
        return raw_picture;
    }
}
