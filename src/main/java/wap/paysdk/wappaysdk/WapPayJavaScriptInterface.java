/*
 * Connects a payment web page to native WeChat and Alipay payment. Page script calls
 * unifiedAppPayTrade on the object WapPayWebView registers. It stores the order and token strings
 * and launches the payment through JPay. The listener then turns the outcome into a javascript:
 * URL that calls the page's payResult on the UI thread. Because orderId and tokenId are fields
 * written by each unifiedAppPayTrade call, every reported result echoes the values of the most
 * recent call.
 */
package wap.paysdk.wappaysdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import wap.paysdk.JPay;
import wap.paysdk.bean.OrderInfo;

public class WapPayJavaScriptInterface {

    public static final String PLATFORM = "android";
    /**
     * Name under which WapPayWebView registers this object, so page script reaches these methods
     * as webkit.methodName.
     */
    public static final String JS_PREFIX = "webkit";

    /**
     * js回调手机方法：在html定义方法名为'payResult'的js函数。
     */
    public static final String JS_RESULT_FUNCTION_NAME = "payResult";

    /**
     * Owning view: supplies the Activity context for payment, plus the thread and loadUrl used to
     * return results.
     */
    private WapPayWebView webView;

    //用以保存手机端支付过程数据
    private String tokenId;
    private String orderId;
    private String appId;

    public WapPayJavaScriptInterface(WapPayWebView webView) {
        this.webView = webView;
    }

    /**
     * 获取支付参数并调用支付
     */
    @JavascriptInterface
    public void unifiedAppPayTrade(String merchantId, String order_info, final String tokenId, String tradeType) {

        this.tokenId = tokenId;
        // orderId keeps the whole order_info string unparsed; it is echoed back as the first
        // payResult argument.
        this.orderId = order_info;
        this.appId = merchantId;
        // 支付结果（微信或支付宝）交给Html页面的payResult
        JPay.JPayListener listener = new JPay.JPayListener() {
            @Override
            public void onPaySuccess() {
                loadPayResult("0", "支付成功");
            }

            @Override
            public void onPayError(int error_code, String message) {
                loadPayResult(String.valueOf(error_code), message);
            }

            @Override
            public void onPayCancel() {
                loadPayResult("-2", "支付取消");
            }
        };
        // Payment needs an Activity; with any other context nothing launches, the listener never
        // fires and the page gets no payResult.
        Context context = webView.getContext();
        if (context instanceof Activity) {
            // Only the exact type pay.weixin.wappay goes to WeChat, with order_info parsed as JSON
            // into OrderInfo; every other value goes to Alipay with the raw string.
            if (tradeType.equals("pay.weixin.wappay")) {
                Gson gson = new Gson();
                OrderInfo orderInfo = gson.fromJson(order_info, OrderInfo.class);
                JPay.getIntance().toWxPay((Activity) context, orderInfo, listener);
            } else {
                JPay.getIntance().toAliPay((Activity) context, order_info, listener);
            }
        }
    }

    /**
     * notifyResult 支付完成之后的回调
     */
    @JavascriptInterface
    public void notifyResult(String payResult) {

        // The listener is optional; without one the page's result is dropped.
        if (webView.wapPayListener != null) {
            webView.wapPayListener.onWapPayResult(payResult);
        }
    }

    /**
     * url是否含有参数
     */
    public static boolean urlHadParameter(String url) {
        if (url.contains("?")) {
            return true;
        }
        return false;
    }

    /**
     * 把支付结果交给Html页面的payResult（在WebView的UI线程上）
     */
    private void loadPayResult(final String resultCode, final String errMsg) {
        // WebView methods must run on the UI thread, so loadUrl is queued there whatever thread
        // the payment callback runs on.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(payResultUrl(resultCode, errMsg));
            }
        });
    }

    /**
     * 调用Html页面支付回调方法
     */
    protected String payResultUrl(String resultCode, String errMsg) {
        // resultCode goes in unquoted, so JS gets a number; e.g. orderId a'b, tokenId t1, cancel
        // gives javascript:payResult('a\'b','t1',-2,'支付取消').
        return "javascript:payResult('" + escapeJs(orderId) + "','" + escapeJs(tokenId) + "'," + resultCode + ",'" + escapeJs(errMsg) + "')";
    }

    // 转义单引号字符串中的特殊字符，避免破坏js语句
    private static String escapeJs(String value) {
        // null becomes the text null inside quotes, so JS receives the string 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first; otherwise the backslashes added for quotes and newlines
        // would be doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
