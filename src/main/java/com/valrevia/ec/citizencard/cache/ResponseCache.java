/*
 * Stores responses as JSON strings in the private http_cache SharedPreferences file and reads them
 * back as the subclass's response class. Each key combines the subclass's simple name with the
 * request's JSON, so TopNewsCache and PageQueryNewsListRequestCache keep separate entries even
 * though they share a response class. MyApplication.sContext must be set before any call.
 */
package com.valrevia.ec.citizencard.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valrevia.ec.citizencard.app.MyApplication;

/**
 * 保存接口最后一次成功的应答(JSON, 存在 SharedPreferences), 没有网络时页面用它显示。
 * 以缓存类和请求对象(JSON)为键, 请求为 null 时每个缓存类只有一份。
 */
public abstract class ResponseCache<Q, R> {
    private static final String PREFS = "http_cache";
    private static final Gson GSON = new Gson();
    private final Class<R> responseClass;

    protected ResponseCache(Class<R> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background; a later save
     * under the same key replaces the entry.
     */
    public void save(Q request, R response) {
        prefs().edit().putString(key(request), GSON.toJson(response)).apply();
    }

    /** 没有缓存时返回 null */
    public R getCache(Q request) {
        String json = prefs().getString(key(request), null);
        return json == null ? null : GSON.fromJson(json, responseClass);
    }

    /**
     * For example, NewsCatalogCache with a null request uses its simple name alone, while a
     * PageQueryReq adds a colon and the request's JSON, so requests for page 2 and page 3 get
     * different keys.
     */
    private String key(Q request) {
        return getClass().getSimpleName() + (request == null ? "" : ":" + GSON.toJson(request));
    }

    private static SharedPreferences prefs() {
        return MyApplication.sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
