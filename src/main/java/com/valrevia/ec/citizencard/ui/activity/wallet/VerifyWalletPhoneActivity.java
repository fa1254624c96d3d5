/*
 * Verifies the wallet's phone number before the flow moves on to bank card checks. Tapping the
 * code label disables it and asks HttpCenter to send a code. On success, a java.util.Timer ticks
 * once a second and posts each update to the UI thread to show the resend countdown; on failure,
 * the label is enabled again. Typing exactly six characters enables the next button, which saves
 * the code in a static field and opens VerifyBankCardInfoActivity. onDestroy cancels the timer so
 * no tick posts to the views of a destroyed screen.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.response.GetPhoneCodeResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description 验证钱包手机号
 */
public class VerifyWalletPhoneActivity extends BaseActivity {

    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.tv_get_phonecode)
    TextView tv_getPhoneCode;
    @BindView(R.id.edt_phonecode)
    EditText edt_phoneCode;
    @BindView(R.id.tv_wallet_phone_num)
    TextView tv_wallet_phone_num;

    /**
     * Static, so the entered code outlives this activity; it is written only when the next button
     * is tapped.
     */
    static String phone_code;

    private Timer mTimer;
    /**
     * This first task is never scheduled. startCountDownTime builds a fresh task and Timer each
     * time, because a TimerTask cannot be scheduled twice and a cancelled Timer accepts no new
     * tasks.
     */
    private TimerTask mTimerTask = new MyTimerTask();
    private Handler mHandler = new Handler();
    private int seconds;                //倒计时剩余秒数

    @Override
    public int getContentViewId() {
        return R.layout.activity_resetpaypwd;
    }

    @Override
    protected void init() {
        super.init();

        tv_wallet_phone_num.setText("验证钱包手机号：" + UiUtil.hidePhoneNum(MyApplication.mUserInfo.getMobile()));
        edt_phoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly six characters enable next; five or seven both leave it disabled.
                if (s.length() == 6) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });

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


    private void getPhoneCode() {
        // Disabled before the request goes out, so repeated taps do not send several requests
        // while one is in flight.
        canNotGetPhoneCode();
        // Sends the user's uid and mobile, a fixed "1" and the app token.
        HttpCenter.getWalletPhoneCode(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getMobile(), "1", MyApplication.token,
                new HttpCenter.ActionListener<GetPhoneCodeResponse>() {
                    @Override
                    public void onSuccess(GetPhoneCodeResponse response) {
                        // The reply can arrive after the user has left; skipping the work on a
                        // finishing activity keeps a timer from being started for it.
                        if (!isFinishing()) {
                            startCountDownTime();
                            toast("获取验证码成功");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        if (!isFinishing()) {
                            canGetPhoneCode();
                            ErrorToastUtil.toast(VerifyWalletPhoneActivity.this, errorCode, errorMsg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // mTimer stays null until a code request has succeeded at least once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void startCountDownTime() {
        // With delay 0 and period 1000 ms, the first tick runs at once and drops 60 to 59, so the
        // label first reads 59. The sixtieth tick, about 59 seconds later, reaches 0 and
        // re-enables the label.
        seconds = 60;
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so the view changes are posted to the UI thread, the only
            // thread allowed to touch views.
            seconds--;
            tv_getPhoneCode.post(new Runnable() {
                @Override
                public void run() {
                    if (seconds > 0) {
                        tv_getPhoneCode.setText(seconds + "秒后重发");
                    } else {
                        // Reset to 60 and the timer is cancelled, so a later request starts a new
                        // countdown through startCountDownTime.
                        seconds = 60;
                        canGetPhoneCode();
                        mTimer.cancel();
                    }
                }
            });
        }
    }

    private void toNext() {
        startActivity(new Intent(this, VerifyBankCardInfoActivity.class));
    }

    @OnClick({R.id.img_back, R.id.btn_next, R.id.tv_get_phonecode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_next:
                // The server checks the code when the reset request sends it (ResetPayPwdActivity).
                phone_code = edt_phoneCode.getText().toString();
                toNext();
                break;
            case R.id.tv_get_phonecode:
                getPhoneCode();
                break;
        }
    }
}
