/*
 * Builds MyDialog1 instances for a given layout. Each method sets the message and the two button
 * labels, then returns the dialog to the caller, who is left to show it.
 */
package com.valrevia.ec.citizencard.ui.dialog.factory;

import android.content.Context;

import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;

public class DialogFactory {

    public static final String DEFAULT_LEFT_TEXT = "取消";

    public static final String DEFAULT_RIGHT_TEXT = "确认";

    public static MyDialog1 createMyDialog(Context context, int layoutId,
                                           String message, String btn_right, String btn_left) {
        MyDialog1 mMyDialog = new MyDialog1(context, layoutId);
        mMyDialog.setMessage(message);
        mMyDialog.setBtnText(btn_right, btn_left);
        return mMyDialog;
    }

    /**
     * Same as the five-argument form, but fills in the class's default right and left labels. Note
     * that setBtnText takes the right label first.
     */
    public static MyDialog1 createMyDialog(Context context, int layoutId, String message) {
        MyDialog1 mMyDialog = new MyDialog1(context, layoutId);
        mMyDialog.setMessage(message);
        mMyDialog.setBtnText(DEFAULT_RIGHT_TEXT, DEFAULT_LEFT_TEXT);
        return mMyDialog;
    }

    public static MessageDialog createMsgDialog(Context context, int style, String message) {
        return null;
    }
}
