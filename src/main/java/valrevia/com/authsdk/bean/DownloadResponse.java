/*
 * Response holder for an authorization-code or certificate download, with seven string fields and
 * plain accessors layered on the Response base type. Nothing here parses or converts a value.
 * Return code and message, key index and info, certificate name, status and download outcome are
 * all kept as the strings passed to the setters.
 */
package valrevia.com.authsdk.bean;

import valrevia.com.authsdk.response.Response;

/**
 *<p>
 *动态签名授权码/X509证书下载相应实体类
 *</p>
 */

public class DownloadResponse extends Response {
    /**
     * 返回值代码
     */
    private String retcode;
    /**
     * 返回值描述消息
     */
    private String retmsg;
    /**
     *制证后在密码键盘中创建密钥对所产生的密钥索引
     */
    private String ctid_index;
    /**
     * 制证后在密码键盘中创建密钥对所产生的密钥信息
     */
    private String ctid_info;
    /**
     * 下载的证书名称
     */
    private String ctid_name;
    /**
     * 授权状态（1，已授权 2，授权拒绝 3，授权吊销）
     */
    private String ctid_status;
    /**
     * 下载结果(下载失败，例如“HTTP status code: ..”)
     */
    private String download_result;

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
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

    public String getCtid_name() {
        return ctid_name;
    }

    public void setCtid_name(String ctid_name) {
        this.ctid_name = ctid_name;
    }

    /**
     * ctid_status is a string code, so compare it with string literals such as "1" rather than
     * with numbers.
     */
    public String getCtid_status() {
        return ctid_status;
    }

    public void setCtid_status(String ctid_status) {
        this.ctid_status = ctid_status;
    }

    public String getDownload_result() {
        return download_result;
    }

    /**
     * Free text rather than a code, so callers should not parse it as a number.
     */
    public void setDownload_result(String download_result) {
        this.download_result = download_result;
    }
}
