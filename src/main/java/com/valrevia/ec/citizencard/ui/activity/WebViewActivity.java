/*
 * Shows a web page in a WebView under a titled header, loading either a URL or a raw HTML string
 * from the intent. The WebViewClient keeps http(s) navigation inside the view and hands other
 * schemes to outside apps. It treats load errors on two fixed addresses as signals to close or
 * return to the wallet. The WebChromeClient fills in the page title when none was passed and ties
 * page geolocation requests to runtime location permissions. The header's back button and the
 * system Back key both walk page history before leaving.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.activity.wallet.MyWalletActivity;
import com.valrevia.ec.citizencard.ui.view.HeadView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.nio.charset.Charset;

import rx.functions.Action1;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    private HeadView mHeadView;

    private String url;
    private String urlData;
    private String mTitle;

    String test = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body><form id = \"pay_form\" action=\"http://www.pay.example:28310/epay-web/pay.do\" method=\"post\"><input type=\"hidden\" name=\"interfaceCode\" id=\"interfaceCode\" value=\"pay\"/><input type=\"hidden\" name=\"custId\" id=\"custId\" value=\"YOUR_CUST_ID\"/><input type=\"hidden\" name=\"returnUrl\" id=\"returnUrl\" value=\"http://www.baidu.com\"/><input type=\"hidden\" name=\"body\" id=\"body\" value=\"充值\"/><input type=\"hidden\" name=\"tradeType\" id=\"tradeType\" value=\"11\"/><input type=\"hidden\" name=\"subject\" id=\"subject\" value=\"充值\"/><input type=\"hidden\" name=\"signType\" id=\"signType\" value=\"RSA\"/><input type=\"hidden\" name=\"locale\" id=\"locale\" value=\"CN\"/><input type=\"hidden\" name=\"acctType\" id=\"acctType\" value=\"0011\"/><input type=\"hidden\" name=\"charset\" id=\"charset\" value=\"UTF-8\"/><input type=\"hidden\" name=\"refererUrl\" id=\"refererUrl\" value=\"http://www.baidu.com\"/><input type=\"hidden\" name=\"version\" id=\"version\" value=\"2.0\"/><input type=\"hidden\" name=\"termType\" id=\"termType\" value=\"wap\"/><input type=\"hidden\" name=\"mercOrderNo\" id=\"mercOrderNo\" value=\"100034\"/><input type=\"hidden\" name=\"feeType\" id=\"feeType\" value=\"156\"/><input type=\"hidden\" name=\"mercNo\" id=\"mercNo\" value=\"YOUR_MERCHANT_NO\"/><input type=\"hidden\" name=\"notifyUrl\" id=\"notifyUrl\" value=\"http://www.baidu.com\"/><input type=\"hidden\" name=\"signature\" id=\"signature\" value=\"YOUR_SIGNATURE\"/><input type=\"hidden\" name=\"tradeAmt\" id=\"tradeAmt\" value=\"1\"/></form></body><script type=\"text/javascript\">document.all.pay_form.submit();</script></html>";


    @Override
    public int getContentViewId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void init() {
        super.init();
        mHeadView = findViewById(R.id.headView);
        mWebView = findViewById(R.id.my_webView);
        mHeadView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same history-first rule as onBackPressed, applied to the header's left button.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        url = getIntent().getStringExtra("url");
        urlData = getIntent().getStringExtra("urlData");
        mTitle = getIntent().getStringExtra("title");
        mHeadView.setTitle(mTitle);

        //WebViewClient帮助WebView去处理一些页面控制和请求通知
        mWebView.setWebViewClient(new WebViewClient() {
            //页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //错误页面处理
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                // A load failure on either fixed address is handled as an outcome, not an error:
                // the bind address closes this screen and the recharge address goes to the wallet.
                if (failingUrl.equals("http://xingmingtong.bind.ok/")){
                    finish();
                } else if(failingUrl.equals("http://xingmingtong.recharge.ok/")){
                    //启动MyWalletActivity清除在其之上的所有Activity
                    Intent intent = new Intent(WebViewActivity.this,MyWalletActivity.class);
                    // If a MyWalletActivity is already in the task, CLEAR_TOP closes every
                    // activity above it, this screen included; otherwise a new wallet screen is
                    // started on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果url是普通连接, 使用webview加载.如果是拨打电话, 发送短息, 邮件等, 则交给其他应用处理
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Schemes such as tel: or mailto: go out as an ACTION_VIEW intent; if no app
                    // can handle it, the exception is swallowed and the page stays where it is.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    Log.e("WebViewActivity", "开始加载页面" + url);
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates by itself;
                // http(s) links load only through the explicit loadUrl above.
                return true;
            }

        });
        //WebChromeClient处理页面的Title,进度,和alert
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsHidePrompt() {
                Log.e("TAG", "onGeolocationPermissionsHidePrompt");
                super.onGeolocationPermissionsHidePrompt();
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when no title came in the intent.
                if (TextUtils.isEmpty(mTitle)) {
                    mHeadView.setTitle(title);
                }

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions
                    .Callback callback) {
                // Location permissions are requested only when a page asks. When they are granted,
                // the origin is allowed and remembered; when denied, only a toast is shown and the
                // callback is not invoked.
                RxPermissions.getInstance(WebViewActivity.this).request(Manifest.permission
                                .ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            callback.invoke(origin, true, true);
                        } else {
                            toast("请打开应用获取位置权限");
                        }
                    }
                });
                // Runs at once, without waiting for the asynchronous permission result above.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
        //WebSettings是WebView的设置
        WebSettings webSettings = mWebView.getSettings();
        //支持页面的viewport设置
        webSettings.setUseWideViewPort(true);

        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript and DOM storage are off by default in WebView, so pages that rely on scripts
        // or localStorage need these settings.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // url wins when both extras are present; urlData is used only when url is empty, and with
        // neither the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (!TextUtils.isEmpty(urlData)) {
            // Base64 encoding with the "base64" argument keeps characters such as # and % and
            // non-ASCII text intact, which loadData would otherwise treat as URL-encoded; NO_WRAP
            // avoids line breaks in the data.
            mWebView.loadData(Base64.encodeToString(urlData.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
                    "text/html; charset=utf-8", "base64");
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, including files on disk (true), then destroys the view.
        mWebView.clearCache(true);
        mWebView.destroy();
    }
}
