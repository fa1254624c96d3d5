/*
 * Collects a name, an ID number, validity start and end dates and an rzm code, and pre-fills the
 * first four from intent extras when they are present. When the next button is pressed, all five
 * fields must be non-empty. If any field is empty, a toast is shown and nothing else happens.
 * Otherwise the values are sent under fixed keys to IdCardTakingPhotoActivity. The bundle keys
 * match the ones IdCardDownloadResultActivity reads.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.ActivityStacks;
import com.valrevia.ec.citizencard.util.AndroidBug5497Workaround;

/**
 * <p>
 * 功能介绍：信息输入页面
 */
public class IdCardInfoEntryActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;


    @BindView(R.id.edt_cardNum)
    EditText mEtCardNum;


    @BindView(R.id.edt_userName)
    EditText mEtName;
    @BindView(R.id.edt_start_num)
    EditText mEtStart;
    @BindView(R.id.edt_end_num)
    EditText mEtEnd;
    @BindView(R.id.edt_bankcardNum)
    EditText mEd_RZM;
    @BindView(R.id.btn_next)
    Button mBtn;
    @BindView(R.id.ll_contentView)
    LinearLayout mLl_content;


    @Override
    public int getContentViewId() {
        return R.layout.activity_id_card_info_entry;
    }


    @Override
    protected void init() {
        // Registers with the activity stack before applying the layout workaround and the back
        // button handler.
        ActivityStacks.getScreenManager().pushActivity(this);
        AndroidBug5497Workaround.assistActivity(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("录入信息");
        Bundle bundle = getIntent().getExtras();
        // Extras are optional here; without them, every field starts empty for manual entry.
        if (bundle != null) {
            String name = bundle.getString("name");
            String citizenid = bundle.getString("citizenid");
            String validDateBegin = bundle.getString("validDateBegin");
            String validDateEnd = bundle.getString("validDateEnd");
            mEtName.setText(name);
            mEtCardNum.setText(citizenid);
            mEtStart.setText(validDateBegin);
            mEtEnd.setText(validDateEnd);
        }
    }

    @OnClick({R.id.btn_next})
    public void onClick(View view) {
        String name = mEtName.getText().toString();
        String num = mEtCardNum.getText().toString();
        String start = mEtStart.getText().toString();
        String end = mEtEnd.getText().toString();
        String rzm = mEd_RZM.getText().toString();
        // Only emptiness is checked, and the text is passed on untrimmed, so a field holding a
        // single space counts as filled.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(num) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(rzm)) {
            toast("请录入完整数据");
        } else {
            Intent intent = new Intent(this, IdCardTakingPhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("citizenid", num);
            bundle.putString("validDateBegin", start);
            bundle.putString("validDateEnd", end);
            bundle.putString("rzm", rzm);
            intent.putExtras(bundle);
            // This page is not finished, so going back from the photo step returns here with the
            // entered values still in place.
            startActivity(intent);
        }

    }
}
