/*
 * Withdraws wallet balance to a bank card taken from the list MyWalletActivity keeps in its static
 * mData. On start, it selects the default card, or else the first card, marks it chosen and shows
 * its icon, name and last four digits. The amount field uses the same two-decimal filter and
 * positive-amount check as the recharge screen. Tapping next asks for the pay password through
 * InputPayPwdDialog. Only when that dialog returns RESULT_OK is the cash-out request sent. Another
 * card can be picked through ChooseBankCardCashoutActivity, which reports back a position into the
 * same shared list.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.request.CashOutRequest;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.dialog.InputPayPwdDialog;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

public class CashoutActivity extends BaseActivity {
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.edt_cashout_amount)
    TextView edt_cashout_amount;
    @BindView(R.id.tv_all_cashout)
    TextView tv_all_cashout;
    @BindView(R.id.img_bank_icon)
    ImageView img_bank_icon;
    @BindView(R.id.tv_bank_name)
    TextView tv_bank_name;
    @BindView(R.id.tv_bank_card_info)
    TextView tv_bank_card_info;
    @BindView(R.id.tv_available_balance)
    TextView tv_available_balance;


    /**
     * Request codes that onActivityResult uses to tell the password result from the card-choice
     * result.
     */
    private final int PAY_PWD_CODE = 99;
    private final int CHOOSE_BANK_CARD_CODE = 100;
    /**
     * Filled from the password dialog's "pwd" extra just before cashOut runs.
     */
    private String userPin = "";
    private String mBalance;

    /**
     * The card currently selected as the withdrawal target. While it is null, the next and
     * choose-card taps do nothing.
     */
    private BankCardObj mData;

    /**
     * Same rule as the recharge filter: a leading "." becomes "0.", and input is dropped once two
     * decimals exist.
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String s = null;

            if (dest.length() == 0 && source.equals(".")) {
                return s = "0.";
            }

            String[] str = dest.toString().split("\\.");

            if (str.length > 1 && str[1].length() > 1) {
                return "";
            }
            return s;
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_cashout;
    }

    @Override
    protected void init() {
        super.init();
        // When the shared card list is null, no card is selected and the card views keep their
        // layout defaults.
        if (MyWalletActivity.mData != null) {
            // 默认查找卡银行卡
            for (BankCardObj bankCardObj : MyWalletActivity.mData) {
                // Compares the default flag to "Y" case-insensitively, so "y" also counts. The
                // first matching card wins.
                if ("Y".equalsIgnoreCase(bankCardObj.getIs_default())) {
                    mData = bankCardObj;
                    bankCardObj.setChoosed(true);
                    break;
                }
            }

            // 兼容下，如果没有默认卡，选择集合的第一张卡
            if (mData == null) {
                // Relies on the shared list holding at least one card whenever it is non-null,
                // since get(0) is reached when no card is flagged default.
                mData = MyWalletActivity.mData.get(0);
                mData.setChoosed(true);
            }

            initCard(mData);
        }


        // The balance arrives as a string extra and is shown verbatim inside the available-balance
        // label.
        mBalance = getIntent().getStringExtra("balance");
        tv_available_balance.setText("可用余额" + mBalance + "元");

        edt_cashout_amount.setFilters(new InputFilter[]{
                inputFilter
        });

        edt_cashout_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables withdrawal only for non-empty text that parses to a value above zero.
                if (s.length() > 0 && Float.parseFloat(s.toString()) > 0) {
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setEnabled(false);
                }
            }
        });

    }

    private void initCard(BankCardObj data) {
        Glide.with(this).load(mData.getIocn()).into(img_bank_icon);
        tv_bank_name.setText(mData.getAccount_name());
        String cardNumLastNum = "";
        // Shows only the last four digits, and only when the number is longer than four
        // characters. For example, "6222020012345678" shows "5678", while a four-character number
        // shows no digits.
        if (!TextUtils.isEmpty(mData.getAccount_card()) && mData.getAccount_card().length() > 4) {
            cardNumLastNum = mData.getAccount_card().substring(mData.getAccount_card().length() - 4);
        }
        String cardType = mData.getAccount_type();
        // A missing account type, or the literal text "null", falls back to the savings-card
        // label.
        if (cardType == null || cardType.equals("null")) {
            tv_bank_card_info.setText("尾号" + cardNumLastNum + "储蓄卡");
        } else {
            tv_bank_card_info.setText("尾号" + cardNumLastNum + mData.getAccount_type());
        }
    }


    private void cashOut() {
        // Sends the card's encrypted account number, the PIN from the dialog and the field text as
        // the amount.
        CashOutRequest request = new CashOutRequest();
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setTo_acct_no(mData.getAcc_encrypt_card());
        request.setUsr_pin(userPin);
        request.setTrade_amt(edt_cashout_amount.getText().toString());

        HttpCenter.cashout(request, MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                // On success it shows a toast and closes the screen. An expired token goes to the
                // base token handling, and other failures are shown as an error toast.
                toast("提现成功");
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(CashoutActivity.this, errorCode, errorMsg);
                }
            }
        });

    }

    @Override
    protected void loadDatas() {
        // Reads the same balance extra that init reads, so whichever runs last leaves mBalance
        // holding that extra.
        mBalance = getIntent().getStringExtra("balance");
    }

    @OnClick({R.id.img_back, R.id.btn_next, R.id.view_choose_bank_card, R.id.tv_all_cashout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_next://提 现
                // Hides the soft keyboard before the password dialog opens over this screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                if (mData != null) {
                    startActivityForResult(new Intent(this, InputPayPwdDialog.class), PAY_PWD_CODE);
                }
                break;

            case R.id.view_choose_bank_card:
                if (mData != null) {
                    startActivityForResult(new Intent(this, ChooseBankCardCashoutActivity.class), CHOOSE_BANK_CARD_CODE);
                }
                break;

            case R.id.tv_all_cashout:
                // TextView.setText passes filters an empty destination, so the whole balance
                // string is accepted as is, whatever its number of decimals. The text watcher then
                // decides whether next is enabled.
                edt_cashout_amount.setText(mBalance);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PAY_PWD_CODE:// 输入支付密码
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK from the password dialog stores the PIN and starts the
                    // withdrawal. Cancelling sends nothing.
                    userPin = data.getStringExtra("pwd");
                    cashOut();
                }
                break;
            case CHOOSE_BANK_CARD_CODE:// 重选银行卡
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra falls back to position 0. The card is reread from the shared
                    // list, whose chosen flags the chooser has already updated.
                    int position = data.getIntExtra("position", 0);

                    mData = MyWalletActivity.mData.get(position);
                    initCard(mData);
                }
                break;
        }
    }
}
