/*
 * Guides the user through connecting a Bluetooth card and, when the connection succeeds,
 * optionally opens a web page passed in by the caller. The connect tap first passes checks for
 * login, location service and Bluetooth state. It then fetches the card's Bluetooth name and match
 * code, publishes them on static `MyApplication` fields, asks for coarse location permission and
 * hands two callbacks to `MyApplication.connect`. The fetch must succeed with a non-empty name
 * before the permission request and connection start. The loading dialog shown when the fetch
 * starts is dismissed by the error dialogs or the connect callbacks.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.captainjacksparrow.util.LocationUtils;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.MessageDialog;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import valrevia.com.nzcardmanager.response.GetBleInfoResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

import rx.functions.Action1;

public class ConnectCardGuideActivity extends BaseActivity {
    private String url;
    private String connectCode;
    private String connectName;
    private NZCardManager mCardManager;
    /**
     * Matched in `onActivityResult` to recognise the answer to the enable-Bluetooth request.
     */
    private final int OPEN_BLE_REQUEST_CODE = 99;
    private MessageDialog messageDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_connect_card_guide;
    }

    @Override
    protected void init() {
        super.init();
        // May be absent; when empty, nothing is opened after a successful connection.
        url = getIntent().getStringExtra("url");
    }



    /**
     * Checks run in a fixed order: login, then location service, then Bluetooth. The first failing
     * check sends the user to a login screen, the settings screen or the system prompt and stops
     * there, so the user must tap again. Only when all checks pass does the fetch start.
     */
    public void connect(View v) {
        if (MyApplication.mUserInfo == null||!MyApplication.isLogin) {
            //没有登录,跳转到登录页面
            startActivity(new Intent(this, PwdLoginActivity.class));
        } else {

            if (!LocationUtils.isLocationEnabled(this)){
                toast("请打开位置服务开关");
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer arrives in `onActivityResult`, which resumes the flow at the
                // fetch step.
                startActivityForResult(mIntent,OPEN_BLE_REQUEST_CODE);
            } else {
                getBleParamsAndConnect();
                // Shown after the request starts; the fetch's callbacks or the later connect
                // callbacks dismiss it.
                showLoadingDialog(R.layout.view_tips_loading2, "正在连接蓝牙", false, false);
            }
        }

    }

    /**
     * Runs only after the fetch returned a non-empty Bluetooth name. If the permission is denied,
     * it toasts and finishes without dismissing the dialog. If granted, the first runnable handles
     * success and the second dismisses the dialog and shows a timeout message.
     */
    private void connect() {
        RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (!aBoolean){
                            toast("蓝牙连接失败,请授权应用获取位置信息权限");
                            finish();
                        } else {
                            MyApplication.connect(new Runnable() {
                                @Override
                                public void run() {
                                    toast("连接成功");
                                    dismissLoadingDialog();
                                    // The screen finishes before `MainActivity` is started, so the
                                    // guide is not left behind it on the back stack.
                                    finish();
                                    if (!TextUtils.isEmpty(url))
                                    {
                                        Intent intent = new Intent(ConnectCardGuideActivity.this, cordova.MainActivity.class);
                                        intent.putExtra("url", url);
                                        ConnectCardGuideActivity.this.startActivity(intent);
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    showDialog("蓝牙连接超时");
                                }
                            });
                        }
                    }
                });

    }


    private void getBleParamsAndConnect() {
        mCardManager = new NZCardManager();
        // Needs `MyApplication.mUserInfo` to be non-null, which `connect(View)` checks before
        // calling here.
        mCardManager.getBluetoothInfo(MyApplication.mUserInfo.getMobile(), "123456", MyApplication.token, new NZCardManager.ActionListener<GetBleInfoResponse>() {
            @Override
            public void onSuccess(GetBleInfoResponse getBleInfoResponse) {
                connectName = getBleInfoResponse.getData().getBluetooth_name();
                connectCode = getBleInfoResponse.getData().getBluetooth_match_code();
                // The name and code are stored as static state on `MyApplication`. The seid is
                // saved before the empty-name check.
                MyApplication.bleName = connectName;
                MyApplication.bleCode = connectCode;
                MyApplication.saveSeid(getBleInfoResponse.getData().getSeid());
                // An empty or null name means no card was returned. The dialog's button then
                // closes this screen.
                if (TextUtils.isEmpty(connectName)) {
                    dismissLoadingDialog();
                    showDialog("未获取到蓝牙sim卡");
                } else {
                    connect();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                // An expired token goes to the inherited `checkTheTokenOutOfDate` instead of an
                // error dialog. Other codes get a message built from `ErrorToastUtil`.
                if (errorCode==HttpCenter.CODE_TOKEN_EXPIRED){
                    checkTheTokenOutOfDate() ;
                }
                else showDialog("获取蓝牙sim卡失败" + ErrorToastUtil.getMsgByErrorcode(errorCode));
            }
        });
    }

    /**
     * A single dialog instance is reused. Its button always dismisses it and finishes the
     * activity, so every message shown here ends the screen.
     */
    public void showDialog(String msg){
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this, R.layout.msgdialog);
        }
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setMessage(msg);
        messageDialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
                finish();
            }
        });
        messageDialog.show();
    }

    @OnClick({R.id.img_back, R.id.view_get_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.view_get_card:
                startActivity(new Intent(ConnectCardGuideActivity.this,ContactServiceActivity.class));

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the user agreed to enable Bluetooth; a refusal leaves the screen idle.
        // The login and location checks are not repeated here.
        if (requestCode == OPEN_BLE_REQUEST_CODE && resultCode == RESULT_OK){
            getBleParamsAndConnect();
            showLoadingDialog(R.layout.view_tips_loading2, "正在连接蓝牙", false, false);
        }
    }
}
