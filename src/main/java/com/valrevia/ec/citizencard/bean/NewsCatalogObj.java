/*
 * Pairs a news catalog number with its display name, both held in plain fields with getters and
 * setters.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 资讯分类
 */
public class NewsCatalogObj {
    private int catalog_id;
    private String name;

    public int getCatalog_id() {
        return catalog_id;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
