package com.valrevia.sim.sdk.pack;

/** What DecodeComm hands on once the card's frames are put together. */
public interface UnpackCallback {

    void onMsgComplete(byte[] msg);

    void onMsgRcv(byte[] msg, int state);

    void onMsgAuthentication(byte[] msg);

    void onMsgMtu(byte[] msg);
}
