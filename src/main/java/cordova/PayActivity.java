/*
 * The stored callback is used once: the first pay result is reported as success with the result
 * text, the field is cleared, and the activity finishes. Results from screens this activity starts
 * are passed into the web view.
 */
package cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrevia.ec.citizencard.R;

import org.apache.cordova.CallbackContext;

import wap.paysdk.wappaysdk.WapPayListener;
import wap.paysdk.wappaysdk.WapPayWebView;

/**
 * Opens the pay page named by extra "payParams" (from BleManager's "starrypay") in a WapPayWebView and
 * hands the page's pay result to the callback that BleManager stored.
 */
public class PayActivity extends AppCompatActivity implements WapPayListener {

    /**
     * Static because the caller stores it before this activity exists; null means no caller is
     * waiting.
     */
    private static CallbackContext sCallbackContext;

    private WapPayWebView mWebView;

    public static void setCallbackContext(CallbackContext callbackContext) {
        sCallbackContext = callbackContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova_pay);
        mWebView = findViewById(R.id.wap_pay_webview);
        mWebView.setWapPayListener(this);
        mWebView.loadUrl(getIntent().getStringExtra("payParams"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no extras are not passed to the web view.
        if (data != null && data.getExtras() != null) {
            mWebView.onPayResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWapPayResult(String payResult) {
        if (sCallbackContext != null) {
            sCallbackContext.success(payResult);
            // Cleared so a second result can't call success again on the same callback.
            sCallbackContext = null;
        }
        // The activity finishes even when no callback was stored.
        finish();
    }
}
