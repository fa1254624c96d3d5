/*
 * Carries a user id and that user's app list for an edit of the user's own apps.
 */
package com.valrevia.ec.citizencard.request;

import com.valrevia.ec.citizencard.bean.MyAppObj;
import java.util.ArrayList;

/**
 * 编辑我的应用请求对象, apps为完整列表
 */
public class EditMyAppRequest extends BasicRequest {
    private String uid;// 用户id
    /**
     * Holds the caller's list itself, so later changes to that list also change this request.
     */
    private ArrayList<MyAppObj> apps;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<MyAppObj> getApps() {
        return apps;
    }

    public void setApps(ArrayList<MyAppObj> apps) {
        this.apps = apps;
    }
}
