/*
 * Adds to BasicResponse a data field holding an ArrayList of NoticeApiObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.NoticeApiObj;

import java.util.ArrayList;

/**
 * 查询 系统通知列表的响应对象
 *
 */
public class QuerySysNoticeListResponse extends BasicResponse {
	private ArrayList<NoticeApiObj> data;

	public ArrayList<NoticeApiObj> getData() {
		return data;
	}

	public void setData(ArrayList<NoticeApiObj> data) {
		this.data = data;
	}
}
