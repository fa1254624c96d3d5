/*
 * Each test builds a LivenessDetector that asks for a blink and then a head shake, feeds it small
 * NV21 frames, and compares what the listener heard with the expected sequence. The listener
 * counts judged frames in frames and appends action changes, success and failure codes to heard.
 * show blocks until the frame count rises, so the frames are judged one at a time and in order.
 * The captured times passed with the frames drive the test that runs out of time.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.worker.LivenessDetectorWorker;
import com.valrevia.ec.citizencard.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The liveness worker's outcomes from the session's verdicts on the frames it is given: actions done one after
 * the other pass the check with a package of the chosen frames; a face that leaves the view, or an action not
 * done in time, fails it with the session's status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LivenessDetectorWorkerTest {
    /**
     * Small frames keep each judgement quick; setUp sets the same size as the verify image config.
     */
    private static final int W = 40;
    private static final int H = 30;

    private final List<String> heard = new ArrayList<>();
    private LivenessDetectionFrames passed;
    private int frames;
    private LivenessDetector detector;

    private final LivenessStatusListenerIf listener = new LivenessStatusListenerIf() {
        @Override
        public void onFrameDetected(int actionType, int value, int frameStatus, int calcCost) {
            frames++;
        }

        @Override
        public void onActionChanged(int lastType, int lastValue, int curType, int curIndex) {
            heard.add("action " + curType);
        }

        @Override
        public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
            heard.add("success");
            passed = livenessDetectionFrames;
        }

        @Override
        public void onLivenessFail(int errorCode, LivenessDetectionFrames livenessDetectionFrames) {
            heard.add("fail " + errorCode);
        }
    };

    @Before
    public void setUp() {
        // The image config is static, so it is set again before each test's detector is built.
        FrameData.sImageConfigForVerify = new FrameData.ImageConfig(W, H);
        detector = new LivenessDetector(listener, new int[]{LivenessDetector.ACTION_BLINK, LivenessDetector.ACTION_SHAKE_HEAD});
        detector.start("");
    }

    @After
    public void tearDown() {
        // Stops the detector after every test, so no test's worker leaks into the next one.
        detector.stop();
    }

    /** An NV21 frame: a light square (the face) at column x on a dark background; x < 0 shows nobody. */
    private static byte[] frame(int x) {
        // An NV21 frame holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 40*30 =
        // 1200 plus 600 gives 1800.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 50);
        // A chroma value of 128 is neutral, which leaves the frame grey.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        // Rows 10 to 19 and columns x to x+9 form a 10×10 bright square, so x must be at most 30
        // to stay within a row. For x = 20, row 10 fills indexes 420 to 429. When x is negative
        // the loop never runs.
        for (int r = 10; x >= 0 && r < 20; r++) {
            Arrays.fill(nv21, r * W + x, r * W + x + 10, (byte) 200);
        }
        return nv21;
    }

    /** Hands the worker one frame and waits until the session has judged it. */
    private void show(int x, long capturedTime) {
        int before = frames;
        detector.addFrame(new FrameData(frame(x), before, capturedTime));
        // This waits for onFrameDetected to raise the count past the value read before the frame
        // was added.
        TestServer.waitFor(() -> frames > before);
    }

    @Test
    public void actionsDoneInTurnPassWithThePackageOfTheChosenFrames() throws Exception {
        // The face starts at column 5, moves to 20, holds there and comes back, with the frames
        // 100 ms apart.
        show(5, 0);
        show(20, 100);
        show(20, 200);
        show(5, 300);
        TestServer.waitFor(() -> passed != null);
        // The first frame announces action 1; action 3 must follow, and then success.
        assertEquals(Arrays.asList("action 1", "action 3", "success"), heard);
        // The full verification package is UTF-8 JSON, and its frames list is expected to hold two
        // JPEGs.
        JSONObject pack = new JSONObject(new String(passed.verificationPackageFull, "UTF-8"));
        assertEquals(2, pack.getJSONObject("frames").getJSONArray("jpeg_list").length());
        byte[] best = Base64.decode(pack.getJSONObject("image_info").getJSONArray("jpeg_list").getString(0), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the best frame was encoded as a JPEG.
        assertTrue(best[0] == (byte) 0xff && best[1] == (byte) 0xd8);
    }

    @Test
    public void aFaceThatLeavesTheViewFailsTheCheck() {
        show(5, 0);
        // A negative column draws no face, and the check is expected to fail with code 4.
        show(-1, 100);
        TestServer.waitFor(() -> heard.contains("fail 4"));
        assertEquals(Arrays.asList("action 1", "fail 4"), heard);
    }

    @Test
    public void anActionNotDoneInTimeFailsTheCheck() {
        // The face barely moves (5, 6, 5), so no action is done, and the last frame is captured
        // more than 10 s after the first; the expected failure code is 3.
        show(5, 0);
        show(6, 5000);
        show(5, 10001);
        TestServer.waitFor(() -> heard.contains("fail 3"));
        assertEquals(Arrays.asList("action 1", "fail 3"), heard);
    }

    @Test
    public void aResetWorkerAnnouncesTheActionItAsksForAgain() {
        // The test runs its own worker in place of the one the detector started.
        detector.stop();
        LivenessDetectorWorker worker = new LivenessDetectorWorker(detector, "");
        // As a daemon, the worker can't keep the JVM alive if it is left running.
        worker.setDaemon(true);
        worker.start();
        try {
            show(5, 0);
            // After the reset, the next frame announces action 1 again, so heard holds it twice.
            worker.reset();
            show(5, 100);
            TestServer.waitFor(() -> heard.size() == 2);
            assertEquals(Arrays.asList("action 1", "action 1"), heard);
        } finally {
            // This runs in finally, so the worker is interrupted even when an assertion fails.
            worker.interrupt();
        }
    }
}
