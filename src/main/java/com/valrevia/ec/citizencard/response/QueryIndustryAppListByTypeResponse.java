/*
 * Adds to BasicResponse a data field holding an ArrayList of IndustryAppTypeObj, one entry per
 * type, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;

import java.util.ArrayList;

/**
 * 查询行业app列表接口的响应
 *
 */
public class QueryIndustryAppListByTypeResponse extends BasicResponse {
    private ArrayList<IndustryAppTypeObj> data;

    public ArrayList<IndustryAppTypeObj> getData() {
        return data;
    }

    public void setData(ArrayList<IndustryAppTypeObj> data) {
        this.data = data;
    }
}
