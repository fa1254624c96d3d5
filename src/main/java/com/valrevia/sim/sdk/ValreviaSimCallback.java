package com.valrevia.sim.sdk;

/**
 * What the SDK reports to the app: connection states (16 authenticated, 18 disconnected, 27 timeout, ...),
 * write failures, and which other app holds the card.
 */
public interface ValreviaSimCallback {

    /** Another app (package, label) holds the card. */
    void onMsgBack(String pacName, String appName);

    void onMsgBack(byte[] msg);

    void onMsgWrite(int state);

    void onConnectionStateChange(int state);
}
