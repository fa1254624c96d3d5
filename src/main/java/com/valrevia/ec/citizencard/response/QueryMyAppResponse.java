/*
 * Adds to BasicResponse a data field holding an ArrayList of MyAppObj, null until set rather than
 * empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.MyAppObj;

import java.util.ArrayList;

/**
 * 查询用户Apps的响应对象
 *
 */
public class QueryMyAppResponse extends BasicResponse {
	private ArrayList<MyAppObj> data;

	public ArrayList<MyAppObj> getData() {
		return data;
	}

	public void setData(ArrayList<MyAppObj> data) {
		this.data = data;
	}
}
