/*
 * Adds to BasicResponse a data field holding an ArrayList of ProvinceObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.ProvinceObj;

import java.util.ArrayList;

/**
 * 查询省列表信息的响应对象
 *
 */
public class GetProvinceListResponse extends BasicResponse {
	private ArrayList<ProvinceObj> data;

	public ArrayList<ProvinceObj> getData() {
		return data;
	}

	public void setData(ArrayList<ProvinceObj> data) {
		this.data = data;
	}
}
