/*
 * Runs four-element bank card verification for the signed-in user. Name and ID number come from
 * MyApplication.mUserInfo; the phone number and bank card number are typed in. Next is enabled
 * only while both typed fields are non-empty. A verified card is then reported to the server
 * through HttpCenter.updateAuth, and the cached user info is marked on success. Either step
 * failing shows the message and opens the result screen with false.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.util.HttpCenter;

import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.utils.AuthSDK;

public class BankAuthenticationActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_cardNum)
    TextView mTvCardNum;
    @BindView(R.id.et_phoneNum)
    EditText mEtPhoneNum;
    @BindView(R.id.et_bankNun)
    EditText mEtBankNun;

    /**
     * Unmasked name and ID number from the cached user info; only masked forms are displayed, but
     * these full values are sent in the request.
     */
    private String mName;
    private String mIdNum;

    @Override
    public int getContentViewId() {
        return R.layout.activity_bank_authentication;
    }


    @Override
    protected void init() {
        // Both inputs share one watcher, so editing either field re-evaluates the Next button.
        mEtPhoneNum.addTextChangedListener(mTextWatcher);
        mEtBankNun.addTextChangedListener(mTextWatcher);
        // Requires MyApplication.mUserInfo to be loaded before this screen starts.
        mName = MyApplication.mUserInfo.getName();
        mIdNum = MyApplication.mUserInfo.getId_card_no();
        mTvName.setText(UiUtil.hideName(mName));
        mTvCardNum.setText(UiUtil.hideIdNum(mIdNum));
    }

    /**
     * Only afterTextChanged does work; it enables Next when both fields hold any text, spaces
     * included.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEnable = false;
            if (!TextUtils.isEmpty(mEtPhoneNum.getText().toString()) && !TextUtils.isEmpty(mEtBankNun.getText().toString())) {
                isEnable = true;
            } else {
                isEnable = false;
            }
            mBtnNext.setEnabled(isEnable);

        }
    };

    @OnClick({R.id.img_back, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                hintKeyBoard();
                finish();
                break;
            case R.id.btn_next:
                hintKeyBoard();
                // The loading dialog stays up through both the SDK call and the server update, and
                // is dismissed only in their callbacks.
                showLoadingDialog("正在认证");
                String bankNum = mEtBankNun.getText().toString();
                String phoneNum = mEtPhoneNum.getText().toString();
                AuthRequest authRequest = new AuthRequest();
                authRequest.setName(mName);
                authRequest.setId_card_no(mIdNum);
                authRequest.setBank_card_no(bankNum);
                authRequest.setMobile(phoneNum);
                // Sends name, ID number, bank card number and mobile together for a single
                // four-element check.
                AuthSDK.getInstance().authenticateModeBankCardFour(authRequest, new AuthSDK.VerifyListener() {
                    @Override
                    public void onSuccess(int type, String bytes) {
                        updateAuth();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        dismissLoadingDialog();
                        Toast.makeText(BankAuthenticationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        toResultActivity(false);
                    }
                });
                break;
        }
    }

    private void updateAuth() {
        // Sends auth type "2" with the session token; only a server success updates local state.
        HttpCenter.updateAuth("2", MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                // Keeps the cached user info consistent with the server after a successful update.
                MyApplication.mUserInfo.setIs_bank_card_auth("1");
                dismissLoadingDialog();
                Toast.makeText(BankAuthenticationActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                toResultActivity(true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                Toast.makeText(BankAuthenticationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                toResultActivity(false);
            }
        });
    }

    /**
     * Opens the result screen with the given outcome.
     */
    private void toResultActivity(Boolean result) {
        Intent i = new Intent(BankAuthenticationActivity.this, AuthenticationResultActivity.class);
        i.putExtra("result", result);
        startActivity(i);
        // Only success closes this form; after a failure, leaving the result screen returns here
        // with the typed values, so the user can retry.
        if(result) {
            finish();
        }
    }
}
