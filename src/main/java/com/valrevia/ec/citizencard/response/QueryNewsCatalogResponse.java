/*
 * Adds to BasicResponse a data field typed as a List of NewsCatalogObj, null until set rather than
 * empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.NewsCatalogObj;

import java.util.List;

/**
 * 查询新闻分类接口的响应对象
 *
 */
public class QueryNewsCatalogResponse extends BasicResponse {
	private List<NewsCatalogObj> data;

	public List<NewsCatalogObj> getData() {
		return data;
	}

	public void setData(List<NewsCatalogObj> data) {
		this.data = data;
	}
	
}
