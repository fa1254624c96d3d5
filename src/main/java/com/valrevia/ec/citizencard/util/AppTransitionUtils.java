/*
 * Converts card-package app records and industry app records, one at a time or in groups, into
 * MyAppObj and MyAppTypeObj. Single conversions stamp a type tag, 1 for card apps and 0 for
 * industry apps, and return null for null input. The group converters pass each member through the
 * single converters, so the output list keeps the input order and count.
 */
package com.valrevia.ec.citizencard.util;

import com.valrevia.ec.citizencard.bean.IndustryAppObj;
import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;
import com.valrevia.ec.citizencard.bean.MyAppObj;
import com.valrevia.ec.citizencard.bean.MyAppTypeObj;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.CardAppInfo;

public class AppTransitionUtils {
    public static MyAppObj getMyAppObj(CardAppInfo cardAppInfo) {
        if (cardAppInfo == null) return null;
        MyAppObj myAppObj = new MyAppObj();
        // Type 1 marks a card app. No seq is copied, since the card record supplies none here.
        myAppObj.setType(1);
        myAppObj.setName(cardAppInfo.getName());
        myAppObj.setAid(cardAppInfo.getAid());
        myAppObj.setHref(cardAppInfo.getUrl());
        myAppObj.setIcon_url(cardAppInfo.getIcon());
        return myAppObj;
    }

    /**
     * 行业应用转为 MyAppObj
     */
    public static MyAppObj getMyAppObj(IndustryAppObj industryAppObj) {
        if (industryAppObj == null) return null;
        MyAppObj myAppObj = new MyAppObj();
        myAppObj.setType(0);
        myAppObj.setName(industryAppObj.getName());
        myAppObj.setHref(industryAppObj.getHref());
        // The industry app's id goes into the aid field, the same field that holds a card app's
        // aid.
        myAppObj.setAid(industryAppObj.getId());
        myAppObj.setSeq(industryAppObj.getSeq());
        myAppObj.setIcon_url(industryAppObj.getIcon_url());
        return myAppObj;
    }

    public static MyAppTypeObj getMyAppTypeObj(IndustryAppTypeObj industryAppTypeObj) {
        if (industryAppTypeObj == null) {
            return null;
        }
        MyAppTypeObj myAppTypeObj = new MyAppTypeObj();
        myAppTypeObj.setIcon_url(industryAppTypeObj.getIcon_url());
        myAppTypeObj.setSeq(industryAppTypeObj.getSeq());
        myAppTypeObj.setName(industryAppTypeObj.getName());
        myAppTypeObj.setId(industryAppTypeObj.getId());
        ArrayList<MyAppObj> objs = new ArrayList<>();
        // getApps must not be null. A null entry in it becomes a null element, because getMyAppObj
        // returns null for null.
        for (IndustryAppObj industryAppObj : industryAppTypeObj.getApps()) {
            objs.add(getMyAppObj(industryAppObj));
        }
        myAppTypeObj.setApps(objs);
        return myAppTypeObj;
    }

    public static MyAppTypeObj getMyAppTypeObj(ArrayList<CardAppInfo> cardAppInfos) {
        if (cardAppInfos == null) return null;
        MyAppTypeObj myAppTypeObj = new MyAppTypeObj();
        // The largest int, so no other group can have a higher seq than this one.
        myAppTypeObj.setSeq(Integer.MAX_VALUE);
        // A fixed display name; no id or icon URL is set for this group.
        myAppTypeObj.setName("卡包应用");
        ArrayList<MyAppObj> objs = new ArrayList<>();
        for (CardAppInfo cardAppInfo : cardAppInfos) {
            objs.add(getMyAppObj(cardAppInfo));
        }
        myAppTypeObj.setApps(objs);
        return myAppTypeObj;

    }
}
