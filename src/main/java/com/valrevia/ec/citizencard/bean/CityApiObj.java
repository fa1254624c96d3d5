/*
 * Bean for a city identified by a numeric city_id, with its name. Unlike the string-coded city
 * bean, its id defaults to 0 when never set.
 */
package com.valrevia.ec.citizencard.bean;

/**
 * 城市
 */
public class CityApiObj {
    private int city_id;
    private String city_name;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
