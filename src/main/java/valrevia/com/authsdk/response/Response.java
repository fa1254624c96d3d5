package valrevia.com.authsdk.response;

/**
 *<p>
 *应答报文基类：系统级结果，子类加上各接口的业务字段（只用 String 字段，由 ResponseUtil 按小写标签名填入）
 *</p>
 */

public class Response {
    /**
     * 系统结果代码，"000000" 成功
     */
    private String result;
    /**
     * 系统结果描述
     */
    private String result_desc;

    public String getResult() {
        return result;
    }

    public String getResult_desc() {
        return result_desc;
    }
}
