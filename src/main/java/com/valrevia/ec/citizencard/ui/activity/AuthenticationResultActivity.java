/*
 * Shows the outcome of an identity authentication passed in the boolean "result" extra. When the
 * optional "personal_code" extra is non-empty, it also shows that code. The result picks the icon,
 * the message and the button text. On success the submit button opens MainActivity; on failure it
 * closes this screen, returning to the previous one.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;

public class AuthenticationResultActivity extends BaseActivity {

    @BindView(R.id.tv_complete)
    TextView mTvComplete;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.iv_result)
    ImageView mIvResult;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    @BindView(R.id.tv_personal_code)
    TextView mTvPersonalCode;
    @BindView(R.id.ll_personal_code)
    LinearLayout mLlPersonalCode;
    @BindView(R.id.v_divider)
    View mVDivider;

    /**
     * Defaults to false when the launching intent carries no "result" extra, so a missing extra
     * shows the failure state.
     */
    private boolean result;

    @Override
    public int getContentViewId() {
        return R.layout.activity_authentication_result;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        result = intent.getBooleanExtra("result", false);
        String personal_code = intent.getStringExtra("personal_code");
        // The divider and personal-code row are shown together and hidden together, depending on
        // whether a code was passed.
        if (!TextUtils.isEmpty(personal_code)) {
            mVDivider.setVisibility(View.VISIBLE);
            mLlPersonalCode.setVisibility(View.VISIBLE);
            mTvResult.setText(R.string.identificationSuccess);
            mTvPersonalCode.setText("个人码："+personal_code);
        } else {
            mVDivider.setVisibility(View.GONE);
            mLlPersonalCode.setVisibility(View.GONE);
        }

        // This block runs after the personal-code block, so its message is the one that remains in
        // mTvResult.
        if (result) {
            mIvResult.setImageResource(R.mipmap.icon_success);
            mTvResult.setText(R.string.successTip);
            mBtnSubmit.setText(R.string.successEnd);
        } else {
            mIvResult.setImageResource(R.mipmap.icon_failed);
            mTvResult.setText(R.string.failedTip);
            mBtnSubmit.setText(R.string.failedEnd);
        }
    }

    @OnClick({R.id.tv_complete, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_complete:
                finish();
                break;
            case R.id.btn_submit:
                // On success MainActivity is started without finishing this screen; on failure the
                // screen finishes.
                if (result)
                    startActivity(new Intent(this, MainActivity.class));
                else
                    finish();
                break;
        }
    }

    /**
     * Binding runs after super.onCreate, so the annotated fields and the click handler attach to
     * the views present at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
