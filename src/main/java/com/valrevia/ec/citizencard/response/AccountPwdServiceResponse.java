/*
 * Adds to BasicResponse one data field holding an AccountPwdObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.AccountPwdObj;

/**
 * 账户密码类的响应对象
 *
 */
public class AccountPwdServiceResponse extends BasicResponse {
	private AccountPwdObj data;

	public AccountPwdObj getData() {
		return data;
	}

	public void setData(AccountPwdObj data) {
		this.data = data;
	}
}
