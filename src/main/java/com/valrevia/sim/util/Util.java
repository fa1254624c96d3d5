package com.valrevia.sim.util;

public class Util {

    /** Logs the bytes as hex after the label. */
    public static void printHexbyte(String label, byte[] data) {
        Logz.d("Util", label + (data == null ? "null" : ToolUtil.ByteHexToStringHex(data)));
    }
}
