/*
 * Contact screen for business cooperation. The phone button opens a confirmation dialog, and
 * confirming places a direct call. If CALL_PHONE has not been granted yet, the dialog asks for it
 * first, and onRequestPermissionsResult either places the call or shows a refusal toast.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;

public class BusinessCooperationActivity extends BaseActivity {

    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.btn_phone)
    Button mBtnPhone;
    /**
     * Built on the first tap and reused on later taps.
     */
    private MyDialog1 callPhoneDialog;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    @Override
    public int getContentViewId() {
        return R.layout.activity_business_cooperation;
    }

    @Override
    protected void init() {
        mBtnPhone.setText(R.string.businessPhone);
    }

    @OnClick({R.id.img_back,R.id.btn_phone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_phone:
                showDialogAskToContact();
                break;
        }
    }

    private void showDialogAskToContact() {
        if (callPhoneDialog == null) {
            callPhoneDialog = new MyDialog1(this, R.layout.mycallphonedialog);
            callPhoneDialog.setCancelable(false);
            callPhoneDialog.setCanceledOnTouchOutside(false);
            callPhoneDialog.setMessage("000-0000000");
            callPhoneDialog.setPositiveOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhoneDialog.dismiss();
                    // When permission is missing, the call is deferred to
                    // onRequestPermissionsResult instead of being placed here.
                    if (ActivityCompat.checkSelfPermission(BusinessCooperationActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(BusinessCooperationActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }else{
                        //真正拨打电话的代码
                        callPhone();
                    }

                }
            });
            callPhoneDialog.setNegativeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhoneDialog.dismiss();
                }
            });
        }
        callPhoneDialog.show();
    }

    /**
     * ACTION_CALL dials without user confirmation and needs CALL_PHONE; it goes through
     * BaseActivity.startActivity, so the slide animation also plays.
     */
    private void callPhone() {
        //隐式意图，激活拨打电话
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-0000000"));
        startActivity(intent);

    }

    /**
     * 申请权限结果的返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // grantResults can be empty when the request is interrupted, which counts as a refusal
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                Toast.makeText(this, "权限被拒绝,请手动开启", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes are passed on to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
