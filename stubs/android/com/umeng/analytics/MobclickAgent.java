package com.umeng.analytics;

import android.content.Context;

/**
 * STAND-IN (stubs/): the analytics SDK's page session calls (not served by
 * a registry; an analytics service is not rebuilt). They record and send nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
