/*
 * Bean for a city with a display name and a string code named tsm_city_code; both stay null until
 * set.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 城市
 */
public class CityObj {
    private String name;
    private String tsm_city_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTsm_city_code() {
        return tsm_city_code;
    }

    public void setTsm_city_code(String tsm_city_code) {
        this.tsm_city_code = tsm_city_code;
    }
}
