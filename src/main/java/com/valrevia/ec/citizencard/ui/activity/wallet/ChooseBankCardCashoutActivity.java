/*
 * Lists the cards from MyWalletActivity's static card list so the user can pick the withdrawal
 * card. Tapping a card marks it as the only chosen one in that shared list. It then returns the
 * card's position to the caller with RESULT_OK and closes. CashoutActivity uses that position to
 * reread the card from the same list.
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
import com.valrevia.ec.citizencard.adapter.ChooseBankCardCashoutAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.BankCardObj;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;

import java.util.ArrayList;

public class ChooseBankCardCashoutActivity extends BaseActivity {
    @BindView(R.id.recyclerview_bank_card)
    RecyclerView recyclerview_bank_card;

    private ArrayList<BankCardObj> mData;

    private ChooseBankCardCashoutAdapter mChooseBankCardCashoutAdapter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_choosebankcard_cashout;
    }

    @Override
    protected void init() {
        super.init();
        // Assigns the same list object, not a copy, so chosen flags set here are what
        // CashoutActivity sees afterwards.
        mData = MyWalletActivity.mData;
        initRecyclerView();
    }


    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Closing with back sets no result, so the caller keeps its current card.
                finish();
                break;
        }
    }


    private void initRecyclerView() {
        mChooseBankCardCashoutAdapter = new ChooseBankCardCashoutAdapter(this, mData);
        mChooseBankCardCashoutAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // Clears every other card's chosen flag so that exactly the tapped card is chosen,
                // then returns its index under "position".
                for (int i = 0; i < mData.size(); i++) {
                    if (i == position) {
                        mData.get(i).setChoosed(true);
                    } else {
                        mData.get(i).setChoosed(false);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        recyclerview_bank_card.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview_bank_card.setItemAnimator(new DefaultItemAnimator());
        recyclerview_bank_card.setAdapter(mChooseBankCardCashoutAdapter);
    }


}
