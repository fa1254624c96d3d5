/*
 * Identity verification screen: the user enters a name and ID number, and submit runs two steps in
 * a row. AuthSDK.authenticateModeTwo checks the pair first. Only on its success does
 * updateRealNameInfo send the same pair with the session token to the server. A server success
 * updates the shared MyApplication.mUserInfo, persists it and opens the result screen with the
 * personal code. Any failure toasts the message and opens the result screen with a false outcome,
 * leaving this screen open for a retry.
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

import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.UpdateRealNameInfoRequest;
import com.valrevia.ec.citizencard.response.UpdateRealNameInfoResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;

import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.utils.AuthSDK;

/**
 * 类描述：实名认证界面
 */
public class RealNameActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_cardNum)
    EditText mEtCardNum;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.tv_protocol)
    TextView mTvProtocol;

    private String mName;
    private String mNum;

    @Override
    public int getContentViewId() {
        return R.layout.activity_id_card_authentication;
    }

    /**
     * Both inputs share this watcher, so any edit rechecks that name and ID number are both
     * non-empty; the submit button is enabled only then, and an empty field keeps it disabled.
     */
    private TextWatcher mTextWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(mEtName.getText().toString())
                    && !TextUtils.isEmpty(mEtCardNum.getText().toString())){
                mBtnSubmit.setEnabled(true);
            }else {
                mBtnSubmit.setEnabled(false);
            }
        }
    };



    @Override
    protected void init() {
        mEtName.addTextChangedListener(mTextWatcher);
        mEtCardNum.addTextChangedListener(mTextWatcher);
    }

    @OnClick({R.id.img_back, R.id.btn_submit, R.id.tv_protocol})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                hintKeyBoard();
                finish();
                break;
            case R.id.btn_submit:
                hintKeyBoard();
                showLoadingDialog("正在认证");
                // Name and number are copied into fields here, so updateRealNameInfo sends the
                // same values the SDK checked even if the inputs change while the dialog shows.
                mName = mEtName.getText().toString();
                mNum = mEtCardNum.getText().toString();
                // 实名认证
                AuthRequest authRequest = new AuthRequest();
                authRequest.setName(mName);
                authRequest.setId_card_no(mNum);
                AuthSDK.getInstance().authenticateModeTwo(authRequest, new AuthSDK.VerifyListener() {
                    @Override
                    public void onSuccess(int code, String message) {
                        // The loading dialog stays up across this step; updateRealNameInfo
                        // dismisses it when the server answers.
                        updateRealNameInfo();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        dismissLoadingDialog();
                        Toast.makeText(RealNameActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // A failed check still opens the result screen, but toResultActivity keeps
                        // this screen open so the user can come back and retry.
                        toResultActivity(false,null);
                    }
                });
                break;
            case R.id.tv_protocol:
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("url","file:///android_asset/auth-agreement.html");
                intent.putExtra("title","认证服务协议");
                startActivity(intent);
                break;
        }
    }

    /**
     * This is the second step, reached only after the SDK check succeeds. It uses mName and mNum
     * from submit time and the token held in MyApplication.
     */
    private void updateRealNameInfo() {
        UpdateRealNameInfoRequest request = new UpdateRealNameInfoRequest();
        request.setName(mName);
        request.setId_card_no(mNum);
        HttpCenter.updateRealNameInfo(request, MyApplication.token, new HttpCenter.ActionListener<UpdateRealNameInfoResponse>() {
            @Override
            public void onSuccess(UpdateRealNameInfoResponse result) {
                dismissLoadingDialog();
                MyApplication.mUserInfo.setName(mName);
                MyApplication.mUserInfo.setId_card_no(mNum);
                // Marks the user as verified and stores the personal code returned in the
                // response, so code reading mUserInfo sees the new state; the whole object is then
                // saved under the key userinfo.
                MyApplication.mUserInfo.setIs_id_card_auth("1");
                MyApplication.mUserInfo.setPersonal_code(result.getData());
                PreferencesUtil.putObject("userinfo", MyApplication.mUserInfo);
                toResultActivity(true,result.getData());

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                Toast.makeText(RealNameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                toResultActivity(false,null);
            }
        });
    }

    /**
     * Starts the result screen with the outcome and the personal code, which is null on failure;
     * this screen finishes only when the outcome is true.
     */
    private void toResultActivity(Boolean result,String personal_code) {
        Intent i = new Intent(RealNameActivity.this,
                AuthenticationResultActivity.class);
        i.putExtra("result",result);
        i.putExtra("personal_code",personal_code);
        startActivity(i);
        if (result){
            finish();
        }
    }

}
