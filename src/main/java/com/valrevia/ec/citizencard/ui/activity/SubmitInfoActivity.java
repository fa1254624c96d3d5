/*
 * Edits one profile field of the signed-in user, the nickname or the signature, chosen by the
 * "flag" intent extra. init() fills the box from MyApplication.mUserInfo and sets the length cap.
 * It also adds a watcher that keeps the remaining-character counter and the submit button's look
 * and clickability in step with the text. On submit, a nickname is sent to the server and saved
 * locally only after success. A signature is saved locally and the screen closed before its
 * request is sent. With no user info loaded, nothing is set up.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.UpdatePersonInfoRequest;
import com.valrevia.ec.citizencard.util.HttpCenter;

public class SubmitInfoActivity extends BaseActivity {

    @BindView(R.id.ed_info)
    EditText mEt_info;

    @BindView(R.id.tv_character_num)
    TextView tv_character_num;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.btn_submit)
    Button btn_submit;

    /**
     * Cap used by the counter; onSetName and onSetSign overwrite it with 20 or 50, and it has to
     * match the LengthFilter set beside it or the counter stops reflecting the real limit.
     */
    private int mostInputCharacterNum = 50;

    private String token;
    private String flag;   // 传递进来的是name还是sign

    @Override
    public int getContentViewId() {
        return R.layout.activity_submit_info;
    }

    @Override
    protected void init() {

        // Without a loaded user, the views keep their layout defaults and no watcher is attached.
        if (MyApplication.mUserInfo != null) {

            token = MyApplication.token;
            flag = getIntent().getStringExtra("flag");

            if (flag.equals("name")) {
                onSetName();
            } else if (flag.equals("sign")) {
                onSetSign();
            }

            // Runs after the field is prefilled, so the button state and counter reflect the
            // existing name or signature rather than an empty box.
            if (TextUtils.isEmpty(mEt_info.getText().toString())) {
                onSubmitUnable();
            } else {
                onSubmitAble();
            }

            // Remaining characters; for example, a 6-character nickname under the 20 cap shows 14.
            tv_character_num.setText(String.valueOf(mostInputCharacterNum - mEt_info.getText().toString().length()));

            mEt_info.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    tv_character_num.setText(String.valueOf(mostInputCharacterNum - mEt_info.getText().toString()
                            .length()));

                    if (TextUtils.isEmpty(mEt_info.getText().toString())) {
                        onSubmitUnable();
                    } else {
                        onSubmitAble();
                    }
                }
            });
        }
    }

    /**
     * 提交按钮可以点击
     */
    private void onSubmitAble() {
        btn_submit.setBackgroundResource(R.drawable.shape_submit_personal_info_button);
        btn_submit.setClickable(true);
    }

    /**
     * 提交按钮不能用
     */
    private void onSubmitUnable() {
        btn_submit.setBackgroundResource(R.drawable.shape_gray6c_corner5dp);
        btn_submit.setClickable(false);
    }

    /**
     * 设置昵称
     */
    private void onSetName() {
        mostInputCharacterNum = 20;
        mEt_info.setText(MyApplication.mUserInfo.getUsername());
        mEt_info.setHint("好的昵称可以更好地彰显你的个性！");
        mEt_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        tv_title.setText("昵称");
    }

    /**
     * 设置个性签名
     */
    private void onSetSign() {
        mostInputCharacterNum = 50;
        mEt_info.setText(MyApplication.mUserInfo.getRemark());
        mEt_info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mEt_info.setHint("介绍下自己，大家更容易记住你哦~");

        tv_title.setText("个性签名");
    }

    @OnClick({R.id.img_back, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                submitInfo();
                break;

            default:
                break;
        }
    }

    private void submitInfo() {

        hintKeyBoard();

        if (TextUtils.isEmpty(mEt_info.getText().toString())) {
            toast("输入不能为空");

        } else {

            if ("name".equals(flag)) {

                // Any space anywhere in the name rejects it, leading and trailing ones included;
                // other whitespace such as tabs is not checked.
                if (mEt_info.getText().toString().contains(" ")) {
                    toast("用户名不能包含空格");
                } else {

                    showLoadingDialog("正在设置");

                    UpdatePersonInfoRequest infoRequest = new UpdatePersonInfoRequest();

                    // Captured as final so the success callback stores exactly the text that was
                    // sent, even if the box changes while the request is pending.
                    final String userName = mEt_info.getText().toString();
                    infoRequest.setUsername(userName);
                    HttpCenter.updatePersonInfo(infoRequest, token, new HttpCenter.Listener() {
                        @Override
                        public void onSuccess() {

                            dismissLoadingDialog();
                            MyApplication.mUserInfo.setUsername(userName);
                            // The local copy and the persisted login info change only after the
                            // server accepts the name; on failure the server's message is shown
                            // and the screen stays open for another try.
                            MyApplication.saveLoginInfo(true, MyApplication.mUserInfo);
                            finish();
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {

                            dismissLoadingDialog();
                            showMessageDialog(errorMsg, "确定");
                        }
                    });
                }
            } else if ("sign".equals(flag)) {

                if (TextUtils.isEmpty(mEt_info.getText().toString())) {
                    toast("输入不能为空");
                } else {
                    UpdatePersonInfoRequest infoRequest = new UpdatePersonInfoRequest();
                    String remark = mEt_info.getText().toString();
                    infoRequest.setRemark(remark);
                    // The signature is stored locally and the screen closed before the request
                    // goes out, and its listener ignores the outcome, so the local value is kept
                    // whatever the server answers.
                    MyApplication.mUserInfo.setRemark(remark);
                    MyApplication.saveLoginInfo(true, MyApplication.mUserInfo);
                    finish();

                    HttpCenter.updatePersonInfo(infoRequest, token, new HttpCenter.Listener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {

                        }
                    });
                }
            }
        }
    }
}
