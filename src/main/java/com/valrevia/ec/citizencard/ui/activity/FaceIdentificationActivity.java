/*
 * Runs a face-based identity check for the current user and reports the outcome on a result
 * screen. Tapping submit first checks storage and camera permissions. Once all are granted it
 * shows a loading dialog and starts the SDK's live detection. The captured picture goes, with the
 * name and ID number from MyApplication.mUserInfo, to the SDK's verification call, and on success
 * HttpCenter tells the server this authentication is done. Every terminal path, whether success or
 * failure at any of the three stages, dismisses the dialog and hands off to toResultActivity,
 * which closes this screen.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.util.HttpCenter;

import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.utils.AuthSDK;

public class FaceIdentificationActivity extends BaseActivity{

    private static final String TAG = FaceIdentificationActivity.class.getSimpleName();
    @BindView(R.id.img_back) ImageView mImgBack;
    @BindView(R.id.btn_submit) Button mBtnSubmit;
    /**
     * These request codes tie each request made in requestPermission to its branch in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 101;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 102;
    private static final int PERMISSION_CAMERA = 103;
    @Override
    public int getContentViewId() {
        return R.layout.activity_face_identification;
    }

    @OnClick({R.id.btn_submit,R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_submit://提交，调用人脸识别SDK
                // requestPermission returns false while it asks for a missing permission, so
                // nothing else runs on this tap; the user has to press submit again after
                // granting.
                if (requestPermission()) {
                    showLoadingDialog("正在认证");
                    // Name and ID number are read before detection starts and captured as finals,
                    // so the later verification sends the values current at the tap.
                    final String name = MyApplication.mUserInfo.getName();
                    final String idNum = MyApplication.mUserInfo.getId_card_no();
                    // A failure at this stage never reaches authenticateModeTwoLive, so the dialog
                    // is closed in this listener.
                    AuthSDK.getInstance().startLiveDetect(this, new AuthSDK.LiveDetectListener() {
                        @Override
                        public void onSuccess(String pictrue) {
                            authenticateModeTwoLive(pictrue, name, idNum);
                        }
                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            dismissLoadingDialog();
                            Toast.makeText(FaceIdentificationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            toResultActivity(false);
                        }
                    });
                }
                break;
        }
    }
    //实人认证
    private void authenticateModeTwoLive (String pictrue, final String name, final String idNum) {
        // Builds the verification request from the live-detection picture plus the captured name
        // and ID number, with both flag fields sent as "1". On success the dialog is left open,
        // because updateAuth still has to run and closes it itself.
        AuthRequest authRequest = new AuthRequest();
        authRequest.setName(name);
        authRequest.setId_card_no(idNum);
        authRequest.setPicture_encrypted("1");
        authRequest.setReturn_raw_picture("1");
        authRequest.setPicture(pictrue);
        AuthSDK.getInstance().authenticateModeTwoLive(authRequest, new AuthSDK.VerifyListener() {
            @Override
            public void onSuccess(int i, String imgData) {
                updateAuth();
            }
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                Toast.makeText(FaceIdentificationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                toResultActivity(false);
            }
        });
    }
    //调用人脸识别API后，向服务器更新认证状态
    private void updateAuth() {
        // Reports type "3" with the session token. Only after the server accepts it is the local
        // is_face_auth flag set, which IdentityAuthenticationActivity reads in onStart to show the
        // face tick and disable that row.
        HttpCenter.updateAuth("3", MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                Toast.makeText(FaceIdentificationActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                // Set before the hand-off so the screen that opened this one sees the new state
                // when it restarts.
                MyApplication.mUserInfo.setIs_face_auth("1");
                toResultActivity(true);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                Toast.makeText(FaceIdentificationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                toResultActivity(false);
            }
        });
    }
    //认证结果
    private void toResultActivity(Boolean result) {
        // The outcome travels as the Boolean "result" extra, and finish() removes this screen from
        // the back stack, so going back from the result screen skips it.
        Intent intent = new Intent(this, AuthenticationResultActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
        finish();
    }
    /**
     * 权限请求，适用于运行时权限处理
     */
    private boolean requestPermission() {
        // Checks run in a fixed order (write storage, then read storage, then camera) and at most
        // one permission is requested per call; true comes back only when none of the three is
        // denied. Example: write granted, read and camera denied, the first call asks only for
        // read and returns false, and the next tap asks for camera.
        boolean flag = false;
        int permissionCheck = ContextCompat.checkSelfPermission(FaceIdentificationActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(FaceIdentificationActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else if (ContextCompat.checkSelfPermission(FaceIdentificationActivity.this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(FaceIdentificationActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        } else if (ContextCompat.checkSelfPermission(FaceIdentificationActivity.this,
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(FaceIdentificationActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA);
        } else {
            flag = true;
        }
        return flag;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Granting only closes the system dialog and nothing restarts the check, so the user
            // taps submit again; a denial shows a long toast, with write and read sharing one
            // message.
            switch (requestCode) {
                case PERMISSION_CAMERA:
                    // grantResults can be empty when the request is interrupted, hence the length
                    // check before reading index 0.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        //同意请求
                    } else {
                        //拒绝请求
                        Toast.makeText(this, R.string.no_camera_permission_can_not_do_anything, Toast.LENGTH_LONG).show();
                    }
                    break;
                case PERMISSION_WRITE_EXTERNAL_STORAGE:
                case PERMISSION_READ_EXTERNAL_STORAGE:
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        //同意请求
                    } else {
                        //拒绝请求
                        Toast.makeText(this, R.string.please_open_read_and_write_permission_ensure_operation_of_app, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }
}
