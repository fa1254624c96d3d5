/*
 * Carries one int help type id, which is 0 until set.
 */
package com.valrevia.ec.citizencard.request;

/**
 *  获取帮助信息
 */
public class GetHelpInfoRequest extends BasicRequest {

	private int type_id;

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
