package com.cytalin.face.livenessdetectorsdk.livenessdetector.configs;

/**
 * Settings of the detection session.
 */
public class ApplicationParameters {
    /** The session keeps the frames it chooses, so that they can be packed when the check passes. */
    public static boolean SAVE_IMAGE = true;
}
