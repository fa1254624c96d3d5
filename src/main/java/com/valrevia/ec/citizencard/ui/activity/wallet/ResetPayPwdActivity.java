/*
 * Runs a payment password flow of up to three steps on one screen with a secure keyboard widget,
 * reading only getHash and getValue results from it. The widget broadcasts the current entry
 * length, and the receiver turns each complete six-digit entry into a call to onInputPwdComplete
 * for the current operateStep. Step 1 sends the old password for server verification, step 2 keeps
 * a hash of the new one, and step 3 compares the repeat entry and then sends a change (type 0) or
 * a reset (any other type). The to* methods clear the inputs and set operateStep, so each failure
 * lands on a defined step.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.PreferencesUtil;
import com.csii.powerenter.PEEditText;
import com.csii.powerenter.PEEditTextAttrSet;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.AccountPwdServiceRequest;
import com.valrevia.ec.citizencard.response.AccountPwdServiceResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.view.GridPasswordView2;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

public class ResetPayPwdActivity extends BaseActivity {

    @BindView(R.id.view_pay_pwd)
    GridPasswordView2 view_pay_pwd;
    @BindView(R.id.confirm_btn)
    Button okBtn;
    @BindView(R.id.edt_pay)
    PEEditText edt_pay;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_pay_pwd_manage_des)
    TextView tv_des;

    /**
     * Read from the launching intent in init, defaulting to 0 when the extra is missing; step 3
     * calls changePwd only for 0, so types 1 and 2 both finish through resetPwd.
     */
    private int operateType = 0; //0: 支付密码修改, 1： 支付密码重置, 2: 支付密码设置
    private int operateStep = 1; //1：验证旧支付密码, 2：输入新支付密码, 3：再次输入新支密码
    /**
     * Hash of the step 2 entry, compared with the step 3 hash; a mismatch leaves it in place, and
     * the next step 2 completion overwrites it.
     */
    private String lastStepPwdHash; //上一步的支付密码加密结果

    //用于服务器校验密码，这里是上一步校验的旧支付密码
    private String oldPin;
    private MyBroadCasrReceiver myBroadCasrReceiver;
    private String mDescription;

    @Override
    public int getContentViewId() {
        return R.layout.xmactivity_reset_pay_pwd;
    }

    @Override
    protected void init() {
        operateType = getIntent().getIntExtra("operateType", 0);
        // The receiver is registered before initKeyboard opens the keyboard, so length broadcasts
        // from the first key press are caught.
        initReceiver();
        initKeyboard();
        // Only the change flow starts at step 1 with the old password; reset and set go straight
        // to the new password at step 2, and any other type also reaches step 2 but keeps the
        // layout's title.
        if (operateType == 0) {
            toVerifyPwd();
            tv_title.setText("修改支付密码");
        } else {
            if(operateType == 1){
                tv_title.setText("重置支付密码");
            } else if(operateType == 2){
                tv_title.setText("设置支付密码");
            }
            toInputNewPwd();
        }
    }

    private void initReceiver() {
        myBroadCasrReceiver = new MyBroadCasrReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.csii.powerenter.action.Send_msg");
        registerReceiver(myBroadCasrReceiver, intentFilter);
    }

    private void initKeyboard() {
        PEEditTextAttrSet attr = new PEEditTextAttrSet();
        attr.name = "password3";
        attr.clearWhenOpenKbd = false; // 重新激活软键盘时，是否清空原内容
        attr.softkbdType = 1;
        attr.softkbdMode = 1;
        attr.kbdRandom = false; // 是否按钮顺序随机
        attr.kbdVibrator = true; // 是否支持键盘震动效果
        attr.whenMaxCloseKbd = false; // 输入达到最大长度时是否自动关闭键盘
        attr.minLength = 0;
        // A maximum of 6 must match the length 6 that the receiver treats as a complete entry.
        attr.maxLength = 6;
        attr.inScrollView = false; // 控件是否处于ScrollView或ListView中
        attr.immersiveStyle = true; // 沉浸式风格的键盘
        attr.encryptType = 7;
        edt_pay.initialize(attr, this);
        edt_pay.setPublicKey("D6F4E5AFA6AEC3F32D4AF7599C3A0C8E2F40BD6D09C8E298FD76D6C070FEE81F869EC18BD71D7E1A31EF0A7D6865F4A1ADD44376F0242421CA1D707D0054F8201DF8B0F9F58934AE7CE0D1B9A289AB19A537BD6309202E6AF680E4C7AAA44FBC28F41786F75E0E914EBF6629B94C7DE179D01212D2AD022718091131C7E0C659");
        edt_pay.openPEKbd();
    }


    @OnClick({R.id.img_back, R.id.view_pay_pwd, R.id.confirm_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.view_pay_pwd:
                edt_pay.openPEKbd();
                break;
            case R.id.confirm_btn:
                // Reachable only at step 3, because the step 1 and 2 methods hide the button and
                // step 3 shows it unclickable until six digits arrive.
                onInputPwdComplete(operateStep);
                break;
        }
    }

    private class MyBroadCasrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which, like any value above 6, matches neither branch and
            // is ignored.
            int length = intent.getIntExtra("length", -1);
            if (0 <= length && length < 6) {
                view_pay_pwd.setPointNum(length);
            } else if (length == 6) {
                view_pay_pwd.setPointNum(length);
                // Steps 1 and 2 submit as soon as the sixth digit arrives; step 3 waits for the
                // confirm button, making it clickable and changing its background.
                if(operateStep==3){
                    okBtn.setClickable(true);
                    okBtn.setBackgroundResource(R.drawable.shape_sfrz_btn);
                }else{
                    onInputPwdComplete(operateStep);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the secure widget and then the receiver registered in init, before the base
        // teardown.
        edt_pay.onDestroy();
        unregisterReceiver(myBroadCasrReceiver);
        super.onDestroy();
    }

    /**
     * 校验原支付密码
     */
    private void verifyPayPwd() {
        // Kept in oldPin because changePwd must send this verified old password as usr_pin; it is
        // assigned only here, so it stays null in the reset and set flows.
        oldPin = edt_pay.getValue(String.valueOf(System.currentTimeMillis()));
        AccountPwdServiceRequest request = new AccountPwdServiceRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        // Type "3" is the verification request; changePwd sends "1" and resetPwd "2" through the
        // same manageWalletPwd call.
        request.setType("3");
        request.setUsr_pin(oldPin);
        HttpCenter.manageWalletPwd(request, MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<AccountPwdServiceResponse>() {
            @Override
            public void onSuccess(AccountPwdServiceResponse response) {
                onVerifyPayPwdResult(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Any failure clears the entry and returns to step 1; an expired token then goes
                // to checkTheTokenOutOfDate and other errors are toasted.
                toVerifyPwd();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                }  else {
                    ErrorToastUtil.toast(ResetPayPwdActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 校验支付密码的结果是否为true
     */
    private void onVerifyPayPwdResult(boolean result) {
        if (result) {
            toInputNewPwd();
        }
    }

    /**
     * 修改支付密码
     */
    private void changePwd() {
        AccountPwdServiceRequest request = new AccountPwdServiceRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setType("1");
        request.setUsr_pin(oldPin);
        // Read at step 3, so the value sent is the repeat entry whose hash matched step 2.
        request.setNew_pin(edt_pay.getValue(String.valueOf(System.currentTimeMillis())));
        //这个参数为当前账户名称
        request.setUser_name(MyApplication.mUserInfo.getName());
        HttpCenter.manageWalletPwd(request, MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<AccountPwdServiceResponse>() {
            @Override
            public void onSuccess(AccountPwdServiceResponse response) {
                onUploadNewPwdResult(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed change returns to step 1, so the user verifies the old password again
                // before choosing a new one.
                toVerifyPwd();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(ResetPayPwdActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 重置支付密码
     */
    private void resetPwd() {
        AccountPwdServiceRequest request = new AccountPwdServiceRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setType("2");
        request.setNew_pin(edt_pay.getValue(String.valueOf(System.currentTimeMillis())));
        // Identity data comes from the stored user info; bankCardNum is the extra set by
        // VerifyBankCardInfoActivity and is null when the extra is absent.
        request.setPapers_type("10");
        request.setPapers_code(MyApplication.mUserInfo.getId_card_no());
        request.setBank_no(getIntent().getStringExtra("bankCardNum"));
        request.setPhone(MyApplication.mUserInfo.getMobile());
        request.setUser_name(MyApplication.mUserInfo.getName());
        // The SMS code is read at send time from a static field of VerifyWalletPhoneActivity, so
        // it holds whatever that screen last stored.
        request.setSms_code(VerifyWalletPhoneActivity.phone_code);
        HttpCenter.manageWalletPwd(request, MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<AccountPwdServiceResponse>() {
            @Override
            public void onSuccess(AccountPwdServiceResponse response) {
                onUploadNewPwdResult(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A reset keeps no old password, so a failure returns to step 2 rather than to
                // verification.
                toInputNewPwd();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(ResetPayPwdActivity.this, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 修改密码的结果是否为true
     */
    private void onUploadNewPwdResult(boolean result) {
        if (result) {
            mDescription = "修改支付密码成功";
            if (operateType == 0) {
                mDescription = "修改支付密码成功";
            } else if (operateType == 1) {
                mDescription = "重置支付密码成功";
            }else if(operateType == 2){
                mDescription = "设置支付密码成功";
            }
            // The new wallet state is set in memory and persisted under "userinfo", so the saved
            // copy matches before the screen closes.
            MyApplication.mUserInfo.setWalletState(4);
            PreferencesUtil.putObject("userinfo", MyApplication.mUserInfo);
            toast(mDescription);
            // The reset flow returns to PayPwdSettingActivity with FLAG_ACTIVITY_CLEAR_TOP, which
            // removes the screens above it when it is already in the task; other flows just close
            // this screen.
            if(operateType == 1){
                Intent intent = new Intent(ResetPayPwdActivity.this,PayPwdSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }else{
                finish();
            }
        }
    }

    /**
     * 将流程状态切换为：验证原支付密码
     */
    private void toVerifyPwd() {
        // Each step switch clears both the dot grid and the widget, so the next broadcast counts
        // from zero.
        view_pay_pwd.clear();
        edt_pay.clear();
        okBtn.setVisibility(View.GONE);
        operateStep = 1;
        tv_des.setText("输入支付密码，完成身份验证");
    }

    /**
     * 将流程状态切换为：输入新的支付密码
     */
    private void toInputNewPwd() {
        view_pay_pwd.clear();
        edt_pay.clear();
        okBtn.setVisibility(View.GONE);
        tv_des.setText("请输入新的支付密码");
        operateStep = 2;
    }

    /**
     * 将流程状态切换为：再次输入新支密码
     */
    private void toInputNewPwdAgain() {
        view_pay_pwd.clear();
        edt_pay.clear();
        tv_des.setText("请再次输入支付密码");
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setClickable(false);
        operateStep = 3;
    }

    /**
     * 输入完成的结果处理
     */
    private void onInputPwdComplete(int operateStep) {
        switch (operateStep) {
            case 1: //原支付密码输入完成
                verifyPayPwd();
                break;
            case 2: //输入支付密码完成, 进入再次输入新支密码
                // Only the hash is kept, so step 3 compares hashes rather than digits.
                lastStepPwdHash = edt_pay.getHash();
                // The switch to step 3 runs 1000 ms later, so for that second the six dots stay
                // drawn and operateStep is still 2.
                view_pay_pwd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toInputNewPwdAgain();
                    }
                }, 1000);
                break;
            case 3: //再次输入的支付密码输入完成
                String pwdHash = edt_pay.getHash();
                // On a mismatch the flow goes back to step 2, not step 1, so a verified oldPin
                // stays available for the next attempt.
                if (pwdHash.equals(lastStepPwdHash)) {
                    if (operateType == 0) {
                        changePwd();
                    } else {
                        resetPwd();
                    }
                } else {
                    toInputNewPwd();
                    toast("两次输入的密码不一致，请重新输入");
                }
                break;
        }
    }
}
