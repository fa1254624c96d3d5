/*
 * Signs a user in with a phone number and an SMS verification code. Editing either field re-checks
 * whether the login button is enabled. Tapping the code link validates the number, greys the link
 * and requests a code; on success a one-second timer counts down on the link until it can be
 * tapped again. Tapping login checks all input and the agreement box, shows a loading dialog and,
 * half a second later, sends a login of type 1; on success the returned data is saved as the login
 * state and the screen closes.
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

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Timer;
import java.util.TimerTask;

/*手机验证码登录页面*/
public class PhoneCodeLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.edt_phone)
    EditText edt_phoneNum;
    @BindView(R.id.edt_phoneCode)
    EditText edt_phoneCode;
    @BindView(R.id.tv_get_phoneCode)
    TextView tv_getPhoneCode;
    @BindView(R.id.checkBox_deal)
    CheckBox checkBox_deal;

    @BindView(R.id.tv_pwdLogin)TextView tv_pwdLogin;
    /**
     * Main-thread handler, used here only to delay the login request after the loading dialog
     * appears.
     */
    private Handler mHandler = new Handler();
    /**
     * Created only in startCountDownTime, so it stays null until a code has been sent
     * successfully; onDestroy checks for null for that reason.
     */
    private Timer mTimer;
    /**
     * Replaced with a fresh task on each countdown, because a TimerTask instance can be scheduled
     * only once.
     */
    private TimerTask mTimerTask = new MyTimerTask();
    /**
     * Remaining countdown seconds, decremented on the timer thread and read in the runnable posted
     * to the UI thread.
     */
    private int seconds;

    @Override
    public int getContentViewId() {
        return R.layout.activity_phonecodeloginb;
    }

    @Override
    protected void init() {
        // Both fields share this activity as watcher, so an edit to either one re-runs
        // afterTextChanged.
        edt_phoneCode.addTextChangedListener(this);
        edt_phoneNum.addTextChangedListener(this);
    }

    @OnClick({R.id.img_back, R.id.tv_get_phoneCode, R.id.btn_login, R.id.tv_pwdLogin, R.id.tv_regist, R.id.tv_appProtocol})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: //返回
                finish();
                break;

            case R.id.tv_get_phoneCode: //获取验证码
                getPhoneCode();
                break;
            case R.id.btn_login:    //点击登录
                hintKeyBoard();
                login();
                break;

            case R.id.tv_pwdLogin:  //密码登录
                finish();
                break;

            case R.id.tv_regist:    //注册手机一卡通
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.tv_appProtocol:   //手机一卡通协议
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/card_protocol.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
        }
    }

    //登录
    private void login() {
        // Validation comes first, so invalid input only shows a toast and no dialog or request
        // follows.
        if (checkLoginData()) {
            showLoadingDialog("正在登录");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginRequest();
                }
            }, 500);
        }
    }

    /**
     * Both fields are read when the delayed runnable fires, not when login was tapped. On failure
     * only the dialog closes and the error is shown, and the input stays for another try.
     */
    private void loginRequest() {
        String phoneNum = edt_phoneNum.getText().toString();
        String phoneCode = edt_phoneCode.getText().toString();

        LoginRequest request = new LoginRequest();
        request.setLogin_type(1);
        request.setAccount(phoneNum);
        request.setVerify_code(phoneCode);

        HttpCenter.login(request, new HttpCenter.ActionListener<RegOrLogResponse>() {
            @Override
            public void onSuccess(RegOrLogResponse response) {
                dismissLoadingDialog();
                MyApplication.saveLoginInfo(true, response.getData());
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                ErrorToastUtil.toast(PhoneCodeLoginActivity.this, errorCode, errorMsg);
            }
        });
    }

    //检查登录数据
    private boolean checkLoginData() {
        // Checks stop at the first failure, so only one toast appears, and the code is checked
        // before the number; e.g. an empty code with a 10-digit number prompts only for the code,
        // and "23812345678" passes the length test but fails the leading-1 test.
        boolean flag = false;
        if (TextUtils.isEmpty(edt_phoneCode.getText().toString())) {  //验证码为空
            toast("请填写手机验证码");
        } else if (TextUtils.isEmpty(edt_phoneNum.getText().toString())) {   //手机号为空
            toast("请输入正确的手机号");
        } else if (edt_phoneNum.getText().toString().length() != 11) {
            toast("请输入正确的手机号");
        } else if (!edt_phoneNum.getText().toString().startsWith("1")) {
            toast("请输入正确的手机号");
        } else if (!checkBox_deal.isChecked()) {
            toast("请阅读并同意手机一卡通协议");
        } else {
            flag = true;
        }
        return flag;
    }

    //获取验证码
    private void getPhoneCode() {
        String phoneNum = edt_phoneNum.getText().toString();
        // Same rule as login: exactly 11 characters starting with 1, so "13812345678" passes while
        // "1381234567" shows the prompt and sends nothing.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 && phoneNum.startsWith("1")) {
            // The link is made unclickable before the request goes out, so repeated taps cannot
            // ask for a second code while one is pending.
            canNotGetPhoneCode();

            SendVerifyCodeRequest request = new SendVerifyCodeRequest();
            request.setMobile(phoneNum);
            request.setType(2);
            HttpCenter.sendVerifyCode(request, new HttpCenter.Listener() {
                @Override
                public void onSuccess() {
                    // Both callbacks check isFinishing so a closing screen's views are not
                    // updated.
                    if (!isFinishing()) {
                        startCountDownTime();
                        toast("获取验证码成功");
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    if (!isFinishing()) {
                        canGetPhoneCode();  //获取验证码失败的话恢复当前状态，让用户继续获取
                        ErrorToastUtil.toast(PhoneCodeLoginActivity.this, errorCode, errorMsg);
                    }
                }
            });
        } else {
            toast("请填写您的手机号");
        }
    }

    private void startCountDownTime() {
        // The task first runs at once (delay 0) and decrements before it displays, so the link
        // first shows 59 and resets on the 60th tick, about 59 seconds later.
        seconds = 60;
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void canGetPhoneCode() {
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.appColor));
        tv_getPhoneCode.setText("获取验证码");
        tv_getPhoneCode.setClickable(true);
    }

    private void canNotGetPhoneCode() {
        tv_getPhoneCode.setClickable(false);
        tv_getPhoneCode.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so if the login flag became true while this
        // screen was hidden, it closes as well.
        if(MyApplication.isLogin)
            finish();
    }

    private void onSubmitAble() {
        btn_login.setEnabled(true);
    }

    private void onSubmitUnable() {
        btn_login.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables login for an 11-character number and a code of at least 6 characters; the
        // leading-1 and agreement checks wait for checkLoginData on tap.
        if (edt_phoneNum.getText().toString().length() == 11 && edt_phoneCode.getText().toString().length() >= 6) {
            onSubmitAble();
        } else {
            onSubmitUnable();
        }
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread, so the view update is posted to the UI
            // thread.
            seconds--;
            tv_getPhoneCode.post(new Runnable() {
                @Override
                public void run() {
                    if (seconds > 0) {
                        tv_getPhoneCode.setText(seconds + "秒后重发");
                    } else {
                        // At zero the count is reset, the link restored and the timer cancelled,
                        // which ends the ticks.
                        seconds = 60;
                        canGetPhoneCode();
                        mTimer.cancel();
                    }
                }
            });
        }
    }
}
