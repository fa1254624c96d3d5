/*
 * Holds one system notice as three strings: the title, the body content and the publish time, each
 * stored exactly as set.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 系统通知
 */
public class NoticeApiObj {
    private String title;
    private String content;
    /**
     * The publish time is text and is not parsed here.
     */
    private String publish_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }
}
