/*
 * Caches the top news list response; it reuses the news list response type, but its own class name
 * gives it a separate key prefix.
 */
package com.valrevia.ec.citizencard.cache;

import com.valrevia.ec.citizencard.response.PageQueryNewsListResponse;

/**
 * 头条资讯的缓存
 */
public class TopNewsCache extends ResponseCache<Object, PageQueryNewsListResponse> {
    public TopNewsCache() {
        super(PageQueryNewsListResponse.class);
    }
}
