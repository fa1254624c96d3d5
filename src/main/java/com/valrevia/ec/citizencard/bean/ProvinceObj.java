/*
 * Holds a province's name, its tsm_province_code and its list of cities, so the data can be walked
 * from a province down to its cities.
 */
package com.valrevia.ec.citizencard.bean;

import java.util.ArrayList;

/**
 * 省份
 */
public class ProvinceObj {
    private String name;
    private String tsm_province_code;
    /**
     * The city list as stored, null until set; the getter returns it directly.
     */
    private ArrayList<CityObj> citys;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTsm_province_code() {
        return tsm_province_code;
    }

    public void setTsm_province_code(String tsm_province_code) {
        this.tsm_province_code = tsm_province_code;
    }

    public ArrayList<CityObj> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<CityObj> citys) {
        this.citys = citys;
    }
}
