/*
 * Adds to BasicResponse one data field holding a RechargeInfoObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.RechargeInfoObj;

/**
 * 查询用户充值的响应对象
 *
 */
public class WalletRechargeResponse extends BasicResponse {
	private RechargeInfoObj data;

	public RechargeInfoObj getData() {
		return data;
	}

	public void setData(RechargeInfoObj data) {
		this.data = data;
	}
}
