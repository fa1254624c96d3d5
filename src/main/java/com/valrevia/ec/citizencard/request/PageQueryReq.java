/*
 * Adds a page size and a page number to a map request.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 分页查询请求对象, 过滤条件在filter_map里
 */
public class PageQueryReq extends MapRequest {
    /**
     * Both values are part of the JSON that ResponseCache uses as a key, so each page size and
     * page number is cached separately.
     */
    private int page_size;// 每页条数
    private int current_page;// 页码, 从1开始

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }
}
