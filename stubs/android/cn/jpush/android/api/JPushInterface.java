package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * STAND-IN (stubs/): the push service SDK's JPushInterface (not served by a
 * registry; a push service is not rebuilt). init registers the app with no server: it makes a
 * registration id and broadcasts "cn.jpush.android.intent.REGISTRATION" to the app's own
 * receivers, as the SDK does once registered; the notification builder is kept.
 */
public class JPushInterface {

    private static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static String sRegistrationId;
    private static BasicPushNotificationBuilder sDefaultBuilder;

    public static void init(Context context) {
        if (sRegistrationId == null) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
        context.sendBroadcast(intent);
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        sDefaultBuilder = builder;
    }
}
