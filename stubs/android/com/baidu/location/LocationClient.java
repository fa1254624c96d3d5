package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (stubs/): the map vendor's location SDK client (not served by a
 * registry). start() and restart() locate once and hand a BDLocation to every registered listener
 * on the main thread. The place is the city that the Java system property
 * "citizencard.location.city" names, read at each location (default "厦门市", a city that the
 * replacement server has weather for); the city is filled in only when the option asks for the
 * address (setIsNeedAddress(true)), as with the SDK.
 */
public class LocationClient {

    private static final String CITY_SETTING = "citizencard.location.city";
    private static final String DEFAULT_CITY = "厦门市";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        locate();
    }

    public void restart() {
        locate();
    }

    private void locate() {
        final BDLocation location = new BDLocation(
                mOption.isNeedAddress() ? System.getProperty(CITY_SETTING, DEFAULT_CITY) : null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
