package valrevia.com.authsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import valrevia.com.authsdk.R;
import valrevia.com.authsdk.utils.CommonUtil;

/**
 * This is a sample implementation to use the SDK UI for the result callback
 */
public class SampleLivenessActivity extends LivenessDetectionMainActivity {
    public static final String TAG = SampleLivenessActivity.class.getSimpleName();

    private byte[] mPackageByteArray;
    /**
     * This function is only called once while the activity is being created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * This callback is called when the SDK is initialized successfully
     */
    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        // start verification flow
        super.startVerification();
    }

    /**
     * This callback is called when the SDK fails to be initialized
     *
     * @param e details about the error
     */
    @Override
    public void onInitializeFail(Throwable e) {
        super.onInitializeFail(e);
        Log.e(TAG, getString(R.string.unable_to_init_the_live_test), e);
        Toast.makeText(this, R.string.unable_to_init_the_live_test, Toast.LENGTH_LONG).show();
    }

    /**
     * This callback is called when the verification flow finishes successfully
     */
    @Override
    public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {

        super.onLivenessSuccess(livenessDetectionFrames);

        // this is the package that can be sent to backend server
        mPackageByteArray = livenessDetectionFrames.verificationPackageFull;
        // NO_WRAP keeps the Base64 on a single line with no inserted line breaks, so it can travel
        // as one string value.
        String query_image_package = Base64.encodeToString(mPackageByteArray, Base64.NO_WRAP);
        Log.e("request","query length="+query_image_package.length());

        // The caller reads the package with
        // getBundleExtra("result").getString("query_image_package").
        Intent intent = new Intent();//创建Intent对象
        Bundle bundle = new Bundle();
        bundle.putString("query_image_package", query_image_package);
        intent.putExtra("result", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * This callback is called when the verification flow does not finish successfully.
     *
     * @param errorCode                  identifies the type of the error
     * @param livenessDetectionFrames        the photos the SDK has taken for you
     */
    @Override
    public void onLivenessFail(int errorCode, LivenessDetectionFrames livenessDetectionFrames) {
        super.onLivenessFail(errorCode, livenessDetectionFrames);
        Handler handler = new Handler();
        // Waits 2000 ms before showing the toast and closing, leaving time for whatever
        // super.onLivenessFail displays. No result intent is set on this path.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(SampleLivenessActivity.this,
                        getString(R.string.live_test_failed_please_click_return_to_testing));

                finish();
            }
        }, 2000);

    }

    private void handleLivenessFinish(Intent i) {
        startActivity(i);
        finish();
    }
}
