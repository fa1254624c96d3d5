/*
 * Adds the user's UserInfo, as data, to BasicResponse's code and msg for a register or login
 * reply.
 */
package com.valrevia.ec.citizencard.response;

import com.valrevia.ec.citizencard.bean.UserInfo;

/**
 * 注册或登录的响应对象
 */
public class RegOrLogResponse extends BasicResponse {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
