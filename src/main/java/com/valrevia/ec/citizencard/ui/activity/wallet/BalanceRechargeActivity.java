/*
 * Shows an amount field for topping up the wallet and turns a server response into a payment web
 * page. An input filter limits the amount to two decimal places, and a text watcher enables the
 * next button only for a positive amount. Tapping next sends the recharge request for the
 * logged-in user. On success, the returned pay_param is handed to WebViewActivity.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.WalletRechargeRequest;
import com.valrevia.ec.citizencard.response.WalletRechargeResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

public class BalanceRechargeActivity extends BaseActivity {

    @BindView(R.id.edt_recharge_amount)
    EditText edt_recharge_amount;
    @BindView(R.id.btn_next)
    Button btn_next;

    /**
     * Keeps the amount to at most two decimals. A "." typed into an empty field becomes "0.". Once
     * the existing text has two digits after the point, every further insertion is dropped,
     * wherever the cursor is. Deletions still go through because their source is already empty.
     * Returning null accepts the input unchanged. Example: "12.3" plus "4" gives "12.34", and a
     * further "5" is rejected.
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = null;

            if (dest.length() == 0 && source.equals(".")) {
                return s = "0.";
            }

            // split drops trailing empty strings, so "12." yields a single part and the next digit
            // is still accepted.
            String[] str = dest.toString().split("\\.");

            if (str.length > 1 && str[1].length() > 1) {
                return "";
            }
            return s;
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_balance_recharge;
    }

    @Override
    protected void init() {
        super.init();
        edt_recharge_amount.setFilters(new InputFilter[]{
                inputFilter
        });

        edt_recharge_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button stays disabled for empty text and for values that parse to zero, such
                // as "0." or "0.00". "0.05" enables it.
                if (s.length() > 0 && Float.parseFloat(s.toString()) > 0) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });

    }

    /**
     * 充值 后台 产生 第三方支付需要的 数据
     */
    private void recharge() {
        // Sends the raw field text as the amount together with the current user's uid and fixed
        // recharge and trade-type values.
        WalletRechargeRequest request = new WalletRechargeRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setAmount(edt_recharge_amount.getText().toString());
        request.setRecharge("充值");
        request.setTrade_type("11");
        request.setReturn_url("http://wallet.recharge.example");

        HttpCenter.walletRecharge2(request, MyApplication.token, new HttpCenter.ActionListener<WalletRechargeResponse>() {
            @Override
            public void onSuccess(WalletRechargeResponse response) {
                // A success without data opens nothing and shows no message.
                if (response.getData() != null) {
                    String params = response.getData().getPay_param();
                    Intent intent = new Intent(BalanceRechargeActivity.this, WebViewActivity.class);
                    intent.putExtra("urlData", params);
                    intent.putExtra("title", "余额充值");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // An expired token goes to the base activity's token handling, and every other
                // failure is shown as a toast built from the code and message.
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(BalanceRechargeActivity.this, errorCode, errorMsg);
                }
            }
        });
    }


    @OnClick({R.id.img_back, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_next://充  值
                recharge();
                break;

        }
    }
}
