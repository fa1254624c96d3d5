/*
 * Loading dialog that shows a message and a looping frame animation. The constructor only stores
 * the layout and message. onCreate, run on the first show, inflates the layout, applies the
 * message and builds the animation; show and dismiss then start and stop it. The layout passed in
 * must contain tips_loading_msg and img_progressBar views, since onCreate calls methods on both.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 * description ：显示进度的Loading Dialog
 */
public class LoadingDialog extends Dialog {

    private AnimationDrawable mAnimation;
    private ImageView img_progressDialog;
    private TextView tips_loading_msg;
    private int layoutId;                   //需要设置的layout
    /**
     * Kept so a message set before the first show is applied when onCreate builds the views.
     */
    private String msg;

    public LoadingDialog(Context context, int id, String msg) {
        super(context, R.style.NoBackGroundAlertDialog);
        this.layoutId = id;
        this.msg = msg;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fullscreen flag on the dialog window, so the status bar is hidden while the dialog
        // shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window type for a panel shown on top of an application window.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        setContentView(layoutId);
        tips_loading_msg = findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(msg);
        img_progressDialog = findViewById(R.id.img_progressBar);

        mAnimation = new AnimationDrawable();                                                 //帧动画
        // Each of the 30 frames lasts 50 ms, so one cycle takes 30 × 50 = 1500 ms.
        int time = 50;
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_01), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_02), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_03), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_04), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_05), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_06), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_07), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_08), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_09), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_10), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_11), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_12), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_13), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_14), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_15), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_16), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_17), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_18), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_19), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_20), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_21), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_22), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_23), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_24), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_25), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_26), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_27), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_28), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_29), time);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.drawable.loading_30), time);
        // Not one-shot: the frames loop until dismiss stops them.
        mAnimation.setOneShot(false);
        // Set as the view's background rather than its image, so the frames are stretched to the
        // view's bounds.
        img_progressDialog.setBackground(mAnimation);
    }

    public void setMessage(String msg) {
        // Stored as well as shown, because before the first show the text view does not exist yet.
        this.msg = msg;
        if (tips_loading_msg != null) {
            tips_loading_msg.setText(msg);
        }
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show it triggers onCreate, which creates
        // mAnimation. Checked any earlier, the first show would find it null and not animate.
        super.show();
        if (mAnimation != null && !mAnimation.isRunning()) {
            mAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Stopped on dismiss so that the next show finds it not running and starts it again.
        super.dismiss();
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
    }
}
