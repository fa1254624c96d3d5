/*
 * Carries one message for display: its type name, title, push time, icon URL and link, all held as
 * strings with plain getters and setters.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 消息
 */
public class MessageObj {
    private String type_name;
    private String title;
    /**
     * The push time is kept as text exactly as set; nothing here parses it or checks its format.
     */
    private String push_time;
    private String icon_url;
    /**
     * The link of the message, stored unchanged and null until set.
     */
    private String href;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
