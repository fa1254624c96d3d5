/*
 * Business fields of the copy-authorization answer, read through getters only; retcode and retmsg
 * are this interface's own code and message, apart from the system-level result that Response
 * carries.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.response.Response;

/**
 *<p>
 *复制授权应答实体类
 *</p>
 */

public class CopyAuthResponse extends Response {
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

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getAuth_result() {
        return auth_result;
    }

    public String getFail_msg() {
        return fail_msg;
    }
}
