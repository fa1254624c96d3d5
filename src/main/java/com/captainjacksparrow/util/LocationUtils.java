package com.captainjacksparrow.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /** Whether the location service is on (GPS or network provider); BLE scans need it. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
