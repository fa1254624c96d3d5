/*
 * Caches the news catalog response through ResponseCache; with a null request it keeps a single
 * entry.
 */
package com.valrevia.ec.citizencard.cache;

import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.response.QueryNewsCatalogResponse;

/**
 * 资讯分类的缓存
 */
public class NewsCatalogCache extends ResponseCache<EmptyRequest, QueryNewsCatalogResponse> {
    public NewsCatalogCache() {
        super(QueryNewsCatalogResponse.class);
    }
}
