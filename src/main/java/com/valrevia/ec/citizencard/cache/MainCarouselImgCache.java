/*
 * Keeps the last main carousel image response through ResponseCache, under a key built from this
 * class's name and the EmptyRequest given.
 */
package com.valrevia.ec.citizencard.cache;

import com.valrevia.ec.citizencard.request.EmptyRequest;
import com.valrevia.ec.citizencard.response.QueryMainCarouselImgResponse;

/**
 * 首页轮播图的缓存
 */
public class MainCarouselImgCache extends ResponseCache<EmptyRequest, QueryMainCarouselImgResponse> {
    public MainCarouselImgCache() {
        super(QueryMainCarouselImgResponse.class);
    }
}
