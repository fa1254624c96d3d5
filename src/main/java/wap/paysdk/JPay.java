/*
 * Starts a payment and reports the outcome through JPayListener. toWxPay checks the order, builds
 * a pay request and sends it. toAliPay runs the blocking Alipay call on a new thread and maps its
 * status on the UI thread. One instance is shared through getIntance.
 */
package wap.paysdk;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import wap.paysdk.bean.OrderInfo;

/**
 * Pays an order through WeChat (the WeChat SDK's pay request) or Alipay (its PayTask, on a worker thread).
 */
public class JPay {
    public static boolean isNeedLogs = false;

    /**
     * Codes passed to onPayError: 1 and 2 come from toWxPay, 3 from toAliPay.
     */
    public static final int WX_NOT_INSTALLED = 1;
    public static final int WX_PAY_PARAMS_ERROR = 2;
    public static final int ALI_PAY_ERROR = 3;

    private static JPay sInstance;

    public interface JPayListener {
        void onPaySuccess();

        void onPayError(int error_code, String message);

        void onPayCancel();
    }

    /**
     * Lazy singleton, synchronized so that two threads cannot each create one.
     */
    public static synchronized JPay getIntance() {
        if (sInstance == null) {
            sInstance = new JPay();
        }
        return sInstance;
    }

    /**
     * Hands the order to the WeChat app, when it is installed.
     */
    public void toWxPay(Activity activity, OrderInfo orderInfo, JPayListener listener) {
        // The order and its appid are required; the other fields are copied as they are, null
        // included.
        if (orderInfo == null || orderInfo.getAppid() == null) {
            listener.onPayError(WX_PAY_PARAMS_ERROR, "支付参数错误");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), orderInfo.getAppid());
        // Checked before registerApp, so nothing is registered when the app is missing.
        if (!api.isWXAppInstalled()) {
            listener.onPayError(WX_NOT_INSTALLED, "未安装微信");
            return;
        }
        api.registerApp(orderInfo.getAppid());
        PayReq req = new PayReq();
        req.appId = orderInfo.getAppid();
        req.partnerId = orderInfo.getPartnerid();
        req.prepayId = orderInfo.getPrepayId();
        req.packageValue = orderInfo.getPackageValue();
        req.nonceStr = orderInfo.getNoncestr();
        req.timeStamp = orderInfo.getTimestamp();
        req.sign = orderInfo.getSign();
        // sendReq gives false when the request is not handed over; on true this method reports
        // nothing, so here only failures before the hand-off reach the listener.
        if (!api.sendReq(req)) {
            listener.onPayError(WX_PAY_PARAMS_ERROR, "支付参数错误");
        }
    }

    /**
     * Pays the signed order string with Alipay; resultStatus 9000 is paid, 6001 cancelled, anything else an error.
     */
    public void toAliPay(final Activity activity, final String orderInfo, final JPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until Alipay returns, hence the worker thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing resultStatus is null, which matches neither code and is
                        // reported as an error with memo as its message.
                        String status = result.get("resultStatus");
                        if ("9000".equals(status)) {
                            listener.onPaySuccess();
                        } else if ("6001".equals(status)) {
                            listener.onPayCancel();
                        } else {
                            listener.onPayError(ALI_PAY_ERROR, result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
