/*
 * Holds one page of a paged query: a total, the current page number, the page size and that page's
 * rows.
 */
package com.valrevia.ec.citizencard.bean;

import java.util.ArrayList;

/**
 * 分页查询结果
 */
public class PageQueryResultObject<T> {
    /**
     * T is the row type, so this one class serves every paged list.
     */
    private int total;
    private int current_page;
    private int page_size;
    /**
     * The rows of this page, null until set; the getter returns the stored list itself.
     */
    private ArrayList<T> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public ArrayList<T> getRows() {
        return rows;
    }

    public void setRows(ArrayList<T> rows) {
        this.rows = rows;
    }
}
