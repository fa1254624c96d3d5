/*
 * Adds to BasicResponse a data field holding one page of OrderInfoObj entries as a
 * PageQueryResultObject, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.OrderInfoObj;
import com.valrevia.ec.citizencard.bean.PageQueryResultObject;

/**
 * 查询交易结果的响应对象
 *
 */
public class QueryOrderResponse extends BasicResponse {
	private PageQueryResultObject<OrderInfoObj> data;

	public PageQueryResultObject<OrderInfoObj> getData() {
		return data;
	}

	public void setData(PageQueryResultObject<OrderInfoObj> data) {
		this.data = data;
	}
}
