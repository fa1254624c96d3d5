/*
 * Settings menu screen. It shows the signed-in user's phone number in masked form, opens
 * sub-screens for password, phone management, business cooperation and the about page, and handles
 * logout through a bottom-anchored confirmation dialog. Logout closes the SIM connection,
 * remembers the last account, clears the saved login, disconnects and finishes.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.PreferencesUtil;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.MySingleChooseDialog;
import com.valrevia.ec.citizencard.util.ActivityStacks;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_phone)
    TextView mTvPhone;
    @BindView(R.id.view_pwd_setting)
    RelativeLayout mViewPwdSetting;
    @BindView(R.id.view_phone_manager)
    RelativeLayout mViewPhoneManager;
    @BindView(R.id.view_business_cooperation)
    RelativeLayout mViewBusinessCooperation;
    @BindView(R.id.view_about_xmt)
    RelativeLayout mViewAboutXmt;
    private MySingleChooseDialog logoutDialog;

    @Override
    public int getContentViewId() {
        return R.layout.xmactivity_setting;
    }

    @Override
    protected void init() {
        // The activity adds itself to the shared ActivityStacks screen manager when it
        // initialises.
        ActivityStacks.getScreenManager().pushActivity(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The number is read in onStart, so it refreshes each time the screen becomes visible, for
        // example after returning from the phone management screen. MyApplication.mUserInfo must
        // be non-null at this point.
        if(!TextUtils.isEmpty(MyApplication.mUserInfo.getMobile())){
            // The number is shown through UiUtil.hidePhoneNum rather than in full.
            mTvPhone.setText(UiUtil.hidePhoneNum(MyApplication.mUserInfo.getMobile()));
        }
    }

    @OnClick({R.id.view_pwd_setting, R.id.view_phone_manager, R.id.view_business_cooperation, R.id.view_about_xmt, R.id.btn_exit,R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_pwd_setting:
                startActivity(new Intent(this,PwdSettingActivity.class));
                break;
            case R.id.view_phone_manager:
                startActivity(new Intent(this,PhoneManagerActivity.class));
                break;
            case R.id.view_business_cooperation:
                startActivity(new Intent(this,BusinessCooperationActivity.class));
                break;
            case R.id.view_about_xmt:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.btn_exit:
                askLogout();
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;

        }
    }
    private void askLogout() {
        // The dialog is created once and reused, while its two button listeners are reassigned on
        // every call.
        if (logoutDialog == null) {
            logoutDialog = new MySingleChooseDialog(this, R.layout.dialog_asklogout, R.style.BottomEnterDialog);
            logoutDialog.getWindow().setGravity(Gravity.BOTTOM);
        }

        logoutDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                // The mobile number is stored under "lastAccount" before saveLoginInfo runs, or an
                // empty string when there is no user info.
                MyApplication.mValreviaSim.close();
                PreferencesUtil.put("lastAccount",MyApplication.mUserInfo == null?"":MyApplication.mUserInfo.getMobile());
                MyApplication.saveLoginInfo(false, null);
                MyApplication.disconnect();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

}
