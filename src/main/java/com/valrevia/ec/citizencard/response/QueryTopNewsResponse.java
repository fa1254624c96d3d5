/*
 * Adds to BasicResponse a data field typed as a List of NewsApiObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.NewsApiObj;

import java.util.List;

/**
 * 查询头条新闻接口的响应对象
 *
 */
public class QueryTopNewsResponse extends BasicResponse {
	private List<NewsApiObj> data;

	public List<NewsApiObj> getData() {
		return data;
	}

	public void setData(List<NewsApiObj> data) {
		this.data = data;
	}
}
