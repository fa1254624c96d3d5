/*
 * Shows which of the three authentications (real-name, face, bank card) the current user has
 * completed and routes to the screen for each. All state comes from the "1" flags on
 * MyApplication.mUserInfo, read again in onStart and on every click. Changes made by the screens
 * it opens, such as FaceIdentificationActivity setting is_face_auth, therefore show up when the
 * user returns. init sets up the shared AuthSDK instance that the face screen later uses.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;

import valrevia.com.authsdk.utils.AuthSDK;

public class IdentityAuthenticationActivity extends BaseActivity {

    @BindView(R.id.img_back) ImageView mImgBack;
    @BindView(R.id.iv_result1) ImageView mIvResult1;
    @BindView(R.id.rl_realNameIdentification) RelativeLayout mRlRealNameIdentification;
    @BindView(R.id.iv_result2) ImageView mIvResult2;
    @BindView(R.id.rl_faceIdentification) RelativeLayout mRlFaceIdentification;
    @BindView(R.id.iv_result3) ImageView mIvResult3;
    @BindView(R.id.rl_bankCardIdentification) RelativeLayout mRlBankCardIdentification;


    @Override
    public int getContentViewId() {
        return R.layout.activity_identity_authentication;
    }

    //用户可能退出这个页面之后完成了某个或者所有的实名认证，所以在这里确认其实名认证情况
    @Override
    protected void onStart() {
        // Done in onStart rather than once at creation so the ticks and enabled states are redone
        // every time the user comes back to this screen.
        super.onStart();
        if ("1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
            mIvResult1.setVisibility(View.VISIBLE);
            // The real-name row is disabled once it is done, so that step cannot be repeated.
            mRlRealNameIdentification.setEnabled(false);
        } else {
            mRlRealNameIdentification.setEnabled(true);
            mIvResult1.setVisibility(View.INVISIBLE);
        }

        if ("1".equals(MyApplication.mUserInfo.getIs_face_auth())) {
            mIvResult2.setVisibility(View.VISIBLE);
        } else {
            mIvResult2.setVisibility(View.INVISIBLE);
        }
        if ("1".equals(MyApplication.mUserInfo.getIs_bank_card_auth())) {
            mIvResult3.setVisibility(View.VISIBLE);
        } else {
            mIvResult3.setVisibility(View.INVISIBLE);
        }
        // Face and bank rows are disabled only when both their own flag and the ID-card flag are
        // "1". While the ID card is unverified the row stays enabled, so a tap can reach the
        // prompt in onClick.
        if ("1".equals(MyApplication.mUserInfo.getIs_face_auth()) && "1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
            mRlFaceIdentification.setEnabled(false);
        } else {
            mRlFaceIdentification.setEnabled(true);
        }
        if ("1".equals(MyApplication.mUserInfo.getIs_bank_card_auth()) && "1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
            mRlBankCardIdentification.setEnabled(false);
        } else {
            mRlBankCardIdentification.setEnabled(true);
        }
    }

    @Override
    protected void init() {
        // Configures AuthSDK with the app's identifiers and key and switches it to the official
        // server; this has to happen before FaceIdentificationActivity calls startLiveDetect or
        // authenticateModeTwoLive.
        AuthSDK.getInstance().initSDK("APP_ID_PLACEHOLDER", "PRODUCT_ID_PLACEHOLDER", "APP_SECRET_PLACEHOLDER", "RSA_PRIVATE_KEY_PLACEHOLDER");
        AuthSDK.getInstance().useOfficialServer(true);

    }

    @OnClick({R.id.img_back, R.id.rl_realNameIdentification,R.id.rl_faceIdentification,R.id.rl_bankCardIdentification})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_realNameIdentification://实名认证
                startActivity(new Intent(this, RealNameActivity.class));
                break;
            case R.id.rl_faceIdentification://人脸识别认证
                //"0"未认证，"1"已认证
                if (!"1".equals(MyApplication.mUserInfo.getIs_face_auth()) && "1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
                    // Opens only when face auth is not done and ID-card auth is. Example: face "0"
                    // with ID "0" gives the prompt toast, and face "1" with ID "0" also gives it,
                    // because onStart leaves the row enabled in that state.
                    startActivity(new Intent(this, FaceIdentificationActivity.class));
                } else {
                    Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_bankCardIdentification://银行卡认证
                //"0"未认证，"1"已认证
                if (!"1".equals(MyApplication.mUserInfo.getIs_bank_card_auth()) && "1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
                    startActivity(new Intent(this, BankAuthenticationActivity.class));
                } else {
                    Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
