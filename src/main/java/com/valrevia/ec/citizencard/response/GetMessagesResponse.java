/*
 * Adds to BasicResponse a data field holding a single GetMessagesResult object, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.response.result.GetMessagesResult;

/**
 * 查询系统消息接口的响应对象
 */
public class GetMessagesResponse extends BasicResponse {
	private GetMessagesResult data;

	public GetMessagesResult getData() {
		return data;
	}

	public void setData(GetMessagesResult data) {
		this.data = data;
	}

}
