/*
 * Shows a dialog with a title, two option rows and a cancel row. Tapping an option reports its
 * position to the registered listener (0 for the first, 1 for the second) and then dismisses the
 * dialog. Cancel only dismisses. The constructor inflates the layout and wires the click handlers,
 * so the setters can be called before the dialog is shown.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

public class MyTwoChooseDialog extends Dialog {
    private TextView tv_title;
    private TextView tv_secondChoose;
    private TextView tv_firstChoose;
    private TextView tv_cancel;
    private OnItemChooseListener listener;

    /**
     * Delegates with the bottom-enter style, then anchors the window to the screen bottom. Callers
     * of the two-argument constructor get neither the style nor the bottom gravity unless they set
     * them themselves.
     */
    public MyTwoChooseDialog(Context context) {
        this(context, R.style.BottomEnterDialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * The views are inflated and bound here rather than in onCreate, which makes the text setters
     * usable right after construction.
     */
    public MyTwoChooseDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_2choose);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_secondChoose = findViewById(R.id.tv_secondChoose);
        tv_firstChoose = findViewById(R.id.tv_firstChoose);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTwoChooseDialog.this.dismiss();
            }
        });
        tv_firstChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, an option tap just dismisses.
                if (listener != null)
                    listener.onItemChoose(0);
                MyTwoChooseDialog.this.dismiss();
            }
        });
        tv_secondChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemChoose(1);
                MyTwoChooseDialog.this.dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setFirstChooseContent(String content) {
        tv_firstChoose.setText(content);
    }

    public void setSecondChooseContent(String content) {
        tv_secondChoose.setText(content);
    }

    public void setOnItemChooseListener(OnItemChooseListener lis) {
        this.listener = lis;
    }

    public interface OnItemChooseListener {
        void onItemChoose(int position);
    }
}
