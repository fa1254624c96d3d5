/*
 * Runs one liveness check. onCreate opens the camera, sets the shared frame size and builds the
 * detector, then calls onInitializeSucc. A subclass then calls startVerification, which starts the
 * detector and feeds it every preview frame. The detector's callbacks update the prompt, and
 * success or failure stops both camera and detector.
 */
package valrevia.com.authsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import valrevia.com.authsdk.R;
import valrevia.com.authsdk.camera.CameraDevice;

/**
 * The liveness screen: the front camera's preview and the prompt for the action asked for. It opens the camera
 * and reports onInitializeSucc (or onInitializeFail, then closes); startVerification feeds the frames to the
 * detector, whose outcome arrives as onLivenessSuccess or onLivenessFail. Subclasses add what to do with it.
 */
public class LivenessDetectionMainActivity extends Activity implements LivenessStatusListenerIf {

    /**
     * Actions handed to the detector, in this order: blink, open mouth, shake head.
     */
    private static final int[] ACTIONS = {LivenessDetector.ACTION_BLINK, LivenessDetector.ACTION_OPEN_MOUTH,
            LivenessDetector.ACTION_SHAKE_HEAD};

    private CameraDevice mCamera;
    private LivenessDetector mDetector;
    private TextView mPrompt;
    private int mFrameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness_detection_main);
        mPrompt = findViewById(R.id.tv_liveness_prompt);
        mCamera = CameraDevice.open(this, true);
        // Returning here leaves mDetector null, so startVerification must not follow a failed
        // start; onDestroy still runs stopDetection, which checks for null.
        if (mCamera == null) {
            onInitializeFail(new IllegalStateException("the front camera cannot be opened"));
            return;
        }
        mCamera.setPreviewDisplay((ImageView) findViewById(R.id.iv_liveness_preview));
        // sImageConfigForVerify is static and shared by all FrameData, so it is set from this
        // camera's size before any frame is built.
        FrameData.sImageConfigForVerify = new FrameData.ImageConfig(mCamera.getWidth(), mCamera.getHeight());
        mDetector = new LivenessDetector(this, ACTIONS);
        onInitializeSucc();
    }

    public void onInitializeSucc() {
        mPrompt.setText(R.string.authsdk_liveness_face_in_view);
    }

    public void onInitializeFail(Throwable e) {
        finish();
    }

    public void startVerification() {
        // Precondition: onInitializeSucc has run, since mDetector and mCamera are used here
        // without checks.
        mDetector.start("");
        mCamera.startPreview(new CameraDevice.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] nv21, long capturedTime) {
                // mFrameId++ gives the current id to the frame and then advances it, so ids run 0,
                // 1, 2 and onward.
                mDetector.addFrame(new FrameData(nv21, mFrameId++, capturedTime));
            }
        });
    }

    @Override
    public void onFrameDetected(int actionType, int value, int frameStatus, int calcCost) {
        // Only status 0 resets the prompt; other statuses leave the current action prompt on
        // screen.
        if (frameStatus == 0) {
            mPrompt.setText(R.string.authsdk_liveness_face_in_view);
        }
    }

    @Override
    public void onActionChanged(int lastType, int lastValue, int curType, int curIndex) {
        // Any action type other than blink or open mouth falls through to the shake-head prompt.
        if (curType == LivenessDetector.ACTION_BLINK) {
            mPrompt.setText(R.string.authsdk_liveness_blink);
        } else if (curType == LivenessDetector.ACTION_OPEN_MOUTH) {
            mPrompt.setText(R.string.authsdk_liveness_open_mouth);
        } else {
            mPrompt.setText(R.string.authsdk_liveness_shake_head);
        }
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
        // Camera and detector are stopped before the prompt changes, so no more frames reach the
        // detector after an outcome.
        stopDetection();
        mPrompt.setText(R.string.authsdk_liveness_passed);
    }

    @Override
    public void onLivenessFail(int errorCode, LivenessDetectionFrames livenessDetectionFrames) {
        stopDetection();
        mPrompt.setText(R.string.live_test_failed_please_click_return_to_testing);
    }

    @Override
    protected void onDestroy() {
        stopDetection();
        super.onDestroy();
    }

    private void stopDetection() {
        if (mCamera != null) {
            mCamera.release();
        }
        if (mDetector != null) {
            mDetector.stop();
        }
    }
}
