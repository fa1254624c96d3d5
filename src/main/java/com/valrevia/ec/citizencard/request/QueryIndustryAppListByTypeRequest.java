/*
 * Request fields for listing industry apps: a city id, 0 until set, and a phone type.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 查询行业app列表接口请求
 *
 */
public class QueryIndustryAppListByTypeRequest extends BasicRequest {
    private int city_id;// 城市id
    /**
     * Starts at 2, so callers only call setOs to send a different type.
     */
    private int os = 2;// 手机类型，默认传2

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }
}
