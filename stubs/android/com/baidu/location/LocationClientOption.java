package com.baidu.location;

/**
 * STAND-IN (stubs/): the map vendor's location SDK options (not served by
 * a registry). Only whether the address (and so the city) is wanted.
 */
public class LocationClientOption {

    private boolean mIsNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return mIsNeedAddress;
    }
}
