/*
 * Confirmation screen shown after a card app download succeeds. The back image just closes it, and
 * the button opens MainActivity and then closes this screen so that it is not left on the back
 * stack.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;

public class CardDownloadSuccessActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.tv_description)
    TextView tv_description;
    @Override
    public int getContentViewId() {
        return R.layout.activity_carddownloadsuccess;
    }

    @Override
    protected void init() {
        super.init();
    }

    @OnClick({R.id.img_back,R.id.btn_toCardManager})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            // Opens the main screen for card management; calling finish afterwards stops the back
            // button from returning to this page.
            case R.id.btn_toCardManager:
                startActivity(new Intent(CardDownloadSuccessActivity.this,MainActivity.class));
                finish();
                break;

        }
    }
}
