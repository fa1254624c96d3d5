/*
 * Shows the result of fetching an ID credential copy and writing it to a card. The intent extras
 * and the static portrait image feed two SDK requests. After a short delay, loadDatasAndShow
 * starts a chain of asynchronous callbacks: portrait authentication, the copy download, applet
 * selection, a PIN check, then three card writes in a fixed order (index, data, ID number). Each
 * failure point dismisses the loading dialog and shows the failed view. Only a successful final
 * write sets isSuccess, which decides where the complete button goes; the button and the back key
 * both read the isFromHotel preference.
 */
package com.valrevia.ec.citizencard.ui.activity.gaojiaohui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.PreferencesUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.util.ActivityStacks;
import com.valrevia.ec.citizencard.util.MyDataSender;
import com.valrevia.idcopytorcc.inter.OnChooseAppletCallback;
import com.valrevia.idcopytorcc.inter.OnPutDataToRccCardCallback;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.sdk.IdCopyToRcc;
import com.valrevia.sim.sdk.ValreviaSim;

import valrevia.com.authsdk.bean.AuthRequest;
import valrevia.com.authsdk.bean.DownloadProRequest;
import valrevia.com.authsdk.bean.DownloadResponse;
import valrevia.com.authsdk.utils.AuthSDK;
import valrevia.com.authsdk.utils.Base64Util;

/**
 * <p>
 * 功能介绍：下载RCC凭证的结果页面
 */


public class IdCardDownloadResultActivity extends BaseActivity {
    @BindView(R.id.iv_result)
    ImageView mImageResult;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    @BindView(R.id.iv_guide)
    ImageView mIv_Guide;
    @BindView(R.id.btn_complete)
    Button mBtnComplete;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.img_back)
    ImageView mIvBack;
    @BindView(R.id.rl_result)
    RelativeLayout mRlResult;
    /**
     * Filled from the intent extras in init and reused by both requests and by the final card
     * write; a missing extra leaves the field null.
     */
    private String mName;
    private String mCitizenid;
    /**
     * Set from a successful download response; writeIndexDataToRccCard slices mCtidIndex and
     * Base64-decodes mCtidInfo.
     */
    private String mCtidIndex;
    private String mCtidInfo;
    private String mValidDateBegin;
    private String mValidDateEnd;
    /**
     * Becomes true only in the success branch of the last card write; onClick reads it to pick
     * between the success and failure navigation.
     */
    private boolean isSuccess = false;
    /**
     * Static, so its value is shared across all instances; whatever it holds when loadDatasAndShow
     * runs is sent as the portrait picture.
     */
    public static String mImgBase64;
    private MyDataSender mSender;
    private IdCopyToRcc mIdCopyToRcc;
    private ValreviaSim mValreviaSim;
    private String mRzm;

    @Override
    public int getContentViewId() {
        return R.layout.activity_id_card_download_result;
    }

    @Override
    protected void init() {
        // Registers this page with the stack that the later clearAllActivity calls act on.
        ActivityStacks.getScreenManager().pushActivity(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvTitle.setText("身份证网上功能凭证");
        Bundle bundle = getIntent().getExtras();
        mName = bundle.getString("name");
        mCitizenid = bundle.getString("citizenid");
        mValidDateBegin = bundle.getString("validDateBegin");
        mValidDateEnd = bundle.getString("validDateEnd");
        mRzm = bundle.getString("rzm");
        mValreviaSim = MyApplication.mValreviaSim;
        // All card operations below go through this sender, which wraps the SIM object taken from
        // the application.
        mSender = new MyDataSender(mValreviaSim);
        mIdCopyToRcc = IdCopyToRcc.getInstance(mSender);
    }

    @Override
    protected void loadDatas() {
        // The Handler belongs to the current thread's looper, so the dialog and the request chain
        // run after the current main-thread work, 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog(R.layout.view_tips_loading2, "正在下载副本", false, false);
                loadDatasAndShow();
            }
        }, 100);

    }

    private void loadDatasAndShow() {
        AuthRequest authRequest = new AuthRequest();
        authRequest.setName(mName);
        authRequest.setId_card_no(mCitizenid);
        authRequest.setPicture(mImgBase64);

        // Final because it is read inside the authentication callback, which starts the download
        // only after the portrait check succeeds.
        final DownloadProRequest downloadRequest = new DownloadProRequest();
        downloadRequest.setName(mName);
        downloadRequest.setId_card_no(mCitizenid);
        downloadRequest.setValid_begin(mValidDateBegin);
        downloadRequest.setValid_end(mValidDateEnd);
        downloadRequest.setVerify_code(mRzm);
        Log.e("nx", "download request ready");

        // Runs on every call, so the SDK is set up and pointed at its server before each
        // authentication.
        AuthSDK.getInstance().initSDK("YOUR_APP_ID", "YOUR_PRODUCT_ID", "YOUR_APP_KEY", "YOUR_PRIVATE_KEY");
        AuthSDK.getInstance().useOfficialServer(true); //使用正式环境

        // A failed portrait check goes to the outer onFailed and never starts the download or
        // touches the card.
        AuthSDK.getInstance().authenticateModeTwoPortrait(authRequest, new AuthSDK.VerifyListener() {

            @Override
            public void onSuccess(int mode, String imgData) {
                AuthSDK.getInstance().downloadIdCopy(downloadRequest, new AuthSDK.DownloadIdListener() {
                    @Override
                    public void onSuccess(DownloadResponse downloadResponse) {
                        Log.e("run", "11111111");
                        // Only the string "0" counts as a successful download; any other result
                        // code shows the failed view with a fixed reason.
                        if (downloadResponse.getDownload_result().equals("0")) {
                            mCtidIndex = downloadResponse.getCtid_index();
                            mCtidInfo = downloadResponse.getCtid_info();
                            Log.e("run", "ctid index and info received");

                            // This check ensures that substring(67) in writeIndexDataToRccCard has
                            // a valid start index; for example, a 100-character index passes and
                            // yields 33 characters, while a 66-character one fails here.
                            if (!TextUtils.isEmpty(mCtidIndex) && mCtidIndex.length() >= 67) {
                                mIdCopyToRcc.chooseApplet(new OnChooseAppletCallback() {
                                    @Override
                                    public void onChooseAppletFinished(int result, String message) {
                                        if (result == 0) {
                                            // Reached only when the applet choice returns 0. Each
                                            // failure branch below dismisses the dialog and shows
                                            // the failed view, so the spinner is never left
                                            // running.
                                            mIdCopyToRcc.verifyPin("000000", new OnVerifyPinCallback() {
                                                @Override
                                                public void onVerifySuccess() {
                                                    writeIndexDataToRccCard();
                                                }

                                                @Override
                                                public void onPinStrUnpair(int remainCount) {
                                                    dismissLoadingDialog();
                                                    setFailedView("下载出错");
                                                }

                                                @Override
                                                public void onVerifyFailed(int errorCode, String message) {
                                                    dismissLoadingDialog();
                                                    setFailedView("下载出错");
                                                }
                                            });
                                        } else {
                                            dismissLoadingDialog();
                                            setFailedView("下载出错");
                                        }
                                    }
                                });
                            } else {
                                Log.e("run", "ctid index missing or too short");
                                dismissLoadingDialog();
                                setFailedView("下载出错");
                            }
                        } else {
                            Log.e("run", "22222");
                            dismissLoadingDialog();
                            setFailedView("下载出错");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // Unlike the other branches, the SDK's own message becomes the shown
                        // reason.
                        Log.e("run", "33333" + errorMsg);

                        dismissLoadingDialog();
                        setFailedView(errorMsg);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                Log.e("run", "44444");
                setFailedView(errorMsg);
            }
        });
    }

    /**
     * On success, the name and ID number are saved to preferences. The hotel flow then clears the
     * whole stack; otherwise the certificate page opens and this page finishes. On failure, the
     * hotel flow clears the stack, and otherwise MainActivity is started before the stack is
     * cleared.
     */
    @OnClick({R.id.btn_complete})
    public void onClick(View view) {
        if (isSuccess) {
            PreferencesUtil.put("name", mName);
            PreferencesUtil.put("citizenid", mCitizenid);
            if (PreferencesUtil.get("isFromHotel", false)) {
                ActivityStacks.getScreenManager().clearAllActivity();
            } else {
                Intent intent = new Intent(this, IdCardCertificateExistActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            if (PreferencesUtil.get("isFromHotel", false)) {
                ActivityStacks.getScreenManager().clearAllActivity();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                ActivityStacks.getScreenManager().clearAllActivity();
            }
        }
    }

    /**
     * First of three writes; each write's success callback starts the next one, so the card always
     * receives the index, then the data, then the ID number, and the chain stops at the first
     * failure.
     */
    private void writeIndexDataToRccCard() {
        //写入RCC卡的索引数据从第68个字符开始
        Log.e("test", "length  : " + mCtidIndex.length());
        String indexData = mCtidIndex.substring(67, mCtidIndex.length());
        Log.e("test", "ctid index");
        Log.e("test", "index data");
        Log.e("test", "" + indexData.length());
        // String.getBytes() uses the platform default charset.
        mIdCopyToRcc.putDataToRccCard(IdCopyToRcc.IDCopyDataTag.IDCOPY_INDEX, indexData.getBytes(), new OnPutDataToRccCardCallback() {
            @Override
            public void onPutDataToRccCardFinished(int result, String message) {
                if (result == 0) {
                    writeIdCopyDataToRccCard();
                    Log.e("run", "55555");
                } else {
                    dismissLoadingDialog();
                    Log.e("run", "66666");
                    setFailedView("下载出错");
                }
            }
        });
    }

    private void writeIdCopyDataToRccCard() {
        // The info is Base64-decoded to raw bytes, while the index and the ID number are written
        // as string bytes.
        mIdCopyToRcc.putDataToRccCard(IdCopyToRcc.IDCopyDataTag.IDCOPY_DATA, Base64Util.base64ToByteArray(mCtidInfo), new OnPutDataToRccCardCallback() {
            @Override
            public void onPutDataToRccCardFinished(int result, String message) {
                if (result == 0) {
                    writeIdNumToRccCard();
                    Log.e("run", "77777");
                } else {
                    dismissLoadingDialog();
                    Log.e("run", "8888");
                    setFailedView("下载出错");
                }
            }
        });
    }

    private void writeIdNumToRccCard() {
        // Last write in the chain. On success it shows the success view, sets isSuccess, and hands
        // the ID number to IdCardCertificateExistActivity through its static field.
        mIdCopyToRcc.putDataToRccCard(IdCopyToRcc.IDCopyDataTag.IDCARD_NUM, mCitizenid.getBytes(), new OnPutDataToRccCardCallback() {
            @Override
            public void onPutDataToRccCardFinished(int result, String message) {
                if (result == 0) {
                    dismissLoadingDialog();
                    Log.e("run", "9999");
                    setSuccessView();
                    isSuccess = true;
                    IdCardCertificateExistActivity.mIdNum = mCitizenid;
                } else {

                    dismissLoadingDialog();
                    Log.e("run", "10101010");
                    setFailedView("下载出错");
                }
            }
        });

    }

    /**
     * Reveals the result views and sets the success text and image; the button keeps the label
     * from the layout, unlike the failed view.
     */
    private void setSuccessView() {
        mTvResult.setVisibility(View.VISIBLE);
        mIv_Guide.setVisibility(View.VISIBLE);
        mRlResult.setVisibility(View.VISIBLE);
        mBtnComplete.setVisibility(View.VISIBLE);
        mTvResult.setText("下载凭证成功");
        mImageResult.setImageResource(R.mipmap.success);

    }

    /**
     * The reason is appended to a fixed prefix through string concatenation, so a null errorMsg
     * from the SDK shows as "null".
     */
    private void setFailedView(String reason) {
        //失败时，设置btn为‘返回’按钮
        mBtnComplete.setVisibility(View.VISIBLE);
        mIv_Guide.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.VISIBLE);
        mRlResult.setVisibility(View.VISIBLE);
        mBtnComplete.setText("返回");
        mTvResult.setText("下载凭证失败,原因:" + reason);
        mTvResult.setTextColor(getResources().getColor(R.color.resultColor));
        mImageResult.setImageResource(R.mipmap.failed);
    }

    /**
     * Follows the same paths as the failure branch of onClick; super.onBackPressed still runs
     * afterwards on this page.
     */
    @Override
    public void onBackPressed() {
        if (PreferencesUtil.get("isFromHotel", false)) {
            ActivityStacks.getScreenManager().clearAllActivity();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            ActivityStacks.getScreenManager().clearAllActivity();
        }

        super.onBackPressed();
    }
}
