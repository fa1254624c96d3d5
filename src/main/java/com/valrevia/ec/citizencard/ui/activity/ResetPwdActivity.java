/*
 * Drives a password-reset screen. The user first requests an SMS verification code, then submits a
 * new password, which is checked locally, MD5-hashed and sent along with the phone number and the
 * code. The activity is the single TextWatcher for all four input fields, and it enables the
 * submit button only while every field has a plausible length. The code button is disabled before
 * the send request and re-enabled if the request fails. On success, a Timer-driven MyTimerTask
 * relabels the button once a second until it becomes clickable again. The shared seconds, mTimer
 * and mTimerTask fields tie this countdown to onDestroy, which cancels the timer.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.MD5Util;
import com.captainjacksparrow.util.StringUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.ResetPwdRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    @BindView(R.id.edt_phone)
    EditText edt_phoneNum;
    @BindView(R.id.edt_phoneCode)
    EditText edt_phoneCode;
    @BindView(R.id.edt_pwd)
    EditText edt_pwd;
    @BindView(R.id.edt_pwdconfirm)
    EditText edt_confirmPwd;
    @BindView(R.id.tv_get_phoneCode)
    TextView tv_getPhoneCode;
    @BindView(R.id.btn_register)
    Button btn_register;
    /**
     * Seconds left in the resend countdown. It is decremented on the Timer thread and read inside
     * runnables posted to the UI thread.
     */
    private int seconds;
    private Handler mHandler = new Handler();
    /**
     * Replaced on every countdown, because a java.util.Timer that has been cancelled cannot
     * schedule new tasks.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new MyTimerTask();
    @Override
    public int getContentViewId() {
        return R.layout.activity_changepwd;
    }

    @Override
    protected void init() {
        // The same listener is attached to every field, so any edit in any of them re-evaluates
        // the submit button in afterTextChanged.
        edt_phoneNum.addTextChangedListener(this);
        edt_phoneCode.addTextChangedListener(this);
        edt_pwd.addTextChangedListener(this);
        edt_confirmPwd.addTextChangedListener(this);
    }

    @OnClick({R.id.img_back, R.id.tv_get_phoneCode, R.id.btn_register})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_get_phoneCode:
                getPhoneCode();
                break;
            case R.id.btn_register:
                hintKeyBoard();
                resetPwd();
                break;
        }
    }

    private void getPhoneCode() {
        String phoneNum = edt_phoneNum.getText().toString();
        // Only the length of 11 is checked here; the rule that the number must start with "1" is
        // enforced only at submit, in checkDataForResetPwd.
        if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
            toast("请输入手机号码");
            return;
        }
        // Disabling the button before the request stops repeated taps from firing several sends
        // while one is pending; onFailed makes it clickable again.
        canNotGetPhoneCode();
        SendVerifyCodeRequest request = new SendVerifyCodeRequest();
        request.setMobile(phoneNum);
        request.setType(3);
        HttpCenter.sendVerifyCode(request, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                // The callback may arrive after the screen is closing, so views and toasts are
                // touched only while the activity is not finishing.
                if(!isFinishing()){
                    startCountDownTime();
                    toast("获取验证码成功");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if(!isFinishing()){
                    canGetPhoneCode();
                    ErrorToastUtil.toast(ResetPwdActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    private void startCountDownTime() {
        // The task is scheduled with zero delay, so its first run decrements this to 59 at once,
        // and the label first reads 59 seconds.
        seconds = 60;
        // Cancelling the previous timer first stops an earlier countdown from also decrementing
        // seconds.
        mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask,0,1000);
    }

    private void canGetPhoneCode(){
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.appColor));
        tv_getPhoneCode.setText("获取验证码");
        tv_getPhoneCode.setClickable(true);
    }

    /**
     * The label text is left unchanged here; the countdown replaces it once the send succeeds.
     */
    private void canNotGetPhoneCode(){
        tv_getPhoneCode.setClickable(false);
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * 判断重置密码的数据
     */
    private boolean checkDataForResetPwd() {
        // The checks run in order and only the first failure is toasted. For example, an empty
        // code with mismatched passwords reports only the missing code.
        boolean result=false;
        if(TextUtils.isEmpty(edt_phoneNum.getText().toString()) || edt_phoneNum.getText().toString().length()!=11 || !edt_phoneNum.getText().toString().startsWith("1")){
            toast("请输入正确的手机号码");
        }else if (TextUtils.isEmpty(edt_phoneCode.getText().toString())) {
            toast("请输入验证码");
        }else if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
            toast("请输入您的密码");
        }else if (TextUtils.isEmpty(edt_confirmPwd.getText().toString())) {
            toast("请确认密码");
        } else if(!edt_confirmPwd.getText().toString().equals(edt_pwd.getText().toString())){
            toast("输入的两次密码不一致");
        }else if(edt_pwd.getText().toString().contains(" ")){
            toast("密码不能包含空格");
        }else if(!StringUtil.match("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S{6,20}$",edt_pwd.getText().toString())){
            toast("密码请输入数字字母特殊符号中的至少两种，且长度不小于6位，不长于20位");
        } else {
            result=true;
        }
        return result;
    }
    /**
     * 重置密码
     */
    private void resetPwd() {
        if(!checkDataForResetPwd()){
            return;
        }
        showLoadingDialog("正在重置密码");
        // The request is sent 500 ms later on the main-thread handler, and the loading dialog
        // stays visible during that wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPwdRequest();
            }
        },500);
    }

    private void resetPwdRequest() {
        String phoneNum = edt_phoneNum.getText().toString();
        String phoneCode = edt_phoneCode.getText().toString();
        // The request carries the upper-cased MD5 digest of the UTF-8 password, not the typed
        // text.
        String pwd = MD5Util.MD5(edt_pwd.getText().toString(),"utf-8").toUpperCase();
        ResetPwdRequest req = new ResetPwdRequest();
        req.setMobile(phoneNum);
        req.setVerify_code(phoneCode);
        req.setNew_pwd(pwd);
        // A token is sent only when user info exists; otherwise an empty string is passed.
        HttpCenter.resetPwd(req,(MyApplication.mUserInfo != null) ? MyApplication.token : "" ,new
                HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                // The dialog is dismissed before the isFinishing check, so it closes even when the
                // activity is going away.
                dismissLoadingDialog();
                if(!isFinishing()){
                    toast("重置密码成功");
                    // Finishing after opening PwdLoginActivity keeps Back from returning to this
                    // screen.
                    startActivity(new Intent(ResetPwdActivity.this,PwdLoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                if(!isFinishing()){
                    ErrorToastUtil.toast(ResetPwdActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // This only gates the button: phone exactly 11 characters, code exactly 6, and both
        // passwords at least 6. A 5-digit code keeps the button disabled. Full validation still
        // happens on submit.
        if(edt_phoneNum.getText().toString().length()==11 && edt_phoneCode.getText().toString().length()==6 && edt_pwd.getText().toString().length()>=6 && edt_confirmPwd.getText().toString().length()>=6){
            onSubmitAble();
        }else {
            onSubmitUnable();
        }
    }
    private void onSubmitAble(){
        btn_register.setEnabled(true);
    }
    private void onSubmitUnable(){
        btn_register.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further countdown ticks once the activity is destroyed.
        mTimer.cancel();
    }

    /**
     * run executes on the Timer's background thread. It decrements there and then posts the label
     * update to the view's thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            --seconds;
            tv_getPhoneCode.post(new Runnable() {
                @Override
                public void run() {
                    // Starting from 60, ticks 1 to 59 show 59 down to 1. On the 60th tick seconds
                    // reaches 0, and the counter is reset, the button restored and the timer
                    // cancelled.
                    if(seconds > 0){
                        tv_getPhoneCode.setText(seconds + "秒后重发");
                    }else {
                        seconds = 60;
                        canGetPhoneCode();
                        mTimer.cancel();
                    }
                }
            });
        }
    }
}
