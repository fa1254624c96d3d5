/*
 * Settings screen that opens the login-password reset and fingerprint-password screens and turns
 * the card connection on or off. The connection state lives in MyApplication.isConnect, which is
 * shared with the rest of the app. onClick reads it to decide whether to disconnect or to open the
 * connect guide. onStart copies it into the switch each time the screen becomes visible, so the
 * switch follows whatever the guide left behind.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.view.SwitchView;

/**
 * 密码设置页
 */
public class PwdSettingActivity extends BaseActivity {
    @BindView(R.id.view_connectState)
    SwitchView mConnectStateView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_pwdsetting;
    }

    @Override
    protected void init() {
        super.init();
        // A tap on the switch comes here rather than to its click listener.
        mConnectStateView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                onClick(view);
            }

            @Override
            public void toggleToOff(View view) {
                onClick(view);
            }
        });
    }

    @OnClick({R.id.img_back, R.id.view_login_pwd, R.id.view_finger_pwd, R.id.view_connectState})
    public void onClick(View view) {
        // The switch's toggles reach this method through the listener set in init, so both on and
        // off land in the same connect case as a bound click.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.view_login_pwd:
                startActivity(new Intent(this, ResetPwdActivity.class));
                break;
            case R.id.view_finger_pwd:
                startActivity(new Intent(this, SetFingerPwdActivity.class));
                break;
            case R.id.view_connectState:
                // Off closes the card's link; on opens the connect guide, and onStart shows the
                // state on return.
                if (MyApplication.isConnect) {
                    MyApplication.disconnect();
                    // Only the off path flips the switch by hand; the on path leaves it alone
                    // until the activity starts again.
                    mConnectStateView.toggleSwitch(false);
                } else {
                    startActivity(new Intent(this, ConnectCardGuideActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mConnectStateView.canHandlerChangeState(true);
        // This runs on every start, including the return from the guide, so a connection made
        // there shows as on.
        if (MyApplication.isConnect) {
            mConnectStateView.setOpened(true);
        } else {
            mConnectStateView.setOpened(false);
        }
    }

}
