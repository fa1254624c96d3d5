/*
 * Caches the user's app list response through ResponseCache, and accepts any object as the request
 * part of the key.
 */
package com.valrevia.ec.citizencard.cache;

import com.valrevia.ec.citizencard.response.QueryMyAppResponse;

/**
 * 首页我的应用的缓存
 */
public class MyAppCache extends ResponseCache<Object, QueryMyAppResponse> {
    public MyAppCache() {
        super(QueryMyAppResponse.class);
    }
}
