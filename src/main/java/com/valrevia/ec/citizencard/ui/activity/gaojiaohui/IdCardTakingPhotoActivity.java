/*
 * Captures a portrait photo with the system camera, sends it to a crop step, and keeps the cropped
 * result as a Base64 JPEG for the next screen. Tapping the image asks for camera and storage
 * permissions on Android 6 and later, then opens the camera writing to a freshly generated file
 * path. The camera result starts the crop, and the crop result decodes the cropped image, shows
 * it, encodes it and sets isGetProtrait. The next button forwards the identity extras this screen
 * received, unchanged, plus the encoded image to IdCardDownloadResultActivity. imgPath and
 * outputUri link the camera and crop results, so they are kept in instance state.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import com.valrevia.ec.citizencard.util.FileUtils;
import com.valrevia.ec.citizencard.util.ImageTools;
import com.valrevia.ec.citizencard.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdCardTakingPhotoActivity extends BaseActivity {

    //裁剪后图片的uri
    private Uri outputUri;
    /**
     * These request codes tell the camera return apart from the crop return in onActivityResult.
     */
    public static final int REQ_TAKE_PHOTO = 100;
    public static final int REQ_ZOOM = 102;
    /**
     * Set again on each photo tap; read when the camera returns and again to delete the uncropped
     * original after cropping.
     */
    private String imgPath; //原始图片路径
    private String mName;
    private String mCitizenid;
    private String mValidDateBegin;
    private String mValidDateEnd;
    private String mRzm;
    private String mImgBase64;
    /**
     * Becomes true only once a crop result has been decoded and encoded; a cancelled camera or
     * crop leaves it as it was.
     */
    private boolean isGetProtrait=false;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.img_back)
    ImageView mIvBack;

    @BindView(R.id.iv_takePhoto)
    ImageView mIvTakePhoto;

    @BindView(R.id.btn_next)
    Button mBtn_Next;

    @Override
    public int getContentViewId() {
        return R.layout.activity_taking_photo;
    }

    @Override
    protected void init() {
        ActivityStacks.getScreenManager().pushActivity(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("拍摄人像");
        // The caller must supply extras: getExtras returns null when the intent has none, and the
        // reads below would then throw.
        Bundle bundle = getIntent().getExtras();
        mName = bundle.getString("name");
        mCitizenid = bundle.getString("citizenid");
        mValidDateBegin = bundle.getString("validDateBegin");
        mValidDateEnd = bundle.getString("validDateEnd");
        mRzm = bundle.getString("rzm");
    }

    @OnClick({R.id.btn_next, R.id.iv_takePhoto})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_takePhoto:
                //获取SD保存路径
                imgPath = FileUtils.generateImgePathInStoragePath();
                // Runtime permission requests exist only from Android 6; below that, permissions
                // are granted at install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestRuntimePermission(new String[]{Manifest.permission.CAMERA, Manifest
                            .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            openCamera(imgPath);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            Toast.makeText(IdCardTakingPhotoActivity.this, R.string.openCameraFailure, Toast
                                    .LENGTH_SHORT).show();
                        }
                    });
                } else {
                    openCamera(imgPath);
                }
                break;

            case R.id.btn_next:
                if(!isGetProtrait){
                    Toast.makeText(this, "请拍照或者上传照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, IdCardDownloadResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", mName);
                bundle.putString("citizenid", mCitizenid);
                bundle.putString("validDateBegin", mValidDateBegin);
                bundle.putString("validDateEnd", mValidDateEnd);
                bundle.putString("rzm", mRzm);
                // The image string goes through a static field rather than the bundle; it is
                // assigned just before startActivity so the next screen reads the latest capture.
                IdCardDownloadResultActivity.mImgBase64 = mImgBase64;
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 打开相机拍照
     *
     * @param srcImgPath 原图路径
     */
    private void openCamera(String srcImgPath) {
        //将拍照得到的图径保存为指定文件
        File srcImgFile = new File(srcImgPath);
        Uri photoUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, UIUtils.getPackageName() + ".fileprovider",
                    srcImgFile);// 通过FileProvider创建一个content类型的Uri
        } else {
            photoUri = Uri.fromFile(srcImgFile);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning a
        // thumbnail, which is why the REQ_TAKE_PHOTO branch ignores the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; a cancelled camera or crop changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQ_TAKE_PHOTO://拍照返回
                        File srcFile = new File(imgPath);
                        // The crop output gets a second generated path, and outputUri is
                        // remembered so the REQ_ZOOM branch can decode it.
                        File outPutFile = new File(FileUtils.generateImgePathInStoragePath());
                        outputUri=Uri.fromFile(outPutFile);
                        FileUtils.startPhotoZoom(this, srcFile, outPutFile, REQ_ZOOM);
                        break;
                    case REQ_ZOOM:
                        // A crop that returns no intent is treated as an error, and the previous
                        // image and flag stay as they were.
                        if (intent != null) {
                            if (outputUri != null) {
                                Bitmap bm = ImageTools.decodeUriAsBitmap(outputUri);
                                // The uncropped camera file is removed once the cropped bitmap is
                                // in memory; only the crop output file remains.
                                File temFile=new File(imgPath);
                                    if (temFile.exists()) {
                                        temFile.delete();
                                    }
                                FileUtils.saveBitmapByQuality(bm, 80);
                                mIvTakePhoto.setImageBitmap(bm);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The on-screen bitmap is re-encoded as JPEG at quality 100 for
                                // upload, separately from the quality-80 save above, and NO_WRAP
                                // keeps the Base64 string free of line breaks.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] byteArray = baos.toByteArray();
                                Log.e("byteArray", String.valueOf(byteArray.length));
                                mImgBase64 = Base64.encodeToString(byteArray, Base64
                                        .NO_WRAP);
                                isGetProtrait=true;
                            }
                        } else {
                            Toast.makeText(this, "选择图片发生错误，图片可能已经移位或删除", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            default:
        }
    }


    //动态权限申请
    public void requestRuntimePermission(String[] permission, PermissionListener permissionListener2) {
        // The listener is stored so onRequestPermissionsResult can call it later; a new request
        // replaces any earlier listener.
        this.permissionListener = permissionListener2;
        List<String> permissionList = new ArrayList<>();
        for (String aPermission : permission) {
            // Only permissions not yet granted are requested; if all three are already granted,
            // onGranted runs at once, without a dialog.
            if (ContextCompat.checkSelfPermission(this, aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(aPermission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList
                    .size()]), 1);
        } else {
            permissionListener2.onGranted();
        }
    }

    private PermissionListener permissionListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one requestRuntimePermission asks with; its answer goes to the
        // stored listener.
        if (requestCode == 1 && permissionListener != null) {
            List<String> deniedPermission = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index i names the permission
            // whose result is grantResults[i].
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }
            // An empty grantResults counts as denied, with an empty list. For example, camera
            // granted and write storage refused leads to onDenied with [WRITE_EXTERNAL_STORAGE].
            if (grantResults.length > 0 && deniedPermission.isEmpty()) {
                permissionListener.onGranted();
            } else {
                permissionListener.onDenied(deniedPermission);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera and crop screens write to these paths; their results may reach a recreated
        // activity.
        outState.putString("imgPath", imgPath);
        outState.putParcelable("outputUri", outputUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, and so before onActivityResult delivers a camera or crop result
        // to a recreated activity.
        imgPath = savedInstanceState.getString("imgPath");
        outputUri = savedInstanceState.getParcelable("outputUri");
    }

    /**
     * Only requestRuntimePermission and onRequestPermissionsResult call this callback pair, and a
     * single result calls exactly one of its two methods.
     */
    private interface PermissionListener {
        void onGranted();

        void onDenied(List<String> deniedPermission);
    }
}
