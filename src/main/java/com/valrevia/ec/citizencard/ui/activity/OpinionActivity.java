package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

/**
 * 意见反馈: sends the typed opinion (at most 500 characters) to the app backend, which keeps it
 * with the user. Empty (or blank) text is not sent; a guest is sent to log in first.
 */
public class OpinionActivity extends BaseActivity {

    @BindView(R.id.ed_opinion)
    EditText mEt_opinion;

    @Override
    public int getContentViewId() {
        return R.layout.activity_opinion;
    }

    @OnClick({R.id.img_back, R.id.btn_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit:
                submitOpinion();
                break;
            default:
                break;
        }
    }

    private void submitOpinion() {
        hintKeyBoard();
        String content = mEt_opinion.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请输入您的意见");
            return;
        }
        // The backend keeps each opinion with its user: a guest logs in first.
        if (!MyApplication.isLogin) {
            startActivity(new Intent(this, PwdLoginActivity.class));
            return;
        }
        showLoadingDialog("正在提交");
        HttpCenter.submitOpinion(content, MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                toast("提交成功，感谢您的反馈");
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(OpinionActivity.this, errorCode, "提交失败");
                }
            }
        });
    }
}
