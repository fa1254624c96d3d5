/*
 * WebView set up for payment pages: construction enables JavaScript, UTF-8 text and cache-first
 * loading. It then exposes WapPayJavaScriptInterface as webkit, so page script can start WeChat or
 * Alipay payment and report results to the WapPayListener set here.
 */
package wap.paysdk.wappaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WapPayWebView extends WebView {

    protected WapPayListener wapPayListener;
    private Activity mActivity;
    private WapPayJavaScriptInterface payJavaScriptInterface;

    public WapPayWebView(Context context) {
        this(context, null);
    }

    public WapPayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires an Activity context; any other Context throws ClassCastException
        // during construction.
        mActivity = (Activity) context;
        handleWapPay();
    }

    public void setWapPayListener(WapPayListener wapPayListener) {
        this.wapPayListener = wapPayListener;
    }

    private void handleWapPay() {
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        // Serves cached pages even when stale, going to the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        payJavaScriptInterface = new WapPayJavaScriptInterface(this);
        addJavascriptInterface(payJavaScriptInterface, WapPayJavaScriptInterface.JS_PREFIX);
    }

    public void onPayResult(int requestCode, int resultCode, Intent data) {
        String result = data == null || data.getExtras() == null ? null : data.getExtras().getString("resultCode");
        Message msg = new Message();
    }

    public void checkUrl() {
        String currentURL = getUrl();
        // Navigates back from any page except an Alipay startapp deep link.
        if (!currentURL.contains("alipays://platformapi/startapp?")) goBack();
    }

}
