/*
 * Describes one entry in the user's own app list; entries sort by seq and can be copied with
 * clone.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 我的应用, 按 seq 排序
 */
public class MyAppObj implements Comparable<MyAppObj>, Cloneable {
    private String aid;// 应用id
    private String name;
    private String icon_url;
    private String href;
    private int seq;// 排序
    private int type;// 0 行业应用, 1 卡包应用
    private int login_status;// 1 需要登录
    private boolean collect;// 编辑时是否已添加, 只在本地使用

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * Ordering uses seq and nothing else: seq 2 against seq 5 gives a negative result, so the app
     * with 2 sorts first, and the other fields play no part.
     */
    @Override
    public int compareTo(MyAppObj o) {
        return Integer.compare(seq, o.seq);
    }

    /**
     * Object.clone copies each field, and every field here is a String, int or boolean, so a
     * copy's fields can be set, for example its collect flag, without touching the original. The
     * class implements Cloneable, so the declared exception is not raised here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
