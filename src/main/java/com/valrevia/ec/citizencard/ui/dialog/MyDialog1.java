/*
 * Two-button dialog with a message, built on MyBaseDialog. initView, called from the base
 * constructor, finds the message and the right (btn_sure) and left (btn_no) buttons, and onCreate
 * sets the width to seven eighths of the screen on the first show. No button has a default
 * listener, so a tap closes the dialog only if the caller's listener dismisses it.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

public class MyDialog1 extends MyBaseDialog {


    private TextView btn_right;
    private TextView btn_left;
    private TextView tv_message;


    public MyDialog1(Context context, int layoutId) {
        super(context, layoutId, R.style.notitle);
    }

    public MyDialog1(Context context, int layoutId, int styleId) {
        super(context, layoutId, styleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWidth();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_message = findViewById(R.id.tv_message);
        btn_right = findViewById(R.id.btn_sure);
        btn_left = findViewById(R.id.btn_no);
    }

    /**
     * The right button's text comes first in the arguments, then the left; a button missing from
     * the layout is skipped.
     */
    public void setBtnText(String rightText, String leftText) {
        if (btn_right != null) {
            btn_right.setText(rightText);
        }
        if (btn_left != null) {
            btn_left.setText(leftText);
        }
    }

    public void setBtnOnClickListener(View.OnClickListener rightClickListener, View.OnClickListener leftClickListener) {
        if (btn_right != null) {
            btn_right.setOnClickListener(rightClickListener);
        }
        if (btn_left != null) {
            btn_left.setOnClickListener(leftClickListener);
        }
    }

    public void setMessage(String content) {
        if (tv_message != null) {
            tv_message.setText(content);
        }
    }

    /**
     * Unlike setBtnOnClickListener, these two methods make no null check, so the layout must
     * contain btn_sure and btn_no.
     */
    public void setPositiveOnClickListener(View.OnClickListener lis){
        btn_right.setOnClickListener(lis);
    }

    public void setNegativeOnClickListener(View.OnClickListener lis){
        btn_left.setOnClickListener(lis);
    }

}
