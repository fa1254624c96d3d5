/*
 * On each connectivity change broadcast, it reads the active network and stores whether that
 * network is connected in a shared static flag.
 */
package com.valrevia.ec.citizencard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrevia.ec.citizencard.app.MyApplication;

/**
 * Registered by MyApplication for CONNECTIVITY_ACTION: keeps {@link MyApplication#isHaveNet} current.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions return early, so the flag changes only on connectivity broadcasts.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and an absent active network both count as offline, and the flag
        // becomes false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        MyApplication.isHaveNet = info != null && info.isConnected();
    }
}
