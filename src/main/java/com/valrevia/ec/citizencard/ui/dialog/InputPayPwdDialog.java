/*
 * Activity shown as a bottom dialog for entering a six-digit payment password on the PEEditText
 * secure keyboard. The keyboard reports each change by broadcast. The receiver reads the length
 * and draws that many dots in GridPasswordView2; at six, it finishes with RESULT_OK and the
 * field's value in the "pwd" extra. Closing through the close icon or a tap on the content
 * finishes without a result. onCreate must look up the views before the keyboard and receiver are
 * set up, and onDestroy unregisters the receiver and releases the field.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.csii.powerenter.PEEditText;
import com.csii.powerenter.PEEditTextAttrSet;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.view.GridPasswordView2;

/**
 * 用于输入支付密码的Dialog
 */
public class InputPayPwdDialog extends Activity {

    private PEEditText edt_pay;
    private GridPasswordView2 view_pay_pwd;
    private TextView tv_des;
    private TextView tv_title;
    private TextView tv_forget_pwd;
    private ImageView img_close;

    private MyBroadCasrReceiver myBroadCasrReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inputpaypwd);
        initWindow();
        initView();
        initKeyBoard();
        initReceiver();
    }

    /**
     * 设置Window的位置
     */
    private void initWindow() {
        Window w = getWindow();
        //设置Dialog底部弹出
        w.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        WindowManager.LayoutParams l = w.getAttributes();
        l.width = p.x;      //设置宽度和屏幕宽度相等.
        w.setAttributes(l);
    }

    private void initView() {
        edt_pay = findViewById(R.id.edt_pay);
        img_close = findViewById(R.id.img_close);
        view_pay_pwd = findViewById(R.id.view_pay_pwd);
        tv_des = findViewById(R.id.tv_description);
        tv_title = findViewById(R.id.tv_title);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A tap on the content area that no child view takes closes the screen, as tapping outside
        // a dialog would.
        getWindow().getDecorView().findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputPayPwdDialog.this.finish();
            }
        });

    }

    /**
     * 初始化自定义键盘
     */
    private void initKeyBoard() {
        //创建PEEditText的属性实体，并设置属性
        PEEditTextAttrSet attr1 = new PEEditTextAttrSet();
        attr1.name = "password222";
        attr1.clearWhenOpenKbd = false;
        attr1.softkbdType = 1;
        attr1.softkbdMode = 1;
        attr1.kbdRandom = false;
        attr1.kbdVibrator = false;
        attr1.whenMaxCloseKbd = true;
        // Six matches the length at which the receiver completes entry, and whenMaxCloseKbd closes
        // the keyboard once six characters are typed.
        attr1.minLength = 6;
        attr1.maxLength = 6;
        attr1.encryptType = 7;
        attr1.inScrollView = false;
        attr1.immersiveStyle = true;
        edt_pay.initialize(attr1, this);
        // Opens the keyboard at once, so the user can type without first tapping the field.
        edt_pay.openPEKbd();
    }

    private void initReceiver() {
        myBroadCasrReceiver = new MyBroadCasrReceiver();
        IntentFilter filter = new IntentFilter();
        // The keyboard library's broadcast action; each broadcast carries the current input
        // length.
        filter.addAction("com.csii.powerenter.action.Send_msg");
        registerReceiver(myBroadCasrReceiver, filter);
    }

    private void onInputPwdComplete() {
        Intent intent = new Intent();
        // The fixed key string is set on the field before its value is read, and getValue is given
        // the current time in milliseconds as a string.
        edt_pay.setPublicKey("D6F4E5AFA6AEC3F32D4AF7599C3A0C8E2F40BD6D09C8E298FD76D6C070FEE81F869EC18BD71D7E1A31EF0A7D6865F4A1ADD44376F0242421CA1D707D0054F8201DF8B0F9F58934AE7CE0D1B9A289AB19A537BD6309202E6AF680E4C7AAA44FBC28F41786F75E0E914EBF6629B94C7DE179D01212D2AD022718091131C7E0C659");
        intent.putExtra("pwd", edt_pay.getValue(String.valueOf(System.currentTimeMillis())));
        // Callers that started this activity for a result read the value from the "pwd" extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations on both sides, so the screen vanishes at once like a dismissed dialog.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Pairs with initReceiver, which registers this receiver during onCreate.
        unregisterReceiver(myBroadCasrReceiver);
        edt_pay.onDestroy();
        super.onDestroy();
    }

    private class MyBroadCasrReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0 and clears the dots. Lengths 0 to 5 only redraw; 6
            // redraws and completes entry; negative values and values above 6 are ignored.
            int length = intent.getIntExtra("length", 0);
            if (length >= 0 && length < 6) {
                view_pay_pwd.setPointNum(length);
            } else if (length == 6) {
                view_pay_pwd.setPointNum(length);
                onInputPwdComplete();
            }
        }
    }

}
