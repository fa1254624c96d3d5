/*
 * Adds to BasicResponse a data field typed as a List of CityApiObj, null until set rather than
 * empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.CityApiObj;

import java.util.List;

/**
 * 查询城市列表接口响应
 *
 */
public class QueryCityListResponse extends BasicResponse {
    private List<CityApiObj> data;

    public List<CityApiObj> getData() {
        return data;
    }

    public void setData(List<CityApiObj> data) {
        this.data = data;
    }
}
