/*
 * Describes the newest published app version: its version code, how the update should be treated,
 * a download URL and the release text.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 最新版本信息
 */
public class VersionApiObj {
    /**
     * The version code is a string, so comparing it with the installed version needs a numeric
     * parse; compared as text, "10" sorts before "9".
     */
    private String version_code;
    private int mandatory_update;// 0 不更新, 1 更新, 2 强制更新
    private String download_url;
    private String content;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public int getMandatory_update() {
        return mandatory_update;
    }

    public void setMandatory_update(int mandatory_update) {
        this.mandatory_update = mandatory_update;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
