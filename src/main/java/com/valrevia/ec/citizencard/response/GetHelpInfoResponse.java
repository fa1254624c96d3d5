/*
 * Adds to BasicResponse a data field holding an ArrayList of HelpObj, null until set rather than
 * empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.HelpObj;

import java.util.ArrayList;

/**
 *  获取帮助信息的响应对象
 *
 */
public class GetHelpInfoResponse extends BasicResponse {
	private ArrayList<HelpObj> data;

	public ArrayList<HelpObj> getData() {
		return data;
	}

	public void setData(ArrayList<HelpObj> data) {
		this.data = data;
	}

}
