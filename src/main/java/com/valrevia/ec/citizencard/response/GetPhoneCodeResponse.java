/*
 * Adds to BasicResponse one data field holding a PhoneCodeObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.PhoneCodeObj;

/**
 * 获取短信验证码的响应对象
 *
 */
public class GetPhoneCodeResponse extends BasicResponse {
	private PhoneCodeObj data;

	public PhoneCodeObj getData() {
		return data;
	}

	public void setData(PhoneCodeObj data) {
		this.data = data;
	}
}
