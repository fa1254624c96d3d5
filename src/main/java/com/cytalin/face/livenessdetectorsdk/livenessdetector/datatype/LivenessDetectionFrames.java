package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import java.nio.charset.Charset;

/**
 * The packages of a passed check, as SessionManager.packFrames made them: the first frame alone, all chosen
 * frames, and all chosen frames with the best one. The full package (the last, else the default one) is what
 * goes to the verification server.
 */
public class LivenessDetectionFrames {

    public byte[] verificationPackageFull;

    public LivenessDetectionFrames(String packageFirst, String packageDefault, String packageLast) {
        String full = packageLast != null ? packageLast : packageDefault;
        if (full != null) {
            verificationPackageFull = full.getBytes(Charset.forName("UTF-8"));
        }
    }
}
