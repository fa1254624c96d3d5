package com.valrevia.sim.util;

import java.nio.charset.Charset;

/** Reads the advertising data of a BLE scan record. */
public class ScannerServiceParser {

    private static final int COMPLETE_LOCAL_NAME = 0x09;
    private static final int SHORTENED_LOCAL_NAME = 0x08;

    /**
     * The Local Name in the record's AD structures (length, type, data), the complete one before a shortened
     * one; null when there is none.
     */
    public static String decodeDeviceName(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String shortened = null;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == COMPLETE_LOCAL_NAME || type == SHORTENED_LOCAL_NAME) {
                String name = new String(scanRecord, i + 2, len - 1, Charset.forName("UTF-8"));
                if (type == COMPLETE_LOCAL_NAME) {
                    return name;
                }
                shortened = name;
            }
            i += len + 1;
        }
        return shortened;
    }
}
