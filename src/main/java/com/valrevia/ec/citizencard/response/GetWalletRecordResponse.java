/*
 * Adds to BasicResponse a data field holding one page of WalletRecordObj entries as a
 * PageQueryResultObject, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.PageQueryResultObject;
import com.valrevia.ec.citizencard.bean.WalletRecordObj;

public class GetWalletRecordResponse extends BasicResponse {
	private PageQueryResultObject<WalletRecordObj> data;

	public PageQueryResultObject<WalletRecordObj> getData() {
		return data;
	}

	public void setData(PageQueryResultObject<WalletRecordObj> data) {
		this.data = data;
	}
}
