/*
 * Adds to BasicResponse one data field holding a VersionApiObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.VersionApiObj;

/**
 * 版本更新的响应对象
 *
 */
public class QueryLatestVersionResponse extends BasicResponse {
	private VersionApiObj data;

	public VersionApiObj getData() {
		return data;
	}

	public void setData(VersionApiObj data) {
		this.data = data;
	}
}
