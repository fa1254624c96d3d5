/*
 * Holds what opening a wallet account needs: the document type and number, the user id and the
 * user name.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 钱包开户请求对象
 */
public class OpenAccountRequest extends BasicRequest {
    /**
     * The type is a string field, so it takes the text "10" rather than a number.
     */
    private String papers_type;// 证件类型, 10 身份证
    /**
     * The document number is free text and is not checked here.
     */
    private String papers_code;// 证件号码
    private String uid;// 用户id
    private String user_name;// 用户姓名

    public String getPapers_type() {
        return papers_type;
    }

    public void setPapers_type(String papers_type) {
        this.papers_type = papers_type;
    }

    public String getPapers_code() {
        return papers_code;
    }

    public void setPapers_code(String papers_code) {
        this.papers_code = papers_code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
