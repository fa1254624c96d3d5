/*
 * Bridges the SDK to a liveness-capture screen. onCreate launches SampleLivenessActivity for a
 * result with request code 20. onActivityResult closes this activity and reports through the
 * listener taken from the AuthSDK singleton. On an OK result with data, the string under
 * query_image_package in the returned result bundle goes to onSuccess; every other outcome goes to
 * onFailed.
 */
package valrevia.com.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import valrevia.com.authsdk.ui.SampleLivenessActivity;
import valrevia.com.authsdk.utils.AuthSDK;

/**
 *<p>
 *活体检测
 *</p>
 */

public class LiveDetectActivity extends Activity{

    /**
     * Read once, when the activity object is constructed, so a listener registered on AuthSDK
     * after that is not seen here.
     */
    private AuthSDK.LiveDetectListener listener = AuthSDK.getInstance().getLis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLiveDect();
    }

    private void startLiveDect(){
        Intent intent = new Intent();
        intent.setClass(this, SampleLivenessActivity.class);
        final Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Code 20 must match the check in onActivityResult.
        startActivityForResult(intent,20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20 reaches the listener; a non-OK result or a missing result intent reports
        // LIVEDETECTION_FAIL.
        if(requestCode == 20 && listener!= null ){
           if(resultCode == RESULT_OK && data != null){
              String result = data.getBundleExtra("result").getString("query_image_package");
              listener.onSuccess(result);
           }else{
            listener.onFailed(AuthSDK.LIVEDETECTION_FAIL,"活体检测失败");
           }
        }
    }
}
