package com.valrevia.sim.util;

import android.content.Context;

/** This app's package and label, which the SDK tells other apps that share the card. */
public class AppUtil {

    public static String getPacName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
