/*
 * Holds a pair of weather codes, one for daytime and one for night.
 */
package com.valrevia.ec.citizencard.bean.weather;

/**
 * 天气标识, fa/fb 为 "00".."53"
 */
public class WeatherId {
    /**
     * The codes are two-character strings, so "05" and "5" are different values.
     */
    private String fa;// 白天
    private String fb;// 夜间

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public String getFb() {
        return fb;
    }

    public void setFb(String fb) {
        this.fb = fb;
    }
}
