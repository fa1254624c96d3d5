/*
 * Runs the wallet home screen. It steps the signed-in user through a numeric wallet state kept on
 * MyApplication.mUserInfo, and once that state reaches 4 it shows the balance and bound cards. On
 * each onStart it either refreshes the balance and cards (state 4) or, for states 0 to 2, checks
 * identity verification. For a verified user it then chains queryOpenAccountState, openAccount
 * when needed, and queryPayPwdState, which settles the state at 3 or 4. The action buttons gate on
 * checkWalletStateAndJump, which may redirect to identity verification or a pay-password screen,
 * and onStop saves the user object to preferences.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.MyBindCardListAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.request.AccountPwdServiceRequest;
import com.valrevia.ec.citizencard.request.OpenAccountRequest;
import com.valrevia.ec.citizencard.response.AccountPwdServiceResponse;
import com.valrevia.ec.citizencard.response.BindCardResponse;
import com.valrevia.ec.citizencard.response.QueryBindCardListResponse;
import com.valrevia.ec.citizencard.response.QueryOpenAccountStateResponse;
import com.valrevia.ec.citizencard.response.WalletBalanceResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

/**
 * 必须是已经实名认证
 */

public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.tv_balance)
    TextView tv_balance;
    @BindView(R.id.tv_card_num)
    TextView tv_card_num;
    @BindView(R.id.recyclerview_bank_card)
    RecyclerView recyclerview_bank_card;
    @BindView(R.id.view_no_bank_card)
    View view_no_bank_card;
    private MyBindCardListAdapter myBindCardListAdapter;
    /**
     * Shared with MyBindBankCardListActivity, which reads it in its own init. It stays null until
     * a card query returns a non-empty list, and it is emptied in place when a later query finds
     * none.
     */
    static ArrayList<BankCardObj> mData;
    /**
     * Last balance string from the server, handed to CashoutActivity. It stays "0" until
     * queryBalance succeeds.
     */
    private String mBalance = "0";

    @Override
    public int getContentViewId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void init() {
        super.init();
        // The adapter gets whatever mData holds now, which can be a list left from an earlier
        // visit because the field is static. The no-card view shows until a card query succeeds.
        initRecyclerView();
        view_no_bank_card.setVisibility(View.VISIBLE);
        recyclerview_bank_card.setVisibility(View.GONE);
    }

    @Override
    protected void loadDatas() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        //记得保存当前的钱包状态
        PreferencesUtil.putObject("userinfo", MyApplication.mUserInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("MyWalletActivity", "重新进入页面  " + MyApplication.mUserInfo.getWalletState());
        // State 4 means setup is complete, so the screen only reloads balance and cards. This runs
        // on every return, for example after the bind web page closes.
        if (MyApplication.mUserInfo.getWalletState() == 4) {
            Log.e("MyWalletActivity", "刷新数据和余额");
            queryBalance();
            queryBindCardList();
        }
        // States 0, 1 and 2 are re-evaluated on every start, so a user who completed identity
        // verification elsewhere moves from 1 to 2 here. State 3 matches neither branch and is
        // acted on only when an action calls checkWalletStateAndJump.
        if (MyApplication.mUserInfo.getWalletState() == 0 || MyApplication.mUserInfo.getWalletState() == 2 || MyApplication.mUserInfo.getWalletState() == 1) {
            if (!isVerifyId()) {
                //未实名认证，钱包状态置为1
                MyApplication.mUserInfo.setWalletState(1);
            } else {
                MyApplication.mUserInfo.setWalletState(2);
                // The account check runs 500 ms later on the UI thread, unless the screen is
                // finishing by then. It is what moves state 2 on to 3 or 4.
                tv_balance.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showLoadingDialog("正在查询,请稍候");
                            queryOpenAccountState();
                        }
                    }
                }, 500L);
            }
        }
    }

    private void initRecyclerView() {
        // mData may be null at this point. The adapter receives it as is, and updateData supplies
        // the list once a query returns cards.
        myBindCardListAdapter = new MyBindCardListAdapter(this, mData);
        myBindCardListAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // 最后一项是添加银行卡
                if (position == mData.size()) {
                    bindCard();
                } else {
                    // The selected card reaches UnbindCardActivity through its static field, which
                    // is set before the activity starts.
                    UnbindCardActivity.mData = mData.get(position);
                    startActivity(new Intent(MyWalletActivity.this, UnbindCardActivity.class));
                }
            }
        });
        recyclerview_bank_card.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview_bank_card.setItemAnimator(new DefaultItemAnimator());
        recyclerview_bank_card.addItemDecoration(new MyGridRecycleViewDivider(AppUtil.dpToPx(5, this), 0, 0));
        recyclerview_bank_card.setAdapter(myBindCardListAdapter);
    }

    /**
     * On success, the balance text and mBalance change together. A null payload or a failed
     * request leaves the previous value shown, with no message.
     */
    private void queryBalance() {
        HttpCenter.queryWalletBalance(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<WalletBalanceResponse>() {
            @Override
            public void onSuccess(WalletBalanceResponse response) {
                if (response.getData() != null && response.getData().getAccbal() != null) {
                    mBalance = response.getData().getAccbal();
                    tv_balance.setText(response.getData().getAccbal());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    private boolean isVerifyId() {
        // Only the exact string "1" counts as verified. Null or any other value means not
        // verified.
        return "1".equals(MyApplication.mUserInfo.getIs_id_card_auth());
    }

    /**
     * Sets state 3 before asking whether a pay password exists. If that query fails, the state
     * stays at 3 rather than going back to 2.
     */
    private void onAccountOpened() {
        MyApplication.mUserInfo.setWalletState(3);
        queryPayPwdState();
    }

    /**
     * 查询开户状态
     */
    private void queryOpenAccountState() {
        // Flags "00" to "03" all count as an opened account, and "99" leads to openAccount. The
        // loading dialog shown before this call stays up through the chain, and queryPayPwdState
        // or a failure path closes it.
        HttpCenter.queryOpenAccountState(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<QueryOpenAccountStateResponse>() {
            @Override
            public void onSuccess(QueryOpenAccountStateResponse response) {
                if (response.getData() != null) {
                    if ("00".equals(response.getData().getFlag())) {
                        onAccountOpened();
                    } else if ("01".equals(response.getData().getFlag())) {
                        onAccountOpened();
                    } else if ("02".equals(response.getData().getFlag())) {
                        onAccountOpened();
                    } else if ("03".equals(response.getData().getFlag())) {
                        onAccountOpened();
                    } else if ("99".equals(response.getData().getFlag())) {
                        //---99（还没开户的）-------去开户
                        openAccount();
                    }
                } else {
                    dismissLoadingDialog();
                    showMessageDialog("服务器异常", "知道了");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 开户
     */
    private void openAccount() {
        // The papers type is fixed at "10", and the id number, uid and name come from the
        // signed-in user. Success continues into onAccountOpened. Failure only closes the loading
        // dialog and leaves the state at 2.
        OpenAccountRequest request = new OpenAccountRequest();
        request.setPapers_type("10");
        request.setPapers_code(MyApplication.mUserInfo.getId_card_no());
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setUser_name(MyApplication.mUserInfo.getName());
        HttpCenter.openAccount(request, MyApplication.mUserInfo.getToken(), new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                onAccountOpened();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 查询已经绑定的银行卡
     */
    private void queryBindCardList() {
        HttpCenter.queryBindCardList(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<QueryBindCardListResponse>() {
            @Override
            public void onSuccess(QueryBindCardListResponse response) {
                // A null or empty reply is treated as no cards. The shared list is emptied in
                // place, so any screen holding the same list object also sees it empty, and the
                // count shows zero.
                if (response.getData() != null && response.getData().size() > 0) {
                    mData = response.getData();
                    // For 2 cards the count reads "2张".
                    tv_card_num.setText(mData.size() + "张");
                    recyclerview_bank_card.setVisibility(View.VISIBLE);
                    view_no_bank_card.setVisibility(View.GONE);
                    myBindCardListAdapter.updateData(mData);
                } else {
                    if (mData != null && mData.size() > 0) mData.clear();
                    haveNoBindCard();
                }

            }

            // A failed card query changes nothing on screen.
            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    private void haveNoBindCard() {
        tv_card_num.setText("0张");
        recyclerview_bank_card.setVisibility(View.GONE);
        view_no_bank_card.setVisibility(View.VISIBLE);
    }

    private void queryPayPwdState() {
        AccountPwdServiceRequest request = new AccountPwdServiceRequest();
        // The reply's pwd_state decides the state: "0" keeps 3, and any other value moves to 4 and
        // loads the balance and cards.
        request.setType("4");
        request.setUid(MyApplication.mUserInfo.getUid());
        request.setUser_name(MyApplication.mUserInfo.getName());
        HttpCenter.manageWalletPwd(request, MyApplication.mUserInfo.getToken(), new HttpCenter.ActionListener<AccountPwdServiceResponse>() {
            @Override
            public void onSuccess(AccountPwdServiceResponse response) {
                if (response.getData() != null) {
                    if ("0".equals(response.getData().getPwd_state())) {
                        //开通了钱包但是未设置支付密码，需要设置支付密码
                        MyApplication.mUserInfo.setWalletState(3);
                    } else {
                        //开通了钱包设置支付密码了,设置钱包状态为4才允许进去----当前状态改是4
                        MyApplication.mUserInfo.setWalletState(4);
                        queryBalance();
                        queryBindCardList();
                    }
                } else {
                    showMessageDialog("服务器异常", "知道了");
                }
                // This runs after either branch, so the dialog from onStart closes whatever the
                // reply says. A null payload shows the server error message and leaves the state
                // at 3.
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
            }
        });
    }

    private void showDialogAskToIdVerify() {
        // Outside taps are disabled, and any other dismissal, such as back or cancel, finishes
        // this screen. The confirm button swaps in a listener that opens identity verification
        // instead, so confirming keeps the wallet open underneath.
        final MyDialog1 myDialog1 = new MyDialog1(MyWalletActivity.this, R.layout.mydialog);
        myDialog1.setMessage("请先进行实名认证！");
        myDialog1.setBtnText("确定", "取消");
        myDialog1.setCanceledOnTouchOutside(false);
        myDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        myDialog1.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(MyWalletActivity.this, IdentityAuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
                myDialog1.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog1.dismiss();
            }
        });
        myDialog1.show();
    }

    @OnClick({R.id.img_back, R.id.img_wallet_setting, R.id.view_recharge, R.id.view_cashout, R.id.view_order_record, R.id.view_to_mycard, R.id.view_no_bank_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_wallet_setting://------------钱包设置
                // Settings open only at state 4. In every other state checkWalletStateAndJump has
                // already shown a dialog or started another screen.
                if (checkWalletStateAndJump() == 4)
                    startActivity(new Intent(this, PayPwdSettingActivity.class));
                break;
            case R.id.view_recharge://------------判断是否有绑定银行卡
                // Recharge needs state 4 and at least one card. With no cards, the dialog offers
                // to start binding right away.
                if (checkWalletStateAndJump() == 4) {
                    if (mData != null && mData.size() > 0) {
                        startActivity(new Intent(this, BalanceRechargeActivity.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("还未绑卡，请先进行绑卡操作");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                bindCard();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            case R.id.view_cashout:
                // Cash-out checks for cards first, so a user with no cards gets the toast even
                // when the wallet is not set up. Only with cards does the state check, and any
                // redirect, happen.
                if (mData != null && mData.size() != 0) {
                    if (checkWalletStateAndJump() == 4) {
                        Intent intent = new Intent(this, CashoutActivity.class);
                        intent.putExtra("balance", mBalance);
                        startActivity(intent);
                    }
                } else {
                    toast("未发现已绑定的银行卡");
                }
                break;
            case R.id.view_order_record:
                startActivity(new Intent(this, WalletRecordActivity.class));
                break;
            case R.id.view_to_mycard:
                // Opens the full card list with no state check. That screen reads the static
                // mData.
                startActivity(new Intent(this, MyBindBankCardListActivity.class));
                break;
            case R.id.view_no_bank_card:
                if (checkWalletStateAndJump() == 4) {
                    bindCard();
                }
                break;
        }
    }


    /**
     * 钱包状态不是4时，未实名认证就提示实名认证，否则跳转到重设支付密码界面
     * 返回当前的钱包状态
     */
    private int checkWalletStateAndJump() {
        // Neither the dialog nor startActivity changes the state, so the value returned is the one
        // read on entry. For state 3 this opens ResetPayPwdActivity with operateType 2 and returns
        // 3, so the caller does nothing more.
        if (MyApplication.mUserInfo.getWalletState() == 1) {

            showDialogAskToIdVerify();

        } else if (MyApplication.mUserInfo.getWalletState() != 4) {
            //跳转到重设支付密码界面
            Intent intent = new Intent(this, ResetPayPwdActivity.class);
            intent.putExtra("operateType", 2);
            startActivity(intent);
        }
        return MyApplication.mUserInfo.getWalletState();
    }

    /**
     * Asks the server for bind parameters using the user's uid and token, and opens them in
     * WebViewActivity. The new card appears on the next onStart, once the state is 4.
     */
    private void bindCard() {
        showLoadingDialog("请稍后...");
        HttpCenter.bindCard(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getToken(), "http://wallet.bind.example", new HttpCenter.ActionListener<BindCardResponse>() {
            @Override
            public void onSuccess(BindCardResponse response) {
                dismissLoadingDialog();
                if (response.getData() != null) {
                    String bind_param = response.getData().getBind_param();
                    Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
                    intent.putExtra("urlData", bind_param);
                    intent.putExtra("title", "绑定银行卡");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                // Expired tokens go to the base screen's handler and other errors to a toast. The
                // dialog is already closed either way.
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(MyWalletActivity.this, errorCode, errorMsg);
                }
            }
        });
    }
}
