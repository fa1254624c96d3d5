/*
 * Shows and edits the profile held in MyApplication.mUserInfo. Text fields are refreshed on every
 * onStart, and the avatar is loaded once in init on a worker thread. Changing the avatar runs
 * camera or album, then crop, then upload, then a profile update. prepareGetImage sets outputImage
 * and imageUri before each external activity is launched, and onActivityResult reads them back.
 * Sex and profession changes update the shared user info, send it to the server and save it
 * locally.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.request.UpdatePersonInfoRequest;
import com.valrevia.ec.citizencard.response.UploadHeadImgResponse;
import com.valrevia.ec.citizencard.ui.dialog.MyTwoChooseDialog;
import com.valrevia.ec.citizencard.ui.dialog.ProfessionPickerDialog;
import com.valrevia.ec.citizencard.ui.view.CircleImageView;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import rx.functions.Action1;

public class MyInfoActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell which external activity returned.
     */
    private static final int TAKE_PHOTO = 1;// 拍照
    private static final int CROP_PHOTO = 2;// 裁剪图片
    private static final int CHOOSE_PHOTO = 3;// 从相册选择图片

    /**
     * Target of the camera and crop output, reset by each prepareGetImage call. On the camera path
     * at API 24+ it is replaced with a FileProvider content URI.
     */
    private Uri imageUri;

    @BindView(R.id.tv_id_verify) TextView mTvIdVerify;
    @BindView(R.id.tv_userName) TextView mTv_userName;
    @BindView(R.id.tv_userSex) TextView mTv_sex;
    @BindView(R.id.tv_userBirthday) TextView mTv_birthday;
    @BindView(R.id.tv_profession) TextView mTv_professional;
    @BindView(R.id.tv_personal_sign) TextView mTv_personal_sign;
    @BindView(R.id.circleImageView) CircleImageView mCircleImageView;
    /**
     * Created with the activity on the main thread, so posts from loadHeadImg's worker thread run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();


    private PopupWindow mPopupWindow;//popupWindow 弹窗

    private Intent mIntent;

    /**
     * Written on the worker thread in loadHeadImg and read in the runnable it posts.
     */
    private Bitmap myBitmap;

    /**
     * Set from outputImage just before uploadImg reads it.
     */
    private String imgPath;
    private ProfessionPickerDialog mProfessionPicker;
    private File outputImage;

    @Override
    public int getContentViewId() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void init() {
        // With no user info the avatar is not loaded here; onStart shows the logged-out state
        // instead.
        if(MyApplication.mUserInfo != null) {
            loadHeadImg(MyApplication.mUserInfo);
        }
    }

    /**
     * Glide's get() blocks until the image is ready, which is why the load runs on a new thread.
     * It yields a 500x500 center-cropped bitmap. An exception anywhere in run() is only logged,
     * and the posted UI update never happens, so not even the default icon is set.
     */
    private void loadHeadImg(final UserInfo info){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no picture URL, myBitmap stays null and the gender-based default icon
                    // is shown.
                    if(info.getProfile_picture() != null && !TextUtils.isEmpty(info.getProfile_picture())) {
                        myBitmap = Glide.with(MyInfoActivity.this).load(info.getProfile_picture())
                                .asBitmap().centerCrop()
                                .into(500, 500)
                                .get();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != myBitmap) {
                                mCircleImageView.setBitmap(myBitmap, true);
                            } else {
                                //未设置头像，显示默认
                                if("女".equals(info.getGender())) {
                                    mCircleImageView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_woman));
                                } else {
                                    mCircleImageView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("Fragment", "Bitmap: " + e);
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the shared user info each time the screen becomes visible, so values changed in
        // it elsewhere appear on return.
        if(MyApplication.mUserInfo != null) {
            showInfo();
        } else {
            onLoginOutOfDate();
        }
    }

    @OnClick({2131755309, 2131755308, 2131755150, 2131755320, 2131755322, 2131755324, 2131755312, 2131755318})
    public void onClick(View view) {
        // Ids that match no case are ignored.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.circleImageView:
                // The popup is built on first use and reused afterwards.
                if (mPopupWindow == null)
                    initPopupWindow();
                //设置屏幕透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity window to 70% while the popup shows; the dismiss listener
                // below puts alpha back to 1.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                //弹窗关闭时恢复屏幕透明度
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //恢复屏幕透明度
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });

                //在屏幕底部显示弹窗
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_name:
                // The same editor activity is opened for name and signature, with a flag extra
                // naming the field.
                mIntent = new Intent();
                mIntent.setClass(this, SubmitInfoActivity.class);
                mIntent.putExtra("flag", "name");
                startActivity(mIntent);
                break;
            case R.id.rl_personal_sign:
                mIntent = new Intent();
                mIntent.setClass(this, SubmitInfoActivity.class);
                mIntent.putExtra("flag", "sign");
                startActivity(mIntent);
                break;
            case R.id.rl_id_verify:
                Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_userSex:
                showSexPicker();
                break;
            case R.id.rl_profession:
                showProfessionPicker();
                break;
        }
    }

    private void showInfo() {
        mTvIdVerify.setText(UiUtil.hideName(MyApplication.mUserInfo.getName()));
        mTv_userName.setText(MyApplication.mUserInfo.getUsername());
        mTv_sex.setText(MyApplication.mUserInfo.getGender());
        mTv_birthday.setText(MyApplication.mUserInfo.getBirthdate());
        mTv_professional.setText(MyApplication.mUserInfo.getOccupation());
        mTv_personal_sign.setText(MyApplication.mUserInfo.getRemark());
    }

    private void prepareGetImage() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        File fdqImgFolder = new File(Environment.getExternalStorageDirectory(), "fdqImgs");
        if (!fdqImgFolder.exists()) {
            fdqImgFolder.mkdirs();
        }
        // A millisecond name is normally new; the exists/delete branch covers a leftover file with
        // the same name.
        outputImage = new File(fdqImgFolder, System.currentTimeMillis() + ".jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAG", e.toString());
        }
        imageUri = Uri.fromFile(outputImage);
    }

    /**
     * 自定义popupWindow
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.select_pic_pop, null);
        mPopupWindow = new PopupWindow(view);
        //设置popWindow可获取焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomEnterAnimation);

        // A background drawable is set alongside setOutsideTouchable so touches outside the popup
        // close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Full width and content height, so the popup spans the bottom of the screen.
        mPopupWindow.setWindowLayoutMode(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView tvCamera = view.findViewById(R.id.camera_tv);
        TextView tvAlbum = view.findViewById(R.id.album_tv);
        TextView tvCancel = view.findViewById(R.id.cancel_tv);
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RxPermissions delivers one Boolean for the whole request, so the camera opens
                // only if the camera and both storage permissions are all granted.
                RxPermissions.getInstance(MyInfoActivity.this)
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    prepareGetImage();
                                    //设置拍照意图
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageUri = FileProvider.getUriForFile(MyInfoActivity.this, "com.valrevia.ec.citizencard.fileprovider", outputImage);
                                        //申请临时访问图片
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                    startActivityForResult(intent, TAKE_PHOTO);
                                } else {
                                    Toast.makeText(MyInfoActivity.this, R.string.openCameraFailure, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissions.getInstance(MyInfoActivity.this)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Runs here too so that a fresh output file and imageUri exist
                                    // for the crop step that follows the pick.
                                    prepareGetImage();
                                    //设置打开相册意图
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, CHOOSE_PHOTO);
                                } else {
                                    Toast.makeText(MyInfoActivity.this, R.string.openPhotoFail, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
    }
    
    /**
     * Sends the stored-image URL from the upload response as the new profile picture. An expired
     * token goes to checkTheTokenOutOfDate; other errors show a toast.
     */
    private void updateHeadImgUrl(String imgUrl){
        UpdatePersonInfoRequest request = new UpdatePersonInfoRequest();
        request.setProfile_picture(imgUrl);
        HttpCenter.updatePersonInfo(request, MyApplication.token, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                toast("选择头像成功");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if(errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(MyInfoActivity.this, errorCode, "选择头像失败");
                }
            }
        });
    }

    /**
     * Uploads the cropped file at imgPath. On success the returned display URL is stored in the
     * shared user info and saved locally before the profile update is sent. The local copy
     * therefore changes even if updateHeadImgUrl later fails.
     */
    private void uploadImg(){
        HttpCenter.uploadHeadImg(imgPath, new HttpCenter.ActionListener<UploadHeadImgResponse>() {
            @Override
            public void onSuccess(UploadHeadImgResponse response) {
                // Two different URLs come back: getImg_url is kept locally, and getSave_img_url is
                // what the profile update sends.
                MyApplication.mUserInfo.setProfile_picture(response.getData().getImg_url());
                MyApplication.saveLoginInfo(true, MyApplication.mUserInfo);
                updateHeadImgUrl(response.getData().getSave_img_url());
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if(errorCode == HttpCenter.CODE_TOKEN_EXPIRED) {
                    checkTheTokenOutOfDate();
                } else {
                    ErrorToastUtil.toast(MyInfoActivity.this, errorCode, "选择头像失败");
                }
            }
        });
    }

    /**
     * Built once; the callback saves the chosen profession and then shows it in the text view.
     */
    private void initProfessionPicker() {
        if(mProfessionPicker == null) {
            mProfessionPicker = new ProfessionPickerDialog(this, R.style.BottomEnterDialog);
            mProfessionPicker.setCallBack(new ProfessionPickerDialog.OnChooseProfessionCallback() {
                @Override
                public void onChooseProfession(String profession) {
                    uploadPrefessionInfo(profession);
                    mTv_professional.setText(profession);
                }
            });
        }
    }

    private void showProfessionPicker() {
        initProfessionPicker();
        mProfessionPicker.show();
        // Preselects the current occupation only when one is set.
        if(!TextUtils.isEmpty(MyApplication.mUserInfo.getOccupation()))
            mProfessionPicker.showProfession(MyApplication.mUserInfo.getOccupation());
    }

    private MyTwoChooseDialog mSexPickder;
    private void initSexPicker() {
        if(mSexPickder == null) {
            mSexPickder = new MyTwoChooseDialog(this);
            mSexPickder.setTitle("选择您的性别");
            mSexPickder.setFirstChooseContent("男");
            mSexPickder.setSecondChooseContent("女");
            mSexPickder.setOnItemChooseListener(new MyTwoChooseDialog.OnItemChooseListener() {
                @Override
                public void onItemChoose(int firstOrSecond) {
                    // 0 is the first choice (男) and 1 the second (女); any other value changes
                    // nothing.
                    if(firstOrSecond == 0) {
                        mTv_sex.setText("男");
                        uploadSexInfo("男");
                    }else if(firstOrSecond == 1) {
                        mTv_sex.setText("女");
                        uploadSexInfo("女");
                    }
                }
            });
        }
    }

    private void showSexPicker() {
        initSexPicker();
        mSexPickder.show();
    }

    /**
     * The shared user info is changed first so the local save below includes the new value. The
     * request passes a null listener, so the server result is not observed here, and the local
     * save happens regardless.
     */
    private void uploadSexInfo(String sex) {
        MyApplication.mUserInfo.setGender(sex);
        UpdatePersonInfoRequest request = new UpdatePersonInfoRequest();
        request.setGender(sex);
        HttpCenter.updatePersonInfo(request, MyApplication.token, null);
        MyApplication.saveLoginInfo(true, MyApplication.mUserInfo);
    }

    private void uploadPrefessionInfo(String prefession) {
        MyApplication.mUserInfo.setOccupation(prefession);
        UpdatePersonInfoRequest request = new UpdatePersonInfoRequest();
        request.setOccupation(prefession);
        HttpCenter.updatePersonInfo(request, MyApplication.token, null);
        MyApplication.saveLoginInfo(true, MyApplication.mUserInfo);
    }

    /**
     * 活动返回监听
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera and album results both lead into a crop request; only CROP_PHOTO decodes the
        // image and uploads it.
        switch (requestCode) {

            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    //启动裁剪图片
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    //设置裁剪图片的属性
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("scale", true);
                    // Read and write grants are both needed on the content URI because the crop
                    // writes its output back into it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //授权应用读写URI指定图片
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    //设置裁剪后的图片uri
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CROP_PHOTO);
                }

                break;
            case CROP_PHOTO:
                //加载裁剪后的图片
                if (resultCode == RESULT_OK) {
                    try {
                        //将裁剪的图片转换
                        InputStream in = getContentResolver().openInputStream(imageUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        //为圆形imageView用定义的更改图片方法
                        mCircleImageView.setBitmap(bitmap, true);
                        // The upload uses the file path from outputImage, not the URI, because
                        // uploadHeadImg is given imgPath.
                        imgPath = outputImage.getAbsolutePath();
                        uploadImg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    //对所选的照片裁剪
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    //直接使用所选图片的uri
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("scale", true);
                    //设置裁剪后的文件的路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CROP_PHOTO);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only the user name and avatar are reset; the other fields keep whatever text they had.
     */
    private void onLoginOutOfDate() {
        mTv_userName.setText("");
        mCircleImageView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man));
    }
}
