/*
 * Shows an error text in a modal dialog, choosing a network-specific message when one applies and
 * the caller's default otherwise.
 */
package com.valrevia.ec.citizencard.util;

import android.app.Activity;
import android.text.TextUtils;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;

public class ErrorToastUtil {

    /**
     * The timeout and no-network codes share one message chosen by the app's network flag: a
     * timeout text when a network is present, a not-connected text when none is. Every other code
     * gives an empty string.
     */
    public static String getMsgByErrorcode(int code) {
        String msg = "";
        switch (code) {
            case HttpCenter.CODE_TIMEOUT:
            case HttpCenter.CODE_NO_NETWORK:
                msg = MyApplication.isHaveNet ? "请求超时" : "网络未连接";
                break;
        }
        return msg;
    }

    public static void toast(Activity context, int code, String defaultErrorMsg) {
        // A null activity fails the instanceof test, so null and finishing activities both return
        // before a dialog is built.
        if (!(context instanceof Activity) || context.isFinishing() ){
            return ;
        }
        String errorMsg = getMsgByErrorcode(code);
        if (TextUtils.isEmpty(errorMsg)){
            errorMsg = defaultErrorMsg;
        }
            MessageDialog messageDialog = new MessageDialog(context, R.layout.msgdialog);
            // A touch outside the dialog does not dismiss it.
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setMessage(errorMsg);
            messageDialog.setNoTitle();
            messageDialog.show();
    }
}
