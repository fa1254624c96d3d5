/*
 * Adds to BasicResponse a data field holding an ArrayList of BankCardObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.BankCardObj;

import java.util.ArrayList;

/**
 * 查询 绑定卡列表的响应对象
 *
 */
public class QueryBindCardListResponse extends BasicResponse {
	private ArrayList<BankCardObj> data;

	public ArrayList<BankCardObj> getData() {
		return data;
	}

	public void setData(ArrayList<BankCardObj> data) {
		this.data = data;
	}
}
