/*
 * Sets up one shared manager that registers a single NzBleReceiver for both the ask and the answer
 * actions. Its ask() method broadcasts this app's package name. Other apps answer through their
 * own receivers, and those answers come back to this receiver's callback. Only the context and
 * callback from the first getInstance call are used.
 */
package com.valrevia.sim.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valrevia.sim.util.AppUtil;

public class SdkCommunicateManager {
    private String mPacName;
    private String mAppName;
    private static final String ACTION_NZSIM_SDK_CONNECT_STATUS_ASK = "com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK";
    private static final String ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER = "com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER";
    private static final String TAG = "SdkCommunicateManager";
    private Context mContext;
    private NzBleReceiver mReceiver;
    private ValreviaSimCallback mValreviaSimCallback;
    private static SdkCommunicateManager mSdkCommunicateManager;

    private SdkCommunicateManager(Context context, ValreviaSimCallback valreviaBleCallback) {
        mContext = context;
        mValreviaSimCallback = valreviaBleCallback;
        mReceiver = new NzBleReceiver(mValreviaSimCallback);
        IntentFilter mFilter = new IntentFilter(ACTION_NZSIM_SDK_CONNECT_STATUS_ASK);
        mFilter.addAction(ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER);
        mFilter.setPriority(Integer.MAX_VALUE);
        // Registering here means the receiver both answers other apps' asks and collects their
        // answers as soon as the first getInstance call returns.
        mContext.registerReceiver(mReceiver, mFilter);

    }


    public static SdkCommunicateManager getInstance(Context context, ValreviaSimCallback valreviaBleCallback) {
        // Only the first call builds the instance; any context or callback passed on later calls
        // is ignored.
        if (mSdkCommunicateManager == null) {
            mSdkCommunicateManager = new SdkCommunicateManager(context, valreviaBleCallback);
        }
        return mSdkCommunicateManager;
    }

    /**
     * Any answers arrive later through NzBleReceiver, and only from apps whose connection state is
     * not disconnected; this method does not wait for them.
     */
    public void ask() {
        // The app name is fetched but only the package name is sent, and the receiver uses it to
        // skip self-answers.
        mPacName = AppUtil.getPacName(mContext);
        mAppName = AppUtil.getAppName(mContext);
        Intent mIntentSend = new Intent(ACTION_NZSIM_SDK_CONNECT_STATUS_ASK);
        mIntentSend.putExtra("PACKAGENAME_ASK", mPacName);
        mContext.sendBroadcast(mIntentSend);
    }
}
