package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

/**
 * What the detector reports, on the detector's handler thread.
 */
public interface LivenessStatusListenerIf {

    /**
     * @param actionType  the action being asked for
     * @param value       how far the action has come (0-100)
     * @param frameStatus 0 no face in view, 1 detecting, 2 passed, 3 timed out, 4 the face left the view
     * @param calcCost    milliseconds spent on the frame
     */
    void onFrameDetected(int actionType, int value, int frameStatus, int calcCost);

    void onActionChanged(int lastType, int lastValue, int curType, int curIndex);

    void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames);

    void onLivenessFail(int errorCode, LivenessDetectionFrames livenessDetectionFrames);
}
