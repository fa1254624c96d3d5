package com.baidu.location;

/**
 * STAND-IN (stubs/): the map vendor's location SDK listener (not served by
 * a registry).
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
