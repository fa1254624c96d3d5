/*
 * Shows the ID-card certificate screen with two buttons: the download button opens
 * IdcardCaptorActivity and the back button closes this screen.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.ActivityStacks;

public class IdCardCertificateActivity extends BaseActivity {

    @BindView(R.id.iv_download)
    ImageView mIvDownload;//下载按钮
    @BindView(R.id.iv_back)
    ImageView mIvBack;//返回按钮

    @Override
    public int getContentViewId() {
        return R.layout.activity_id_card_certificate;
    }

    @Override
    protected void init() {
        // Pushes this activity onto the stack held by ActivityStacks each time init runs. Nothing
        // in this class pops it.
        ActivityStacks.getScreenManager().pushActivity(this);
    }

    @OnClick({R.id.iv_download, R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download:
                // This screen is not finished here, so leaving the captor screen returns to it.
                startActivity(new Intent(this, IdcardCaptorActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


}
