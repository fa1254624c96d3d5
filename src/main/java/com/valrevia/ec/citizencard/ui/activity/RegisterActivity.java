/*
 * Registration screen: the user enters an 11-digit mobile number, requests an SMS code, types the
 * code and a password, accepts the agreement and submits. getPhoneCode disables the code button,
 * asks the server to send a code and, on success, starts a 60-second countdown; a failure
 * re-enables the button. The countdown runs on a Timer whose ticks post back to the UI thread.
 * register validates all input, shows a loading dialog and after 500 ms sends the hashed password
 * with the code. Success stores the login data and shows a dialog whose button closes the screen.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.MD5Util;
import com.captainjacksparrow.util.StringUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.NRegisterRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    @BindView(R.id.tv_get_phoneCode)
    TextView tv_getPhoneCode;
    @BindView(R.id.edt_phone)
    EditText edt_phoneNum;
    @BindView(R.id.edt_phoneCode)
    EditText edt_phoneCode;
    @BindView(R.id.edt_pwd)
    EditText edt_pwd;
    @BindView(R.id.checkBox_deal)
    CheckBox checkBox_deal;
    @BindView(R.id.tv_appProtocol)
    TextView tv_appProtocol;
    @BindView(R.id.btn_register)
    Button btn_regist;

    private MessageDialog registSuccessDialog;
    /**
     * Used only to delay the register request by 500 ms.
     */
    private Handler mHandler = new Handler();
    /**
     * A cancelled Timer cannot schedule again, so startCountDownTime replaces both the timer and
     * the task on each run.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new MyTimerTask();
    /**
     * Countdown value; it is written on the timer thread and read in the posted runnable on the UI
     * thread.
     */
    private int seconds;

    @Override
    public int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        edt_phoneCode.addTextChangedListener(this);
        edt_phoneNum.addTextChangedListener(this);
        edt_pwd.addTextChangedListener(this);
    }

    /**
     * The dialog is built once and reused. Its confirm button dismisses it and finishes the
     * activity, and touches outside it are ignored, so the user must confirm.
     */
    public void showOnRegistSuccessDialog(final String msg) {
        if (registSuccessDialog == null) {
            registSuccessDialog = new MessageDialog(this, R.layout.msgdialog);
        }
        registSuccessDialog.setCanceledOnTouchOutside(false);
        registSuccessDialog.setMessage(msg);
        registSuccessDialog.setButtonText("确认");
        registSuccessDialog.setButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registSuccessDialog.dismiss();
                finish();
            }
        });
        registSuccessDialog.show();
    }

    @Override
    @OnClick({R.id.img_back, R.id.tv_get_phoneCode, R.id.btn_register, R.id.tv_appProtocol})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_get_phoneCode:
                getPhoneCode();
                break;
            case R.id.btn_register:
                hintKeyBoard();
                register();
                break;
            case R.id.tv_appProtocol:
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("url","file:///android_asset/card_protocol.html");
                intent.putExtra("title","用户协议");
                startActivity(intent);
                break;

        }
    }

    private void getPhoneCode() {
        String phoneNum = edt_phoneNum.getText().toString();
        // Accepts only 11 characters starting with 1; anything else, such as a 10-digit number,
        // shows a toast and sends nothing.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
            toast("请输入手机号码");
            return;
        }
        // The button is disabled before the request, so repeat taps cannot send a second code
        // while the first is pending.
        canNotGetPhoneCode();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest();
        request.setMobile(phoneNum);
        request.setType(1);
        HttpCenter.sendVerifyCode(request, new HttpCenter.Listener() {

            @Override
            public void onSuccess() {
                // Both callbacks skip all UI work once the activity is finishing.
                if (!isFinishing()) {
                    startCountDownTime();
                    toast("获取验证码成功");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (!isFinishing()) {
                    canGetPhoneCode();
                    ErrorToastUtil.toast(RegisterActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    private void startCountDownTime() {
        seconds = 60;
        // Stops any countdown still running before restarting it at 60.
        mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Runs every second starting at delay 0: the first tick shows 59, and on the tick where
     * seconds reaches 0 the button is re-enabled and the timer is cancelled.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            seconds--;
            // Timer threads must not touch views, so the text change is posted to the view's
            // thread.
            tv_getPhoneCode.post(new Runnable() {

                @Override
                public void run() {
                    if (seconds > 0) {
                        tv_getPhoneCode.setText(seconds + "秒后重发");
                    } else {
                        seconds = 60;
                        canGetPhoneCode();
                        mTimer.cancel();
                    }
                }
            });
        }

    }

    private void canGetPhoneCode() {
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.app_orange));
        tv_getPhoneCode.setText("获取验证码");
        tv_getPhoneCode.setClickable(true);
    }

    private void canNotGetPhoneCode() {
        tv_getPhoneCode.setClickable(false);
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.gray));
    }


    /**
     * Checks run in order and only the first failure is toasted: phone format, code present,
     * password present, no spaces, password pattern, agreement ticked.
     */
    private boolean checkDataForRegister() {
        if (TextUtils.isEmpty(edt_phoneNum.getText().toString()) || edt_phoneNum.getText().toString().length() != 11 || !edt_phoneNum.getText().toString().startsWith("1")) {
            toast("请输入正确的手机号码");
            return false;
        } else if (TextUtils.isEmpty(edt_phoneCode.getText().toString())) {
            toast("请输入验证码");
            return false;
        } else if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            toast("请输入您的密码");
            return false;
        } else if (edt_pwd.getText().toString().contains(" ")) {
            toast("密码不能包含空格");
            return false;
        } else if (!StringUtil.match("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,20}$", edt_pwd.getText().toString())) {
            toast("密码请输入数字字母特殊符号中的至少两种，且长度不小于6位，不长于20位");
            return false;
        } else if (!checkBox_deal.isChecked()) {
            toast("请阅读并同意手机一卡通协议");
            return false;
        } else {
            return true;
        }
    }

    private void register() {
        if (checkDataForRegister()) {
            showLoadingDialog("正在注册");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registRequest();
                }
            }, 500);
        }
    }

    private void registRequest() {
        String phoneNum = edt_phoneNum.getText().toString();
        String phoneCode = edt_phoneCode.getText().toString();
        // Only the upper-cased MD5 of the password, computed with UTF-8, goes into the request.
        String pwd = MD5Util.MD5(edt_pwd.getText().toString(), "utf-8").toUpperCase();
        NRegisterRequest request = new NRegisterRequest();
        request.setMobile(phoneNum);
        request.setVerify_code(phoneCode);
        request.setAuto_login(1);
        request.setPwd(pwd);
        HttpCenter.register(request, new HttpCenter.ActionListener<RegOrLogResponse>() {

            @Override
            public void onSuccess(RegOrLogResponse result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoadingDialog();
                // The returned login data is stored before the dialog appears, so it is saved even
                // if the user leaves without confirming.
                MyApplication.saveLoginInfo(true, result.getData());
                showOnRegistSuccessDialog("注册成功!");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                dismissLoadingDialog();
                ErrorToastUtil.toast(RegisterActivity.this, errorCode, errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from posting text updates to the destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the user is already logged in when the screen becomes visible, it closes itself.
        if (MyApplication.isLogin){
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This is only a length gate: the button enables at an 11-character phone, a password of 6
        // or more and a code of 6 or more characters, so a 5-digit code keeps it disabled. The
        // full checks run on submit.
        if (edt_phoneNum.getText().toString().length() == 11 && edt_pwd.getText().toString().length() >= 6 && edt_phoneCode.getText().toString().length() >= 6) {
            onSubmitAble();
        } else {
            onSubmitUnable();
        }
    }


    private void onSubmitAble() {

        btn_regist.setEnabled(true);

    }


    private void onSubmitUnable() {

        btn_regist.setEnabled(false);

    }

}
