/*
 * Captures the front and back of an ID card through SampleIdcardCaptorActivity, then sends both
 * images to AuthSDK OCR. Each capture returns image bytes, which are shown as a preview and
 * Base64-encoded for the request. Each capture tap checks camera permission first; if it is
 * missing, the tap only requests it and the user must tap again. Next needs both sides. It then
 * shows a progress dialog and runs OCR. On success, the name, ID number and validity dates go to
 * IdCardInfoEntryActivity and this screen finishes; on failure the SDK message is shown.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.util.ActivityStacks;

import valrevia.com.authsdk.bean.OcrRequest;
import valrevia.com.authsdk.bean.OcrResponse;
import valrevia.com.authsdk.ui.SampleIdcardCaptorActivity;
import valrevia.com.authsdk.utils.AuthSDK;

public class IdcardCaptorActivity extends BaseActivity {
    /**
     * This is the request code for the camera permission prompt, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CAMERA = 103;

    @BindView(R.id.iv_takePhoto)
    ImageView mIvTakePhoto;
    @BindView(R.id.iv_takeBackPhoto)
    ImageView mIvTakeBackPhoto;
    @BindView(R.id.btn_next)
    Button mBtn_Next;
    @BindView(R.id.img_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private String mXmlRemoteSign;
    private ProgressDialog mDialog;
    /**
     * These flags are set only by a RESULT_CAPTURED return for the matching side and are read by
     * the next button.
     */
    private Boolean isGetFront = false;
    private Boolean isGetBack = false;
    /**
     * Base64 NO_WRAP strings of the captured bytes, passed as the OCR front and back images.
     */
    private String mImgFront;
    private String mImgBack;
    private byte[] mImageFrontContent;
    private byte[] mImageBackContent;

    @Override
    public int getContentViewId() {
        return R.layout.activity_idcard_captor;
    }

    @Override
    protected void init() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("拍摄身份证");
        ActivityStacks.getScreenManager().pushActivity(this);
    }

    /**
     * Returns true only when the camera permission is already held. Otherwise it starts the
     * asynchronous prompt and returns false, so the caller does not open the captor.
     */
    private boolean requestPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            result = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                try {
                    // A grant does not start the capture by itself; the user has to tap the image
                    // again.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 已授权，等待用户再次点击拍摄
                    } else {
                        Toast.makeText(IdcardCaptorActivity.this, R.string.no_camera_permission_can_not_do_anything, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.d("asd", "Failed to request permission");
                }
                break;
        }
    }

    @OnClick({R.id.iv_takePhoto, R.id.iv_takeBackPhoto, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_takePhoto:
                if (requestPermission()) {
                    Intent intent = new Intent(IdcardCaptorActivity.this, SampleIdcardCaptorActivity.class);
                    intent.putExtra("card_type", SampleIdcardCaptorActivity.CARD_TYPE_FRONT);
                    // Request code 100 marks the front side and 200 the back side;
                    // onActivityResult uses these to decide which side to fill.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.iv_takeBackPhoto:
                if (requestPermission()) {
                    Intent intent = new Intent(IdcardCaptorActivity.this, SampleIdcardCaptorActivity.class);
                    intent.putExtra("card_type", SampleIdcardCaptorActivity.CARD_TYPE_BACK);
                    startActivityForResult(intent, 200  );
                }
                break;
            case R.id.btn_next:
                // The checks run in order: with neither side captured a general message shows,
                // otherwise the first missing side is named, front before back.
                if(!isGetBack && !isGetFront){
                    Toast.makeText(this, "请先拍摄身份证", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isGetFront) {
                    Toast.makeText(this, "请拍摄身份证正面照", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isGetBack) {
                    Toast.makeText(this, "请拍摄身份证反面照", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDialog = new ProgressDialog(IdcardCaptorActivity.this);
                // The dialog can be cancelled, but the OCR callbacks still call dismiss on it
                // (unless onDestroy has already dismissed and dropped it).
                mDialog.setCancelable(true);
                mDialog.setMessage(getString(R.string.waiting));
                mDialog.show();

                OcrRequest mOcrRequest = new OcrRequest();
                mOcrRequest.setFront_img(mImgFront);
                mOcrRequest.setBack_img(mImgBack);

                // The SDK is configured on every next tap, just before the request, and pointed at
                // the official server.
                AuthSDK.getInstance().initSDK("YOUR_APP_ID", "YOUR_PRODUCT_ID", "YOUR_APP_SECRET", "YOUR_PRIVATE_KEY");
                AuthSDK.getInstance().useOfficialServer(true);
                // OCR runs in ID mode, and exactly one of the listener's two methods reports the
                // outcome.
                AuthSDK.getInstance().ocrWithUserModel(mOcrRequest, AuthSDK.OcrMode.ID, new AuthSDK.OcrListener() {

                    @Override
                    public void onSuccess(OcrResponse mOcrResponse) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        toast(getString(R.string.identity_recognition_is_successful_proceed_to_the_next_step));
                        Intent intent = new Intent(IdcardCaptorActivity.this, IdCardInfoEntryActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("name", mOcrResponse.getName());
                        bundle.putString("citizenid", mOcrResponse.getId_card_no());
                        bundle.putString("validDateBegin", mOcrResponse.getValid_begin());
                        bundle.putString("validDateEnd", mOcrResponse.getValid_end());

                        intent.putExtras(bundle);
                        startActivity(intent);

                        // Finishing after starting the entry screen means pressing back there does
                        // not return to this capture screen.
                        finish();

                    }

                    @Override
                    public void onFailed(int errcode,  String msg) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // The SDK's own failure message is shown; the captured images and flags
                        // stay, so the user can tap next to retry.
                        toast(msg);
                    }
                });


                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CAPTURED is handled, so a cancelled capture keeps any earlier image for that
        // side.
        if (resultCode == SampleIdcardCaptorActivity.RESULT_CAPTURED) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 100:
                    isGetFront = true;
                    // The same raw bytes are decoded for the preview and encoded for OCR;
                    // capturing that side again replaces both.
                    mImageFrontContent = data.getByteArrayExtra("imageContent");

                        Bitmap mImgFront_bitmap = BitmapFactory.decodeByteArray(mImageFrontContent, 0, mImageFrontContent.length);

                    mImgFront = Base64.encodeToString(mImageFrontContent, Base64.NO_WRAP);

                    mIvTakePhoto.setImageBitmap(mImgFront_bitmap);
                    break;
                case 200:
                    isGetBack=true;
                    mImageBackContent = data.getByteArrayExtra("imageContent");

                    Bitmap mImgBack_bitmap = BitmapFactory.decodeByteArray(mImageBackContent, 0, mImageBackContent.length);

                    mImgBack = Base64.encodeToString(mImageBackContent, Base64.NO_WRAP);

                    mIvTakeBackPhoto.setImageBitmap(mImgBack_bitmap);
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed if it is still showing when the activity is destroyed, and the
        // field is cleared so later OCR callbacks skip their dismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
