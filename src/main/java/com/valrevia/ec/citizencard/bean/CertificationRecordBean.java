/*
 * Bean for one record of use: when it happened, with what result, and by which organisation. All
 * three are strings, so the time is not parsed, and the result field keeps its spelling reuslt in
 * both accessors.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 网证使用记录
 */
public class CertificationRecordBean {
    private String time;
    private String reuslt;
    private String organization;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReuslt() {
        return reuslt;
    }

    public void setReuslt(String reuslt) {
        this.reuslt = reuslt;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }
}
