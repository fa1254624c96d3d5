/*
 * Shows the splash screen and asks for phone-state and storage permissions. If all of them are
 * granted, it sends a device visit report through HttpCenter with the current token. Either way,
 * it waits out the rest of a 2.5-second minimum, then opens the guide on first use or the main
 * screen otherwise.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;

import com.captainjacksparrow.util.AppUtil;
import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.request.VisitRequest;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class SplashActivity extends BaseActivity {

    /**
     * 延迟时间
     */
    private long SPLASH_DELAY_MILLIS = 2500L;

    @Override
    public int getContentViewId() {
        return R.layout.activity_splash;
    }


    @Override
    protected boolean getFitsSystemWindowsFlag() {
        return false;
    }

    @Override
    protected void init() {
        final long currentTime = System.currentTimeMillis();

        RxPermissions.getInstance(this).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

                long spentTime = System.currentTimeMillis() - currentTime;
                // Remaining wait, counted from init() so time spent in the permission dialog is
                // subtracted. For example, 2500 − 900 ms leaves 1600 ms; a dialog longer than 2.5
                // s gives a negative value, which is clamped to 0 below.
                long delayTime = SPLASH_DELAY_MILLIS - spentTime;

                // True only when every requested permission was granted; the IMEI read below
                // relies on READ_PHONE_STATE, so the report is skipped otherwise.
                if (aBoolean) {
                    VisitRequest visitRequest = new VisitRequest();

                    visitRequest.setMac(AppUtil.getPhoneMac(SplashActivity.this));

                    visitRequest.setOs("Android" + AppUtil.getSystemVersion());
                    visitRequest.setImei(AppUtil.getIMEI(SplashActivity.this));

                    visitRequest.setDevice_name(AppUtil.getPhoneModel());

                    visitRequest.setApp_version(AppUtil.getAppVersionName(SplashActivity.this));

                    HttpCenter.visit(visitRequest, MyApplication.token, null);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults to true when the key was never stored, so a fresh install goes
                        // to the guide; this class never writes the key.
                        if(PreferencesUtil.get("isFirstUseApp",true)){
                            goGuide();
                        }else {
                            goHome();
                        }
                    }
                }, delayTime <= 0 ? 0 : delayTime);

            }
        });

    }

    /**
     * 进入引导页
     */
    private void goGuide() {
        // Finishing before starting the next screen keeps the splash out of the back stack, so
        // Back never returns here.
        finish();
        Intent intent = new Intent(SplashActivity.this,AppGuideActivity.class);
        startActivity(intent);
    }

    /**
     * 进入主页
     */
    private void goHome() {
        finish();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
