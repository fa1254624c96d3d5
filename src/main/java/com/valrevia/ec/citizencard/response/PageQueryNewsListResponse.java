/*
 * Adds to BasicResponse a data field holding one page of NewsApiObj entries as a
 * PageQueryResultObject, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.NewsApiObj;
import com.valrevia.ec.citizencard.bean.PageQueryResultObject;

/**
 * 分页查询新闻列表接口的响应对象
 *
 */
public class PageQueryNewsListResponse extends BasicResponse {
	private PageQueryResultObject<NewsApiObj> data;

	public PageQueryResultObject<NewsApiObj> getData() {
		return data;
	}

	public void setData(PageQueryResultObject<NewsApiObj> data) {
		this.data = data;
	}

}
