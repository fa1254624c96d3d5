/*
 * Adds to BasicResponse one data field holding a WalletBalanceObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.WalletBalanceObj;

/**
 * 查询绑定钱包信息接口的响应对象
 *
 */
public class WalletBalanceResponse extends BasicResponse {
	private WalletBalanceObj data;

	public WalletBalanceObj getData() {
		return data;
	}

	public void setData(WalletBalanceObj data) {
		this.data = data;
	}
}
