/*
 * Runs on its own thread, taking frames from the detector's frame buffer and feeding each to the
 * session manager, which returns a JSON frame result that FrameResult parses. Each parsed result
 * is reported to the listener through the detector's handler, so listener callbacks run on the
 * handler's thread, not on this worker. A frame status of 2, 3 or 4 ends detection: on 2 the
 * session frames are encoded as JPEG, packed and delivered, and on 3 or 4 a failure code is
 * delivered. After that, frames are dropped until reset() re-enables processing. Any other status
 * only tracks action changes against lastActionType.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.worker;

import android.os.Handler;
import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.configs.ApplicationParameters;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameResult;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionFrame;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionManager;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.ImageUtil;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessDetectorWorker extends Thread{

    private LivenessDetector    detector;
    private Handler             handler;
    private LivenessStatusListenerIf listener;
    private FrameBuffer         frameBuffer;
    /**
     * Set false once a terminal frame status arrives; frames are still taken from the buffer but
     * discarded while it is false.
     */
    private boolean             active;
    private SessionManager      sessionManager;

    // the action type of the last action
    // 0 means no action is detected currently.
    // Its default value is 0.
    private int                 lastActionType = 0;

    private String sessionKey = "";


    /**
     * Detector, handler, listener, buffer and session manager are all read from the detector once
     * here, so later changes on the detector are not seen by this worker.
     */
    public LivenessDetectorWorker(LivenessDetector detector, String sessionKey) {
        super();
        this.setName("LivenessDetectorWorker");
        this.detector = detector;
        this.handler = this.detector.getHandler();
        this.listener = this.detector.getLivenessResultListener();
        this.frameBuffer = this.detector.getFrameBuffer();
        this.sessionManager = detector.getSessionManagerSync();
        this.active = true;
        this.sessionKey = sessionKey;
        // A null key becomes an empty string so every later packFrames call gets a non-null key.
        if (this.sessionKey == null) {
            this.sessionKey = "";
        }
    }

    /**
     * Empties the buffer, re-enables processing and forgets the last action, so the next
     * non-terminal result is reported as an action change with last type 0.
     */
    public void reset() {
        frameBuffer.clear();
        active = true;
        lastActionType = 0;
    }

    @Override
    public void run() {
        // A null buffer or an interrupt ends the loop; the interrupt normally surfaces as
        // InterruptedException from take() and is handled by the break below.
        while(frameBuffer!=null&&!this.isInterrupted()) {
            try {
                FrameData frame = frameBuffer.take();
                // Frames are also skipped while the shared static FrameData.sImageConfigForVerify
                // is null, since appendFrame needs it as the image config.
                if(active&&FrameData.sImageConfigForVerify!=null&&frame!=null){
                    processFrame(frame);
                }
            } catch (InterruptedException interrupted) {
                // The Worker has been interrupted. It will run out of the loop.
                break;
            } catch(Exception e) {
                // in order to avoid any potential abnormal case,
                // we add a try-catch in the loop
                LogUtil.e("LivenessDetectorWorker", "Unexpected Exception at LivenessDetectorWorker::run", e);
            }
        }

        // Clearing these after the loop drops the worker's references; runnables already posted
        // still hold their own captured listener.
        detector = null;
        listener= null;
        frameBuffer = null;
        sessionManager = null;
    }

    private void processFrame(final FrameData frame) {
        if(active) {
            // Captured locally so each posted runnable keeps the listener seen now, even if run()
            // clears the field before the handler executes it.
            final LivenessStatusListenerIf listener = this.listener;
            if(sessionManager!=null){
                // The argument 70 matches the JPEG quality used below for the packed frame list.
                String frameResult = sessionManager.appendFrame(frame.data,
                        FrameData.sImageConfigForVerify,
                        frame.frameId,
                        frame.capturedTime,
                        70, ApplicationParameters.SAVE_IMAGE);
                FrameResult LFR = new FrameResult();
                LogUtil.d("LivenessDetectorWorker", "LivenessFrameResult: " + frameResult);
                // A result that fails to parse is dropped with no callback; a non-zero return code
                // is only logged and processing continues.
                if (LFR.parse(frameResult)) {
                    if (LFR.returnCode != 0) {
                        LogUtil.e("LivenessDetectorWorker", "AppendFrame Unexpected Return Value: " + LFR.returnCode);
                    }

                    final int currentIndex = LFR.currentActionIndex;
                    final int actionType = LFR.actionTypes.get(currentIndex);
                    // Unlike actionType, this is the last entry of actionValues, not the entry at
                    // currentIndex.
                    final int lastValue = LFR.actionValues.get(LFR.actionValues.size()-1);

                    final int frameStatus =  LFR.frameStatus;
                    final int calcCost = LFR.calcCost;
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.onFrameDetected(actionType, lastValue, frameStatus, calcCost);
                                } catch (Exception e) {
                                    LogUtil.e("LivenessDetectorWorker", "Unexpected Exception", e);
                                }
                            }
                        }
                    });

                    // Statuses 2, 3 and 4 are terminal: active goes false before any callback is
                    // posted, so no further frame is processed.
                    if ((LFR.frameStatus == 2) || (LFR.frameStatus == 3) || (LFR.frameStatus == 4)) {
                        active = false;
                        if (LFR.frameStatus == 2) { // success


                            sessionManager.getFrameCount();

                            JSONObject result_json = new JSONObject();
                            final JSONObject jsImageInfo = new JSONObject();
                            final JSONArray jaEncoded = new JSONArray();

                            String jpegListDef = null;
                            String jpegListFirst = null;
                            String jpegListLast = null;

                            try {
                                // Starts with an empty jpeg_list; it is replaced later by the
                                // selected frame for the third pack.
                                jsImageInfo.put("jpeg_list", new JSONArray());

                                // Each session frame is converted to JPEG at quality 70 and Base64
                                // encoded without line breaks, then released once its bytes are
                                // encoded.
                                for (int i = 0; i < sessionManager.getFrameCount(); i++) {
                                    SessionFrame sessionFrame = sessionManager.getFrame(i);
                                    int mWidth = sessionFrame.getWidth();
                                    int mHeight = sessionFrame.getHeight();
                                    byte[] jpegData = ImageUtil.convertARGBDataToJpegByteArray(sessionFrame.getData(), mWidth, mHeight, 70);
                                    sessionFrame.release();
                                    jaEncoded.put(Base64.encodeToString(jpegData, Base64.NO_WRAP));

                                    // Right after the first frame, jaEncoded holds one element, so
                                    // this pack (mode 2) contains only the first frame; toString()
                                    // snapshots it before more frames are added.
                                    if(i == 0){
                                        JSONObject firstJpegJasonObject = new JSONObject();
                                        firstJpegJasonObject.put("jpeg_list", jaEncoded);
                                        jpegListFirst = sessionManager.packFrames(sessionKey, firstJpegJasonObject.toString(), jsImageInfo.toString(), 2);
                                    }
                                }

                                // With all frames now in jaEncoded, this pack (mode 2) holds the
                                // full list; with 5 frames it contains 5 encoded JPEGs.
                                JSONObject defJsonObject = new JSONObject();
                                defJsonObject.put("jpeg_list", jaEncoded);
                                jpegListDef = sessionManager.packFrames(sessionKey, defJsonObject.toString(), jsImageInfo.toString(), 2);

                                // The selected frame is encoded at the higher quality 95 and
                                // placed alone in the image info, then packed with the full list
                                // in mode 3.
                                SessionFrame sessionFrame = sessionManager.getSelectedFrame();
                                int mWidth = sessionFrame.getWidth();
                                int mHeight = sessionFrame.getHeight();
                                byte[] jpegData = ImageUtil.convertARGBDataToJpegByteArray(sessionFrame.getData(), mWidth, mHeight, 95);
                                sessionFrame.release();
                                String selectedEncoded = Base64.encodeToString(jpegData, Base64.NO_WRAP);
                                JSONArray jaEncodedSelected = new JSONArray();
                                jaEncodedSelected.put(selectedEncoded);
                                jsImageInfo.put("jpeg_list", jaEncodedSelected);
                                jpegListLast = sessionManager.packFrames(sessionKey, defJsonObject.toString(), jsImageInfo.toString(), 3);
                            } catch (JSONException e) {
                                // In case of Exception at packing jpeg list,
                                // the lists not packed yet stay null.
                                LogUtil.e("LivenessDetectorWorker", "Failed to pack JPEG List Json", e);
                                jpegListLast = null;
                            }
                            // Built even after a JSONException, so the listener may get some lists
                            // as null; for example, a failure in the first put leaves all three
                            // null.
                            final LivenessDetectionFrames frames = new LivenessDetectionFrames(jpegListFirst, jpegListDef, jpegListLast);

                            handler.post(new Runnable() {
                                public void run() {
                                    LogUtil.d("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionSuccess();");
                                    if (listener != null) {
                                        try {
                                            listener.onLivenessSuccess(frames);
                                        } catch (Exception e) {
                                            LogUtil.e("LivenessDetectorWorker", "Unexpected Exception", e);
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            // The frame status itself (3 or 4) is passed on as the failure code.
                            final int failCode = LFR.frameStatus;
                            handler.post(new Runnable() {
                                public void run() {
                                    LogUtil.d("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionFail();");
                                    if (listener != null) {
                                        try {
                                            listener.onLivenessFail(failCode, null);
                                        } catch (Exception e) {
                                            LogUtil.e("LivenessDetectorWorker", "Unexpected Exception", e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    else {
                        // An action change is reported when the current action type differs from
                        // the last one seen or when the result flags it explicitly.
                        if ((actionType != lastActionType) || LFR.isActionChanged) { // action changed!
                            final int lastIndex, lastType, lastActionValue, currentType;
                            // With no previous action, index, type and value are all reported as
                            // 0. Otherwise the previous action is at currentIndex - 1; for
                            // example, currentIndex 2 gives lastIndex 1, and type and value are
                            // read from entry 1.
                            if (lastActionType == 0) {
                                lastIndex = 0;
                            } else {
                                lastIndex = currentIndex - 1;
                                if (lastIndex < 0) {
                                    LogUtil.wtf("LivenessDetectorWorker", "First Action should never be 'isActionChanged'.");
                                }
                            }

                            if (lastActionType == 0) {      // no valid last action
                                lastType = 0;
                            } else {
                                lastType = LFR.actionTypes.get(lastIndex);
                            }

                            if (lastActionType == 0) {  // no valid last action
                                lastActionValue = 0;
                            } else {
                                lastActionValue = LFR.actionValues.get(lastIndex);
                            }

                            currentType = LFR.actionTypes.get(currentIndex);

                            handler.post(new Runnable() {
                                public void run() {
                                    LogUtil.d("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionChanged();");
                                    if (listener != null) {
                                        try {
                                            listener.onActionChanged(lastType, lastActionValue, currentType, currentIndex);
                                        } catch (Exception e) {
                                            LogUtil.e("LivenessDetectorWorker", "Unexpected Exception calling onActionChanged()", e);
                                        }
                                    }
                                }
                            });
                        }
                        // Updated for every non-terminal result, not only when a change is
                        // reported, so the next frame compares against this type.
                        lastActionType = actionType;
                    }
                }
            }
        }
    }
}
