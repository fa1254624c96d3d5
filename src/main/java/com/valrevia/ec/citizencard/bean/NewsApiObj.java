/*
 * Holds one news item: its id, the catalog it belongs to, title, detail page URL, icon URL and
 * publish time.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 资讯
 */
public class NewsApiObj {
    private int id;
    /**
     * The catalog number is an int, the same type as catalog_id in NewsCatalogObj.
     */
    private int catalog_id;
    private String title;
    private String url;// 详情页
    private String icon_url;
    /**
     * The time is stored as text. In that fixed-width, zero-padded pattern, plain string
     * comparison orders times correctly, but any other use needs a parse with the same pattern.
     */
    private String publish_time;// yyyy-MM-dd HH:mm:ss

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }
}
