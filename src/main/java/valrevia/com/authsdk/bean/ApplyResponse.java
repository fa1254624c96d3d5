/*
 * Reply bean with getters only, so its four fields are filled by whatever populates Response
 * objects; any field never set reads as null.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.response.Response;

/**
 *<p>
 *使用申请应答实体类
 *</p>
 */

public class ApplyResponse extends Response {
    /**
     * 返回值代码
     */
    private String retcode;
    /**
     * 返回值描述消息
     */
    private String retmsg;
    /**
     * 认证流水号
     */
    private String stream_number;
    /**
     * 随机数
     */
    private String random_data;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getStream_number() {
        return stream_number;
    }

    public String getRandom_data() {
        return random_data;
    }
}
