package com.umeng.commonsdk;

import android.content.Context;

/**
 * STAND-IN (stubs/): the analytics SDK's configuration (not served by a
 * registry; an analytics service is not rebuilt). init accepts the settings and sends nothing.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
