/*
 * Adds to BasicResponse one data field holding a BindCardObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.BindCardObj;

/**
 * 卡绑定的响应对象
 *
 */
public class BindCardResponse extends BasicResponse {
	private BindCardObj data;

	public BindCardObj getData() {
		return data;
	}

	public void setData(BindCardObj data) {
		this.data = data;
	}
	
}
