/*
 * Shows MyWalletActivity's shared card list on the activity_resetpaypwd2 layout, with a next
 * button that moves on to VerifyBankCardInfoActivity. The list is built with ChooseBankCardAdapter
 * on a vertical linear layout. Item taps do nothing in this activity itself.
 */
package com.valrevia.ec.citizencard.ui.activity.wallet;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.ChooseBankCardAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;

import java.util.ArrayList;

public class ChooseBankCardVerifyActivity extends BaseActivity {
    @BindView(R.id.recyclerview_choose_bank_card)
    RecyclerView recyclerView_bank_list;

    private ArrayList<BankCardObj> mData;

    private ChooseBankCardAdapter mChooseBankCardAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_resetpaypwd2;
    }

    @Override
    protected void init() {
        super.init();
        // Holds a reference to the shared static list, not a copy.
        mData = MyWalletActivity.mData;
        initRecyclerView();
    }


    private void initRecyclerView() {
        mChooseBankCardAdapter = new ChooseBankCardAdapter(this, mData);
        mChooseBankCardAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
            }
        });

        recyclerView_bank_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView_bank_list.setItemAnimator(new DefaultItemAnimator());
        recyclerView_bank_list.setAdapter(mChooseBankCardAdapter);
    }

    @OnClick({R.id.img_back, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_next:
                // Starts the verification screen without extras and leaves this screen on the back
                // stack.
                startActivity(new Intent(this, VerifyBankCardInfoActivity.class));
                break;

        }
    }


}
