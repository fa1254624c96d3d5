/*
 * Shows one bank card's details and unbinds it after a payment password check. The unbind button
 * opens InputPayPwdDialog for a result; an OK result supplies the password, shows a loading dialog
 * and sends a verification request, and only its success sends the unbind request. The loading
 * dialog stays up across both requests and is dismissed in whichever callback ends the chain.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.request.AccountPwdServiceRequest;
import com.valrevia.ec.citizencard.response.AccountPwdServiceResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.dialog.InputPayPwdDialog;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

public class UnbindCardActivity extends BaseActivity {

    @BindView(R.id.img_icon)
    ImageView img_icon;
    @BindView(R.id.tv_bank_name)
    TextView tv_name;
    @BindView(R.id.tv_card_type)
    TextView tv_type;
    @BindView(R.id.tv_card_num)
    TextView tv_card_num;
    @BindView(R.id.view_bank_card)
    View view_bank_card;

    /**
     * Request code matched in onActivityResult; results for any other request code are ignored.
     */
    private final int PAY_PWD_CODE = 99;
    /**
     * Password returned by InputPayPwdDialog under "pwd", set just before verifyPayPwd reads it.
     */
    private String userPin;

    /**
     * Static, so it must be assigned before this activity starts; init skips all view setup when
     * it is null, and unbindCard reads its encrypted card field.
     */
    static BankCardObj mData;

    @Override
    public int getContentViewId() {
        return R.layout.activity_unbindcard;
    }

    @Override
    protected void init() {
        if (mData != null) {
            Glide.with(this).load(mData.getIocn()).into(img_icon);
            tv_type.setText(mData.getAccount_type());
            tv_name.setText(mData.getAccount_name());
            tv_card_num.setText(mData.getAccount_card());

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AppUtil.dpToPx(5, this));
            // The color string must parse with Color.parseColor, which throws
            // IllegalArgumentException otherwise.
            gradientDrawable.setColor(Color.parseColor(mData.getColor()));
            view_bank_card.setBackground(gradientDrawable);
        }
    }

    private void unbindCard() {

        // Reached only after password verification succeeds; its two callbacks close the loading
        // dialog opened in onActivityResult.
        HttpCenter.unbindCard(MyApplication.mUserInfo.getUid(), mData.getAcc_encrypt_card(), MyApplication.mUserInfo.getToken(), new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                toast("解绑成功");
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                }  else {
                    ErrorToastUtil.toast(UnbindCardActivity.this,errorCode,errorMsg);
                }
            }
        });
    }

    @OnClick({R.id.img_back, R.id.btn_unbind})
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_unbind:
                startActivityForResult(new Intent(UnbindCardActivity.this, InputPayPwdDialog.class), PAY_PWD_CODE);
                break;
        }
    }

    private void verifyPayPwd() {
        AccountPwdServiceRequest request = new AccountPwdServiceRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        // The same verification type "3" as ResetPayPwdActivity uses, with the user name added.
        request.setType("3");
        request.setUsr_pin(userPin);
        request.setUser_name(MyApplication.mUserInfo.getName());
        HttpCenter.manageWalletPwd(request, MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<AccountPwdServiceResponse>() {
            @Override
            public void onSuccess(AccountPwdServiceResponse response) {
                // The loading dialog is not dismissed here; unbindCard's callbacks close it.
                unbindCard();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(UnbindCardActivity.this,errorCode,errorMsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PAY_PWD_CODE:
                // A cancelled or any other result does nothing, so the card stays bound and no
                // loading dialog is shown.
                if (resultCode == RESULT_OK) {
                    userPin = data.getStringExtra("pwd");
                    showLoadingDialog("请稍候...");
                    verifyPayPwd();
                }
                break;
        }
    }
}
