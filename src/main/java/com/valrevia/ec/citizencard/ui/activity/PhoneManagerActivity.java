/*
 * Lets a logged-in user replace the account's mobile number in two steps on one screen: a first
 * panel shows the current number masked, and the next button swaps it for a form taking a new
 * number and an SMS code. The code link and its countdown behave as on the code login screen, but
 * request a code of type 5. Submitting validates the form, shows a loading dialog and, after 500
 * ms, sends the update with the stored token. On success the number is saved as the last account
 * and a dialog forces a fresh login: it closes the card session, clears login info, disconnects
 * and clears the registered activity stack.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.PreferencesUtil;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.SendVerifyCodeRequest;
import com.valrevia.ec.citizencard.request.updateMobileRequest;
import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;
import com.valrevia.ec.citizencard.util.ActivityStacks;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换手机
 */
public class PhoneManagerActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.ll_phoneManager)
    LinearLayout mLlPhoneManager;
    @BindView(R.id.edt_phone)
    EditText mEdtPhone;
    @BindView(R.id.tv_get_phoneCode)
    TextView mTvGetPhoneCode;
    @BindView(R.id.edt_phoneCode)
    EditText mEdtPhoneCode;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.ll_changePhone)
    LinearLayout mLlChangePhone;

    /**
     * Created when the activity is constructed, so startCountDownTime and onDestroy can cancel it
     * without a null check.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new MyTimerTask();
    private int seconds;
    private Handler mHandler = new Handler();
    /**
     * Built on first use and reused on later calls to showReloginDialog.
     */
    private MessageDialog reloginDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_phone_manager;
    }

    @Override
    protected void init() {
        mEdtPhone.addTextChangedListener(mTextWatcher);
        mEdtPhoneCode.addTextChangedListener(mTextWatcher);

        //加入Activity栈，重新登录时统一清除
        ActivityStacks.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on each start rather than once in init, so the masked number follows the
        // current user info; an empty number leaves the layout's text in place.
        if(!TextUtils.isEmpty(MyApplication.mUserInfo.getMobile())){
            mTvPhone.setText(UiUtil.hidePhoneNum(MyApplication.mUserInfo.getMobile()));
        }

    }

    @OnClick({R.id.btn_submit, R.id.btn_next, R.id.img_back ,R.id.tv_get_phoneCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: //返回
                hintKeyBoard();
                finish();
                break;

            case R.id.btn_submit:   //提交修改
                hintKeyBoard();
                changePhone();
                break;

            case R.id.btn_next:    //下一步
                // The two panels live in one activity and only visibility and title change, so the
                // back icon on the second panel closes the screen rather than returning to the
                // first.
                mLlPhoneManager.setVisibility(View.GONE);
                mLlChangePhone.setVisibility(View.VISIBLE);
                mTvTitle.setText(R.string.changePhone);
                break;

            case R.id.tv_get_phoneCode: //获取验证码
                getPhoneCode();
                break;
            default:
                break;
        }
    }

    //修改手机号码
    private void changePhone() {
        // Validation runs before the dialog, so invalid input only produces a toast.
        if (checkDataForChangePhone()) {
            showLoadingDialog("正在提交");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registChangePhone();
                }
            }, 500);
        }
    }

    private void registChangePhone() {
        dismissLoadingDialog();
        // Final because the success callback stores it as the last account.
        final String phoneNum = mEdtPhone.getText().toString();
        String phoneCode = mEdtPhoneCode.getText().toString();

        updateMobileRequest request = new updateMobileRequest();
        request.setMobile(phoneNum);
        request.setVerify_code(phoneCode);
        // The stored session token goes with the request; a failure toasts only the server
        // message, without passing the error code to ErrorToastUtil.
        HttpCenter.updateMobile(request, MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                /*保存到本地的帐号，登录页面用来填入上次的帐号 */
                PreferencesUtil.put("lastAccount",phoneNum);
                // A new login is required because the account's number has changed.
                showReloginDialog("手机号更换成功，请重新登陆");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                toast(errorMsg);
            }
        });

    }


    public void showReloginDialog(String msg) {
        if (reloginDialog == null)
            reloginDialog = new MessageDialog(this, R.layout.msgdialog);

        // Tapping outside does not close this dialog, so the user continues through its confirm
        // button.
        reloginDialog.setCanceledOnTouchOutside(false);
        reloginDialog.setMessage(msg);
        reloginDialog.setButtonText("确认");

        reloginDialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloginDialog.dismiss();
                /*先关闭个人一卡通*/
                MyApplication.mValreviaSim.close();
                /*清除登陆信息*/
                MyApplication.saveLoginInfo(false, null);
                /*断开一卡通连接*/
                MyApplication.disconnect();
                // The login screen is started before the stack is cleared, so a screen remains
                // once this one and the other registered activities finish; that screen prefills
                // the number saved under lastAccount.
                startActivity(new Intent(PhoneManagerActivity.this, PwdLoginActivity.class));
                ActivityStacks.getScreenManager().clearAllActivity();
            }
        });
        reloginDialog.show();
    }

    private void getPhoneCode() {
        String phoneNum = mEdtPhone.getText().toString();
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 && phoneNum.startsWith("1")) {
            canNotGetPhoneCode();

            SendVerifyCodeRequest request = new SendVerifyCodeRequest();
            request.setMobile(phoneNum);
            // Type 5 is sent here where the code login screen sends 2; the value is passed to the
            // server as it stands.
            request.setType(5);
            HttpCenter.sendVerifyCode(request, new HttpCenter.Listener() {
                @Override
                public void onSuccess() {
                    if (!isFinishing()) {
                        startCountDownTime();
                        toast("获取验证码成功");
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    if (!isFinishing()) {
                        canGetPhoneCode();  //失败的话恢复当前状态，让用户继续获取
                        ErrorToastUtil.toast(PhoneManagerActivity.this, errorCode, errorMsg);
                    }
                }
            });
        } else {
            toast("请输入手机号码");
        }
    }

    private void startCountDownTime() {
        seconds = 60;
        // The old timer is cancelled and a new Timer and task built, since a cancelled Timer
        // cannot schedule again and each TimerTask runs only once.
        mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void canNotGetPhoneCode() {
        mTvGetPhoneCode.setClickable(false);
        mTvGetPhoneCode.setTextColor(getResources().getColor(R.color.gray));
    }

    private void canGetPhoneCode() {
        mTvGetPhoneCode.setTextColor(getResources().getColor(R.color.app_orange));
        mTvGetPhoneCode.setText("获取验证码");
        mTvGetPhoneCode.setClickable(true);

    }

    //检查修改数据
    private boolean checkDataForChangePhone() {
        boolean flag = false;
        // An empty value, a wrong length or a missing leading 1 all give the same prompt; e.g.
        // "12345" fails on length, and the code is checked only after the number passes.
        if (TextUtils.isEmpty(mEdtPhone.getText().toString()) || mEdtPhone.getText().toString().length() != 11 || !mEdtPhone.getText().toString().startsWith("1")) {
            toast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(mEdtPhoneCode.getText().toString())) {
            toast("请输入验证码");
        } else {
            flag = true;
        }
        return flag;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same enabling rule as the code login screen: an 11-character number and a code of at
            // least 6 characters.
            if (mEdtPhone.getText().toString().length() == 11 && mEdtPhoneCode.getText().toString().length() >= 6) {
                mBtnSubmit.setEnabled(true);
            } else {
                mBtnSubmit.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no tick posts to the views of a destroyed screen.
        mTimer.cancel();
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            seconds--;
            mTvGetPhoneCode.post(new Runnable() {
                @Override
                public void run() {
                    if (seconds > 0) {
                        mTvGetPhoneCode.setText(seconds + "秒后重发");
                    } else {
                        // Reset to 60 and the link restored; cancelling the timer ends further
                        // ticks.
                        seconds = 60;
                        canGetPhoneCode();
                        mTimer.cancel();
                    }
                }
            });
        }
    }
}
