package com.baidu.location;

/**
 * STAND-IN (stubs/): the map vendor's location SDK result (not served by a
 * registry). Only the city, which LocationClient fills in.
 */
public class BDLocation {

    private final String mCity;

    BDLocation(String city) {
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }
}
