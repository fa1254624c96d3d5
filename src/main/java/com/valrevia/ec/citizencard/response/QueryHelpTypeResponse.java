/*
 * Adds to BasicResponse a data field holding an ArrayList of HelpTyepObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.HelpTyepObj;

import java.util.ArrayList;

/**
 * 查询 帮助类型的响应对象
 */
public class QueryHelpTypeResponse extends BasicResponse {
    private ArrayList<HelpTyepObj> data;

    public ArrayList<HelpTyepObj> getData() {
        return data;
    }

    public void setData(ArrayList<HelpTyepObj> data) {
        this.data = data;
    }
}
