/*
 * Adds to BasicResponse a data field holding an ArrayList of CityObj, null until set rather than
 * empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.CityObj;

import java.util.ArrayList;

/**
 * 查询城市列表接口的响应对象
 *
 */
public class GetCityListResponse extends BasicResponse {
	private ArrayList<CityObj> data;

	public ArrayList<CityObj> getData() {
		return data;
	}

	public void setData(ArrayList<CityObj> data) {
		this.data = data;
	}
}
