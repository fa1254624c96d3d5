/*
 * Adds to BasicResponse one data field holding an ImgUrlObj, null until set.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.ImgUrlObj;

/**
 * 上传头像的响应对象
 *
 */
public class UploadHeadImgResponse extends BasicResponse {

	private ImgUrlObj data;
	public void setData(ImgUrlObj data) {
		this.data = data;
	}
	public ImgUrlObj getData() {
		return data;
	}
	
}
