package cn.jpush.android.api;

import android.content.Context;

/**
 * STAND-IN (stubs/): the push service SDK's notification style (not served
 * by a registry). The fields that JPushReceiver sets.
 */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
