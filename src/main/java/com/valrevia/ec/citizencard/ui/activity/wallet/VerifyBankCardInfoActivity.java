/*
 * Collects a name, an ID number and a bank card number, checks them with the server, and on
 * success opens ResetPayPwdActivity in reset mode. This activity is the TextWatcher for all three
 * fields, so the next button is re-evaluated after any edit.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.HttpCenter;

/**
 * 重置支付密码前通过银行卡信息进行验证
 */
public class VerifyBankCardInfoActivity extends BaseActivity implements TextWatcher{

    @BindView(R.id.edt_name)
    EditText edt_name;
    @BindView(R.id.edt_id_num)
    EditText edt_id_num;
    @BindView(R.id.edt_bankcard_num)
    EditText edt_card_num;
    @BindView(R.id.btn_next)
    Button btn_next;

    @Override
    public int getContentViewId() {
        return R.layout.activity_resetpaypwd3;
    }

    @Override
    protected void init() {
        super.init();
        edt_card_num.addTextChangedListener(this);
        edt_id_num.addTextChangedListener(this);
        edt_name.addTextChangedListener(this);
    }

    @OnClick({R.id.img_back, R.id.btn_next})
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_next:
                verifyBankInfo();
                break;
        }
    }

    private void verifyBankInfo() {
        String name = edt_name.getText().toString();
        String cardId = edt_card_num.getText().toString();
        String Id = edt_id_num.getText().toString();

        // Sends "5" as the request type with the values read at tap time, using
        // MyApplication.token rather than the user info token the other wallet screens pass.
        HttpCenter.verifyBankCardInfo(MyApplication.mUserInfo.getUid(), MyApplication.token, "5", name, cardId, Id, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(VerifyBankCardInfoActivity.this, ResetPayPwdActivity.class);
                // Type 1 makes ResetPayPwdActivity skip old-password verification and finish
                // through resetPwd.
                intent.putExtra("operateType", 1);
                // The number that was verified, not the field's text now, is what resetPwd sends as
                // bank_no.
                intent.putExtra("bankCardNum", cardId);
                startActivity(intent);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Every failure shows the same message; errorCode and errorMsg are unused, and an
                // expired token gets no separate handling.
                toast("银行卡验证失败");
            }
        });
    }

    /**
     * Only afterTextChanged does work; the other two TextWatcher callbacks are required by the
     * interface.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled only while all three fields are non-empty; content is not checked
        // otherwise, so a single space in each field passes.
        if(edt_card_num.getText().length() > 0 && edt_id_num.getText().length() > 0 && edt_name.getText().length() > 0){
            btn_next.setEnabled(true);
        }else {
            btn_next.setEnabled(false);
        }
    }
}
