/*
 * Menu screen for wallet payment password management: the back view closes it, and each of the
 * other three views opens a separate screen to change the password, reset it, or get help.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;

/**
 * 支付密码管理类型选择
 */
public class PayPwdSettingActivity extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_pay_pwd_setting;
    }

    @OnClick({R.id.img_back, R.id.view_change_pay_pwd, R.id.view_help_question, R.id.view_reset_pay_pwd})
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.view_change_pay_pwd: //修改支付密码
                Intent intent = new Intent(PayPwdSettingActivity.this, ResetPayPwdActivity.class);
                // Type 0 makes ResetPayPwdActivity verify the old password before it takes a new
                // one; the reset entry goes to VerifyWalletPhoneActivity instead.
                intent.putExtra("operateType", 0);
                startActivity(intent);
                break;
            case R.id.view_reset_pay_pwd: //重置支付密码
                startActivity(new Intent(PayPwdSettingActivity.this, VerifyWalletPhoneActivity.class));
                break;
            case R.id.view_help_question: //设置密码问题
                startActivity(new Intent(PayPwdSettingActivity.this, HelpQuestionActivity.class));
                break;
        }
    }
}
