package com.valrevia.sim.sdk.pack;

import java.util.List;

/** Splits a message into the GATT frames the card reads. */
public interface Encode {

    List<byte[]> getMsgPackage(byte[] msg, int type);

    /** The single frame that answers the card's link challenge. */
    byte[] getMsgAuth(byte[] msg);
}
