/*
 * Confirm dialog with two views, tv_logout and tv_cancel, found right after the layout is set in
 * either constructor. setListener wires both at once. Neither view has a default action, so each
 * listener must dismiss the dialog itself if it should close.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 * 退出登录确认Dialog
 */
public class MySingleChooseDialog extends Dialog{

    private TextView sure;
    private View cancel;
    public MySingleChooseDialog(Context context,int layoutId) {

        super(context);
        setContentView(layoutId);
        initView();
    }
    public MySingleChooseDialog(Context context, int layoutId,int style) {

        super(context, style);
        setContentView(layoutId);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void initView() {
        sure = findViewById(R.id.tv_logout);
        cancel = findViewById(R.id.tv_cancel);

    }
    /**
     * The layout must contain both views, since no null check is made here.
     */
    public void setListener(View.OnClickListener yesLis, View.OnClickListener cancelLis){
        sure.setOnClickListener(yesLis);
        cancel.setOnClickListener(cancelLis);
    }
}
