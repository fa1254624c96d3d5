/*
 * Takes one photo of an ID card: the back camera's preview fills the screen, and the capture
 * button returns the picture to the caller.
 */
package valrevia.com.authsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valrevia.com.authsdk.R;
import valrevia.com.authsdk.camera.CameraDevice;
import valrevia.com.authsdk.utils.CommonUtil;

/**
 * ID-card capture on the back camera. Extra "card_type": 272 front, 273 back. A capture ends the screen with
 * result code 200 and the JPEG in the extra "imageContent".
 */
public class SampleIdcardCaptorActivity extends Activity {

    public static final int CARD_TYPE_FRONT = 272;
    public static final int CARD_TYPE_BACK = 273;
    public static final int RESULT_CAPTURED = 200;

    private CameraDevice mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_idcard_captor);
        // A missing extra counts as the front, and any value other than 273 shows the front hint.
        int cardType = getIntent().getIntExtra("card_type", CARD_TYPE_FRONT);
        ((TextView) findViewById(R.id.tv_idcard_hint)).setText(cardType == CARD_TYPE_BACK
                ? R.string.authsdk_idcard_back : R.string.authsdk_idcard_front);
        mCamera = CameraDevice.open(this, false);
        // Without a camera the screen shows a toast and finishes with no result set, so the caller
        // gets the default cancelled result.
        if (mCamera == null) {
            CommonUtil.showToast(this, getString(R.string.authsdk_camera_unavailable));
            finish();
            return;
        }
        mCamera.setPreviewDisplay((ImageView) findViewById(R.id.iv_idcard_preview));
        // No frame callback is given: this screen only shows the preview and takes a still when
        // asked.
        mCamera.startPreview(null);
        findViewById(R.id.btn_idcard_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("imageContent", mCamera.takePicture());
                // The code is RESULT_CAPTURED, not Activity.RESULT_OK, so callers must test for
                // 200.
                setResult(RESULT_CAPTURED, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mCamera is null when opening failed, hence the check.
        if (mCamera != null) {
            mCamera.release();
        }
        super.onDestroy();
    }
}
