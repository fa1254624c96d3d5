/*
 * Groups the user's own apps under an id, name, seq and icon. Unlike the industry app groups it
 * does not implement Comparable, so ordering by seq needs an explicit comparator.
 */
package com.valrevia.ec.citizencard.bean;

import java.util.ArrayList;

/**
 * 我的应用分组
 */
public class MyAppTypeObj {
    private int id;
    private String name;
    private int seq;
    private String icon_url;
    /**
     * The group's app list, null until set; the getter returns the stored list itself.
     */
    private ArrayList<MyAppObj> apps;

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

    public ArrayList<MyAppObj> getApps() {
        return apps;
    }

    public void setApps(ArrayList<MyAppObj> apps) {
        this.apps = apps;
    }
}
