/*
 * Shows the user's bound bank cards in a vertical list, where a tap opens the unbind screen for
 * that card or starts binding a new one. The list begins as the static card list held by
 * MyWalletActivity, read during init. The server is queried again only after the user has tapped
 * an item and come back, because the tap sets a flag that onStart checks and clears. Both requests
 * use the signed-in user's uid and token from MyApplication, and a token-expired error goes to
 * checkTheTokenOutOfDate instead of a toast.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.MyBindCardListAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.response.BindCardResponse;
import com.valrevia.ec.citizencard.response.QueryBindCardListResponse;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.WebViewActivity;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

public class MyBindBankCardListActivity extends BaseActivity {
    @BindView(R.id.recyclerview_bank_card)
    RecyclerView recyclerview_bank_card;
    @BindView(R.id.show_no_bank_card)
    View mEmptyCard;
    /**
     * Starts as the same list object as MyWalletActivity.mData. A successful refresh reassigns
     * only this field, so the static field keeps pointing at the earlier list.
     */
    private ArrayList<BankCardObj> mData;
    private MyBindCardListAdapter myBindCardListAdapter;
    /**
     * Set by every item tap and cleared by onStart before it queries, so one reload follows each
     * trip to another screen.
     */
    private boolean isNeedQueryBankCardList=false;
    @Override
    public int getContentViewId() {
        return R.layout.activity_bindbankcardlist;
    }

    @Override
    protected void init() {
        // Read by reference from MyWalletActivity's static field, which is still null if that
        // screen never received a non-empty card list. It must be read before initRecyclerView
        // hands it to the adapter.
        mData=MyWalletActivity.mData;
        initRecyclerView();

    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 从绑卡或解绑页面返回时重新查询银行卡列表
        if(isNeedQueryBankCardList){
            isNeedQueryBankCardList=false;
            queryBindCardList();
        }else if(mData!=null&&mData.size()>0){
            mEmptyCard.setVisibility(View.GONE);
        }else{
            mEmptyCard.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A null data payload leaves both mData and the adapter untouched, but the empty view is still
     * recomputed from whatever mData holds.
     */
    private  void queryBindCardList(){
        HttpCenter.queryBindCardList(MyApplication.mUserInfo.getUid(), MyApplication
                .mUserInfo.getToken(), new HttpCenter.ActionListener<QueryBindCardListResponse>() {
            @Override
            public void onSuccess(QueryBindCardListResponse response) {
                if (response.getData() != null) {
                    mData = response.getData();
                    myBindCardListAdapter.updateData(mData);
                }
                Log.e("MyBindBank","请求的数据："+mData);
                if (mData != null&&mData.size()>0) {
                    mEmptyCard.setVisibility(View.GONE);
                }else{
                    mEmptyCard.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Token expiry is passed to the base screen's handler. Any other code becomes a
                // toast, and the list stays as it was.
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(MyBindBankCardListActivity.this, errorCode, errorMsg);
                }
            }
        });
    }
    private void initRecyclerView() {
        myBindCardListAdapter=new MyBindCardListAdapter(this,mData);
        myBindCardListAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                isNeedQueryBankCardList=true;
                // 最后一项是添加银行卡
                if(position==mData.size()){
                    bindCard();
                }else{
                    // The chosen card reaches UnbindCardActivity through that class's static field
                    // rather than the intent, so it must be set before startActivity.
                    UnbindCardActivity.mData=mData.get(position);
                    startActivity(new Intent(MyBindBankCardListActivity.this,UnbindCardActivity.class));
                }
            }
        });
        recyclerview_bank_card.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerview_bank_card.setItemAnimator(new DefaultItemAnimator());
        // Row spacing comes from 5 dp converted to pixels for this screen's density.
        recyclerview_bank_card.addItemDecoration(new MyGridRecycleViewDivider(AppUtil.dpToPx(5,this),0,0));
        recyclerview_bank_card.setAdapter(myBindCardListAdapter);
    }
    private void bindCard() {
        // Both callbacks dismiss the loading dialog, so it is closed whichever way the request
        // ends.
        showLoadingDialog("请稍后...");
        HttpCenter.bindCard(MyApplication.mUserInfo.getUid(), MyApplication.mUserInfo.getToken(), "http://wallet.bind.example", new HttpCenter.ActionListener<BindCardResponse>() {
            @Override
            public void onSuccess(BindCardResponse response) {
                dismissLoadingDialog();
                if (response.getData() != null) {
                    // bind_param is opened in WebViewActivity as its urlData extra. With a null
                    // payload nothing opens, and the user only sees the dialog close.
                    String bind_param = response.getData().getBind_param();
                    Intent intent = new Intent(MyBindBankCardListActivity.this, WebViewActivity.class);
                    intent.putExtra("urlData", bind_param);
                    intent.putExtra("title", "绑定银行卡");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                if (errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(MyBindBankCardListActivity.this, errorCode, errorMsg);
                }
            }
        });
    }
}
