/*
 * Bean for one sector app entry with its link, icon and login requirement; when sorted, entries
 * are ordered by seq.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 行业应用, 按 seq 排序
 */
public class IndustryAppObj implements Comparable<IndustryAppObj> {
    private String id;
    private String name;
    private String href;
    private int seq;
    private String icon_url;
    /**
     * Only the value 1 is documented, meaning login is needed; the getter returns the raw number.
     */
    private int login_status;// 1 需要登录

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    @Override
    public int compareTo(IndustryAppObj o) {
        // Integer.compare gives ascending seq without the overflow that subtracting could hit.
        // Entries with seq 1, 3, 2 sort to 1, 2, 3, and an equal seq counts as a tie.
        return Integer.compare(seq, o.seq);
    }
}
