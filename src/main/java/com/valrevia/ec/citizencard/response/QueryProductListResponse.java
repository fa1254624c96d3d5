/*
 * Adds to BasicResponse a data field holding an ArrayList of ProductObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.ProductObj;

import java.util.ArrayList;

/**
 * 查询产品列表的响应对象
 *
 */
public class QueryProductListResponse extends BasicResponse {
	private ArrayList<ProductObj> data;

	public ArrayList<ProductObj> getData() {
		return data;
	}

	public void setData(ArrayList<ProductObj> data) {
		this.data = data;
	}
}
