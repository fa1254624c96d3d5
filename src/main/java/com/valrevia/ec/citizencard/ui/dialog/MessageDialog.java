/*
 * Single-button message dialog built on MyBaseDialog. The base constructor sets the layout and
 * calls the overridden initView, which finds the message and confirm views and makes confirm
 * dismiss the dialog. With the context-only constructor, no layout is set and initView does not
 * run, so the setters find null views and do nothing.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 * Description 提示信息Dialog
 */
public class MessageDialog extends MyBaseDialog {

    /**
     * These fields are assigned while the base constructor runs. They have no initializers, so
     * Java does not reset them after that constructor returns.
     */
    private TextView tv_message;
    private TextView btn_confirm;

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, int layoutId) {
        super(context, layoutId, R.style.notitle);
    }

    public MessageDialog(Context context, int layoutId, int styleId) {
        super(context, layoutId, styleId);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_message = findViewById(R.id.tv_message);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        if (tv_message != null) {
            tv_message.setText(message);
        }
    }

    public void setButtonText(String text) {
        if (btn_confirm != null) {
            btn_confirm.setText(text);
        }
    }

    public void setButtonOnClickListener(View.OnClickListener lis) {
        if (btn_confirm != null) {
            // Replaces the default dismiss listener, so the new listener must dismiss the dialog
            // itself if it should close.
            btn_confirm.setOnClickListener(lis);
        }
    }
}
