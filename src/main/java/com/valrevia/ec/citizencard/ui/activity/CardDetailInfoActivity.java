/*
 * Detail page for one card app, identified by the "aid" intent extra. Once READ_PHONE_STATE is
 * granted, loadDatas fetches the app's details from NZCardManager and fills the views and the
 * horizontal picture list. The download button opens the connection guide when no card is
 * connected. Otherwise it installs the app through MyBleSender, showing a non-cancelable loading
 * dialog whose text tracks progress. On success, a completion message stays up for one second,
 * then CardDownloadSuccessActivity opens and this page closes.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.CardAppDetailInfoPicturesAdapter;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.MyBleSender;
import com.tbruyelle.rxpermissions.RxPermissions;

import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.response.GetCardAppDetailInfoResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

import rx.functions.Action1;

/**
 * 卡应用详情
 *
 */
public class CardDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_card_introduce)
    TextView tv_cardIntroduce;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.tv_update_time)
    TextView tv_updateTime;
    @BindView(R.id.tv_use_range)
    TextView tv_useRage;
    @BindView(R.id.tv_app_name)
    TextView tv_appName;
    @BindView(R.id.tv_app_provider)
    TextView tv_appProvider;
    @BindView(R.id.tv_app_download_count)
    TextView tv_app_downloadCount;
    @BindView(R.id.btn_download)
    Button btn_download;
    @BindView(R.id.img_app_icon)
    ImageView img_appIcon;
    @BindView(R.id.recyclerview_app_pictures)
    RecyclerView recyclerViewAppPictures;
    @BindView(R.id.tv_title)
    TextView tv_title;
    /**
     * Built lazily by showDialogAskToConnectGuide and reused.
     */
    private MyDialog1 connectGuideDialog;
    private String aid;
    private String title;
    /**
     * The SIM held in MyApplication.mValreviaSim is read once, when the activity is constructed;
     * later changes to it are not seen.
     */
    private MyBleSender myBleSender = new MyBleSender(MyApplication.mValreviaSim);
    /**
     * Posts the one-second delayed close after a successful download; created with the activity,
     * so it runs on the main thread.
     */
    private Handler mHandler = new Handler();
    @Override
    public int getContentViewId() {
        return R.layout.activity_carddetaiinfo;
    }

    /**
     * Created in loadDatas, which BaseActivity calls during onCreate, so it exists before any
     * click can reach bindCard.
     */
    private NZCardManager mCardManager;

    @Override
    protected void init() {
        super.init();
        initPicturesRecyclerView();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        aid = getIntent().getStringExtra("aid");
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        // An app already on the card gets a grey, unclickable button labelled as downloaded.
        boolean isDownloaded = getIntent().getBooleanExtra("isDownloaded",false);
        if(isDownloaded){
            btn_download.setClickable(false);
            btn_download.setBackgroundResource(R.drawable.shape_gray6c_corner5dp);
            btn_download.setText("已下载");
        }
        mCardManager = new NZCardManager();
        // Details are requested only if the permission is granted; on refusal the page stays blank
        // with no message.
        RxPermissions.getInstance(CardDetailInfoActivity.this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    mCardManager.getCardAppDetailInfo(MyApplication.seid, aid, CardDetailInfoActivity.this, new NZCardManager.ActionListener<GetCardAppDetailInfoResponse>() {
                        @Override
                        public void onSuccess(GetCardAppDetailInfoResponse response) {
                            // A response without data leaves every view untouched.
                            if (response.getData() == null)
                                return;
                            // The response arrives asynchronously, so views are not touched if the
                            // page is already closing.
                            if (!isFinishing()) {
                                Glide.with(CardDetailInfoActivity.this).load(response.getData().getCard_picture()).into(img_appIcon);
                                tv_cardIntroduce.setText(response.getData().getDescription());
                                tv_version.setText("版本：" + response.getData().getVersion());
                                tv_updateTime.setText("更新日期：" + response.getData().getUpdate_time());
                                tv_useRage.setText("使用范围：" + response.getData().getRegion());
                                tv_appName.setText(response.getData().getName());
                                tv_appProvider.setText("提供商:" + response.getData().getProvider());
                                // With getSpace returning 2MB and a download count of 15, the text
                                // reads "2MB | 15次下载".
                                tv_app_downloadCount.setText(response.getData().getSpace() + " | " + response.getData().getDownload_count() + "次下载");
                                recyclerViewAppPictures.setAdapter(new CardAppDetailInfoPicturesAdapter(CardDetailInfoActivity.this, response.getData().getApp_pictures()));

                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            ErrorToastUtil.toast(CardDetailInfoActivity.this, errorCode, "获取数据失败");
                        }
                    });
                }

            }
        });

    }

    private void initPicturesRecyclerView() {
        // Screenshots scroll horizontally in a single row.
        recyclerViewAppPictures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewAppPictures.setItemAnimator(new DefaultItemAnimator());
    }

    @OnClick({R.id.img_back, R.id.btn_download})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.btn_download:
                // Without a connected card, the guide screen opens directly rather than through
                // the confirmation dialog.
                if (!MyApplication.isConnect) {
                    Intent intent = new Intent(this, ConnectCardGuideActivity.class);
                    startActivity(intent);
                } else {
                    bindCard();
                }
                break;
        }
    }

    /**
     * 绑定卡应用
     */
    private void bindCard() {
        // Neither a back press nor an outside touch can close the dialog, so it stays up during
        // the Bluetooth transfer. This is the first loading dialog on this page, so BaseActivity
        // keeps this layout for the later progress and completion messages.
        showLoadingDialog(R.layout.view_tips_loading2,"应用下载耗时较长，请勿断开蓝牙，请耐心等待!", false, false);
        RxPermissions.getInstance(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    mCardManager.operateApplet(myBleSender, CardDetailInfoActivity.this, true, aid,
                            MyApplication.seid, new OnCardAppOperationListener() {

                                @Override
                                public void onSuccess() {
                                    // Replaces the progress text in the same dialog.
                                    showLoadingDialog(R.layout.view_tips_loading2,"应用下载完成", false, false);
                                    // Keeps the completion message visible for 1000 ms before
                                    // leaving the page.
                                    mHandler.postDelayed(new Runnable()
                                    {

                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            startActivity(new Intent(CardDetailInfoActivity.this,CardDownloadSuccessActivity.class));
                                            finish();
                                        }
                                    },1000);

                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    dismissLoadingDialog();
                                    ErrorToastUtil.toast(CardDetailInfoActivity.this, code, "下载失败");
                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Zero progress does not update the text, and the cast
                                    // truncates, so 37.8 shows as "当前进度：37%".
                                    if (progress > 0)
                                        showLoadingDialog(R.layout.view_tips_loading2,"当前进度：" + (int) progress + "%", false, false);
                                }
                            });
                } else {
                    // A refused permission closes the dialog opened at the start of bindCard.
                    dismissLoadingDialog();
                }
            }
        });

    }

    /**
     * 如果没连接过SIM卡，弹框提醒连接
     */
    public void showDialogAskToConnectGuide() {
        if (connectGuideDialog == null) {
            connectGuideDialog = new MyDialog1(this, R.layout.mydialog);
            connectGuideDialog.setCancelable(false);
            connectGuideDialog.setCanceledOnTouchOutside(false);
            connectGuideDialog.setMessage("尚未连接蓝牙SIM卡，点击确定连接!");
            connectGuideDialog.setBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectGuideDialog.dismiss();
                    //跳转到连接教程页面
                    Intent intent = new Intent(CardDetailInfoActivity.this, ConnectCardGuideActivity.class);
                    startActivity(intent);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectGuideDialog.dismiss();
                }
            });
        }
        connectGuideDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
