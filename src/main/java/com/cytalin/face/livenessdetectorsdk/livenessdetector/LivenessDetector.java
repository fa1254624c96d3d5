package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import android.os.Handler;
import android.os.Looper;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameBuffer;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.worker.LivenessDetectorWorker;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionManager;

/**
 * A liveness check: camera frames go in through addFrame, a worker thread hands them to the native session,
 * and the listener hears the outcome on the main thread.
 */
public class LivenessDetector {

    public static final int ACTION_BLINK = 1;
    public static final int ACTION_OPEN_MOUTH = 2;
    public static final int ACTION_SHAKE_HEAD = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LivenessStatusListenerIf listener;
    private final FrameBuffer frameBuffer = new FrameBuffer(2);
    private final int[] actions;
    private SessionManager sessionManager;
    private LivenessDetectorWorker worker;

    /**
     * @param actions the actions the person is asked for, in order (ACTION_*)
     */
    public LivenessDetector(LivenessStatusListenerIf listener, int[] actions) {
        this.listener = listener;
        this.actions = actions;
    }

    /** Starts a new session; frames added from now on are checked. */
    public synchronized void start(String sessionKey) {
        stop();
        sessionManager = null;
        worker = new LivenessDetectorWorker(this, sessionKey);
        worker.setDaemon(true);
        worker.start();
    }

    public void addFrame(FrameData frame) {
        frameBuffer.put(frame);
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        frameBuffer.clear();
    }

    public Handler getHandler() {
        return handler;
    }

    public LivenessStatusListenerIf getLivenessResultListener() {
        return listener;
    }

    public FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    public synchronized SessionManager getSessionManagerSync() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(actions);
        }
        return sessionManager;
    }
}
