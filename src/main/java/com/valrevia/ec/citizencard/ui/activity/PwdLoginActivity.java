/*
 * Signs a user in with an account and password, prefilled with the account last saved under
 * lastAccount. The login button is enabled once the account is non-empty and the password has at
 * least 6 characters. Tapping it checks both, shows a loading dialog and after 500 ms sends a type
 * 0 login with the password run through MD5Util and upper-cased. Success stores the returned user
 * data and closes the screen. Other links open code login, password reset and registration, and an
 * eye icon shows or hides the password.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.MD5Util;
import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.LoginRequest;
import com.valrevia.ec.citizencard.response.RegOrLogResponse;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

/*登录界面*/
public class PwdLoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.edt_phone)
    EditText edt_phoneNum;
    @BindView(R.id.edt_pwd)
    EditText edt_pwd;
    private String inType;
    @BindView(R.id.eyes)
    ImageView mEye;
    /**
     * Input type of the password field saved when it is revealed, so hiding it again restores the
     * same masking.
     */
    int type;
    private Handler mHandler = new Handler();

    @Override
    public int getContentViewId() {
        return R.layout.activity_pwdlogin;
    }

    @Override
    protected void init() {
        // Reads the number stored under lastAccount, for example by the phone change screen after
        // a number change; the default leaves the field empty.
        edt_phoneNum.setText(PreferencesUtil.get("lastAccount",""));
        inType = getIntent().getStringExtra("inType");
        edt_phoneNum.addTextChangedListener(this);
        edt_pwd.addTextChangedListener(this);
    }

    @OnClick({R.id.img_back, R.id.btn_login, R.id.tv_phoneLogin, R.id.tv_forgetPassword, R.id.tv_regist,R.id.eyes})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:  //返回
                finish();
                break;
            case R.id.btn_login:    //点击登录
                hintKeyBoard();
                login();
                break;
            case R.id.tv_phoneLogin:    //手机验证码登录
                Intent intent = new Intent(this, PhoneCodeLoginActivity.class);
                startActivity(intent);
                break;

            case  R.id.eyes:    //显示或隐藏密码

                /*如果是关闭状态则打开*/
                if(mEye.getTag().equals("close")){
                    mEye.setTag("open");
                    // Saving the current type before switching to plain text lets the else branch
                    // put back whatever masked type the field had.
                    type = edt_pwd.getInputType();
                    mEye.setImageResource(R.mipmap.eyesopen);
                    edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    edt_pwd.setSelection(edt_pwd.getText().length());   /*让光标保持在末尾*/
                }else {
                    mEye.setImageResource(R.mipmap.eyesclose);
                    edt_pwd.setInputType(type);
                    mEye.setTag("close");
                    edt_pwd.setSelection(edt_pwd.getText().length());
                }
                break;
            case R.id.tv_forgetPassword:  //忘记密码
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;

            case R.id.tv_regist:    //注册手机一卡通

                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private boolean checkLoginData() {
        boolean flag = false;
        if (TextUtils.isEmpty(edt_phoneNum.getText().toString())) {  //用户名为空
            toast("请输入您的帐号");
        } else if (TextUtils.isEmpty(edt_pwd.getText().toString())) {   //密码为空
            toast("请输入您的密码");
            // Only the empty-password case focuses the field and calls up the keyboard.
            showSoftInputWindow(edt_pwd);
        } else {
            flag = true;
        }
        return flag;
    }

    private void login() {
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

    private void loginRequest() {

        String phoneNum = edt_phoneNum.getText().toString();
        // Only the MD5Util result, upper-cased, is sent; the plain password is never put in the
        // request.
        String pwd = MD5Util.MD5(edt_pwd.getText().toString(),"utf-8").toUpperCase();

        LoginRequest request = new LoginRequest();
        request.setLogin_type(0);
        request.setAccount(phoneNum);
        request.setPwd(pwd);

        HttpCenter.login(request, new HttpCenter.ActionListener<RegOrLogResponse>() {
            @Override
            public void onSuccess(RegOrLogResponse response) {
                dismissLoadingDialog();
                // The user info is set directly on MyApplication as well as passed to
                // saveLoginInfo.
                MyApplication.mUserInfo = response.getData();
                MyApplication.saveLoginInfo(true, response.getData());
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                ErrorToastUtil.toast(PwdLoginActivity.this, errorCode, errorMsg);
            }
        });
    }

    private void showSoftInputWindow(EditText edt) {
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility instead of forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the login flag is already true on any start, for example on returning from a
        // successful code login, this screen closes too.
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
        // Only the password length is checked here; the account needs just to be non-empty, so an
        // account of any length enables the button.
        if (!TextUtils.isEmpty(edt_phoneNum.getText().toString()) && edt_pwd.getText().toString().length() >= 6) {
            onSubmitAble();
        } else {
            onSubmitUnable();
        }
    }
}
