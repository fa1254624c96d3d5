/*
 * Adds to BasicResponse a data field holding an ArrayList of CarouselImgObj, null until set rather
 * than empty.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.CarouselImgObj;

import java.util.ArrayList;

/**
 * 查询首页轮播图的响应对象
 *
 */
public class QueryMainCarouselImgResponse extends BasicResponse {
	private ArrayList<CarouselImgObj> data;

	public ArrayList<CarouselImgObj> getData() {
		return data;
	}

	public void setData(ArrayList<CarouselImgObj> data) {
		this.data = data;
	}
}
