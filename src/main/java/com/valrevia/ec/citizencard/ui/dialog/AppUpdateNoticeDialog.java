/*
 * Alert dialog telling the user a new version exists, with update and cancel buttons and a text
 * area for the update details. Its views are looked up only in onCreate, which runs on the first
 * show. The setters therefore act only when called after show(); before that, each finds a null
 * view and does nothing.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 * Description 检测到新版本显示的dialog
 */
public class AppUpdateNoticeDialog extends AlertDialog {

    private Button btn_update;
    private Button btn_cancel;
    private TextView tv_content;

    public AppUpdateNoticeDialog(Context context) {
        super(context, R.style.NoBackGroundAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_notice);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_update = findViewById(R.id.btn_update);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_content = findViewById(R.id.tv_update_info);
    }

    public void setUpdateClickListener(View.OnClickListener onClickListener){
        if (btn_update != null){
            btn_update.setOnClickListener(onClickListener);
        }
    }

    public void setForceUpdate(){
        if (btn_cancel != null){
            // Hiding cancel leaves update as the only button. Cancel is the one button this dialog
            // wires itself, to dismiss.
            btn_cancel.setVisibility(View.GONE);
        }
    }

    public void setContent(String content){
        if (tv_content != null){
            tv_content.setText(content);
        }
    }

}
