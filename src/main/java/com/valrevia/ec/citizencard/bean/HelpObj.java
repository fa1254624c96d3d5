/*
 * Bean for one help entry or notice with a title, a link and body text, each a string that stays
 * null until set.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 帮助信息/公告
 */
public class HelpObj {
    private String title;
    private String href;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
