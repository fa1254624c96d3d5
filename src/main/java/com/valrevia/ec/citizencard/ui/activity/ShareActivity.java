/*
 * Shares a web page link to WeChat, either to a chat (ll_wx) or to the timeline (ll_pyq). The
 * other share entries are bound but have no click handling. init creates and registers the IWXAPI
 * instance that shareToWx uses, so it has to run before any click is handled. Only the chat path
 * first requests the phone-state and storage permissions.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.BitmapUtils;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.functions.Action1;

public class ShareActivity extends BaseActivity {
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.ll_wx)
    LinearLayout mLlWx;
    @BindView(R.id.ll_pyq)
    LinearLayout mLlPyq;
    @BindView(R.id.ll_qq)
    LinearLayout mLlQq;
    @BindView(R.id.ll_qqkj)
    LinearLayout mLlQqkj;
    @BindView(R.id.ll_wb)
    LinearLayout mLlWb;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI iwxapi;

    @Override
    public int getContentViewId() {
        return R.layout.activity_share;
    }

    @Override
    protected void init() {
        // The same app id string is passed both when creating the API object and when registering
        // the app with WeChat.
        super.init();
        // 创建IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        // 将应用的appId注册到微信
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @OnClick({R.id.img_back, R.id.ll_wx, R.id.ll_pyq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_wx:
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // The share runs whatever permission result is delivered, so a
                                // denial does not stop it.
                                shareToWx(0);
                            }
                        });
                break;
            case R.id.ll_pyq:
                shareToWx(1);
                break;
        }
    }

    /**
     * 分享给微信
     */
    private void shareToWx(int flag) {
        //初始化一个 WXWebpageObject 对象，填写url
        WXWebpageObject webPage = new WXWebpageObject();
        // When the user is logged in and user info exists, their mobile number is appended as a
        // query parameter; otherwise the bare page address is shared.
        if (MyApplication.mUserInfo != null && MyApplication.isLogin) {
            webPage.webpageUrl = "http://share.example:18012/app/share1.html?mobile=" +
                    MyApplication.mUserInfo.getMobile();
        } else {
            webPage.webpageUrl = "http://share.example:18012/app/share1.html";
        }
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webPage);
        // 填写网页标题、描述、位图
        wxMediaMessage.title = "手机一卡通";
        wxMediaMessage.description = "手机一卡通是基与RCC蓝牙SIM卡，实现政务服务、银行服务、地铁公交、校园一卡通、企业门禁等多种证" +
                "（卡）的身份识别和手机近场支付，实现多领域的一卡通用，全面提升城市公共服务化水平，给用户提供更安全更便捷的智慧生活。";
        // The app icon is decoded and converted to bytes to serve as the message thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        wxMediaMessage.thumbData = BitmapUtils.getBitmapBytes(icon);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the current time in milliseconds with "webpage" gives each request its own
        // transaction id.
        req.transaction = "webpage" + String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        // A flag of 0 sends to a chat session; any other value posts to the timeline.
        if (flag == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
    }
}
