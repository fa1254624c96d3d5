/*
 * Lets apps that use this SDK learn which other app currently holds a connection, by exchanging
 * ask and answer broadcasts. When an ask arrives, it replies with its own package name, app name
 * and connection state, but only if its state is not disconnected. When an answer arrives from
 * another package that reports a non-disconnected state, it passes that package and app name to
 * the callback. The package and app names are read again on every receive, and the answers reach
 * this receiver asynchronously.
 */
package com.valrevia.sim.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrevia.sim.util.AppUtil;

public class NzBleReceiver extends BroadcastReceiver {
    private static final String TAG = "NzBleReceiver";
    private ValreviaSimCallback mValreviaSimCallback;
    private String mPacName;
    private String mAppName;
    private static final String ACTION_NZSIM_SDK_CONNECT_STATUS_ASK = "com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK";
    private static final String ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER = "com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER";
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    public NzBleReceiver(ValreviaSimCallback valreviaBleCallback) {
        mValreviaSimCallback = valreviaBleCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mPacName = AppUtil.getPacName(context);
        mAppName = AppUtil.getAppName(context);
        String action = intent.getAction();
        //服务端收到询问
        if (action.equals(ACTION_NZSIM_SDK_CONNECT_STATUS_ASK)) {
            String pacNameAsk = intent.getStringExtra("PACKAGENAME_ASK");
            //回应询问
            if (ValreviaSim.getConnectionState() != STATE_DISCONNECTED && !mPacName.equals(pacNameAsk)) {
                Intent mIntentSend = new Intent(ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER);
                // The asker's package name is echoed back so that the answer can be matched to the
                // ask.
                mIntentSend.putExtra("PACKAGENAME_ASK", pacNameAsk);
                mIntentSend.putExtra("PACKAGENAME_ANSWER", mPacName);
                mIntentSend.putExtra("APPNAME", mAppName);
                mIntentSend.putExtra("CONNECTION_STATUS", ValreviaSim.getConnectionState());
                context.sendBroadcast(mIntentSend);
            }
        } else if (action.equals(ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER)) {
            //收到调用程序返回
            String pacNameAsk = intent.getStringExtra("PACKAGENAME_ASK");
            String pacName_answer = intent.getStringExtra("PACKAGENAME_ANSWER");
            String appName = intent.getStringExtra("APPNAME");
            // If the state extra is missing, it defaults to disconnected, and the answer is then
            // ignored.
            int currentState = intent.getIntExtra("CONNECTION_STATUS", STATE_DISCONNECTED);

            // An answer that came from this same package is dropped, as is one reporting a
            // disconnected state.
            if (currentState != STATE_DISCONNECTED && !mPacName.equals(pacName_answer)) {
                //调用程序
                if (mValreviaSimCallback != null) {
                    // The callback gets the fixed code 28 first, then the answering app's package
                    // and app names; nothing is reported when no callback was supplied.
                    mValreviaSimCallback.onConnectionStateChange(28);
                    mValreviaSimCallback.onMsgBack(pacName_answer,appName);
                }
            }
        }

    }
}
