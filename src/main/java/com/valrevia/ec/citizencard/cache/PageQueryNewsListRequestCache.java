/*
 * Caches news list responses per PageQueryReq, so each request whose JSON differs, such as one for
 * another page number, gets its own stored entry.
 */
package com.valrevia.ec.citizencard.cache;

import com.valrevia.ec.citizencard.request.PageQueryReq;
import com.valrevia.ec.citizencard.response.PageQueryNewsListResponse;

/**
 * 资讯列表的缓存, 按请求(分类和时间条件)区分
 */
public class PageQueryNewsListRequestCache extends ResponseCache<PageQueryReq, PageQueryNewsListResponse> {
    public PageQueryNewsListRequestCache() {
        super(PageQueryNewsListResponse.class);
    }
}
