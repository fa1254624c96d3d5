/*
 * Holds one group of industry apps (its id, name, icon and list of apps) and orders groups by
 * their seq value, so sorting a list of groups puts them in seq order.
 */
package com.valrevia.ec.citizencard.bean;

import java.util.ArrayList;

/**
 * 行业应用分组(交通出行, 便民生活, 政务服务...), 按 seq 排序
 */
public class IndustryAppTypeObj implements Comparable<IndustryAppTypeObj> {
    private int id;
    private String name;
    private int seq;
    private String icon_url;
    /**
     * The group's apps, null until set; the getter returns this same list, so changes made through
     * it show in the group.
     */
    private ArrayList<IndustryAppObj> apps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public ArrayList<IndustryAppObj> getApps() {
        return apps;
    }

    public void setApps(ArrayList<IndustryAppObj> apps) {
        this.apps = apps;
    }

    /**
     * Integer.compare orders groups by seq alone: seq 1 against seq 3 gives a negative result, so
     * the first group sorts ahead, and equal seq values compare as 0.
     */
    @Override
    public int compareTo(IndustryAppTypeObj o) {
        return Integer.compare(seq, o.seq);
    }
}
