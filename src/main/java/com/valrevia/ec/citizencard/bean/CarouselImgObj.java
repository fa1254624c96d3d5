/*
 * Bean for one home carousel slide: the image to show, the address a tap opens, and a title. All
 * three are stored as plain strings with no checks.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 首页轮播图
 */
public class CarouselImgObj {
    private String url;// 图片地址
    private String href;// 点击打开的地址
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
