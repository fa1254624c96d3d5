/*
 * Holds only a phone type, which starts at 0 here, unlike the industry app request's default of 2,
 * so callers set it.
 */
package com.valrevia.ec.citizencard.request;

/**
 * 版本更新请求对象
 */
public class QueryLatestVersionRequest extends BasicRequest {
	private int os;// 手机类型

	public int getOs() {
		return os;
	}

	public void setOs(int os) {
		this.os = os;
	}
}
