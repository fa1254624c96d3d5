/*
 * Adds to BasicResponse one data field holding an OpenAccountStateObj, null until set, so read it
 * only after setting.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.OpenAccountStateObj;

/**
 * 查询开户状态的响应对象
 *
 */
public class QueryOpenAccountStateResponse extends BasicResponse {
	private OpenAccountStateObj data;

	public OpenAccountStateObj getData() {
		return data;
	}

	public void setData(OpenAccountStateObj data) {
		this.data = data;
	}
}
