/*
 * Builds the profile tab: a header that shows either the signed-in user's details or a sign-in
 * prompt, plus a list of entries that open other screens. All user state is read from static
 * fields of MyApplication, and the header is redrawn in onStart so that it reflects changes made
 * on other screens. The avatar is fetched on a worker thread with a blocking Glide request. It is
 * handed back through a Handler, which sets both the round head image and a blurred copy used as
 * the header background. Scrolling the content fades the header in.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.captainjacksparrow.util.StringUtil;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.UserInfo;
import com.valrevia.ec.citizencard.ui.activity.ConnectCardGuideActivity;
import com.valrevia.ec.citizencard.ui.activity.ContactServiceActivity;
import com.valrevia.ec.citizencard.ui.activity.IdentityAuthenticationActivity;
import com.valrevia.ec.citizencard.ui.activity.MessagesActivity;
import com.valrevia.ec.citizencard.ui.activity.MyInfoActivity;
import com.valrevia.ec.citizencard.ui.activity.OpinionActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.activity.SettingActivity;
import com.valrevia.ec.citizencard.ui.activity.ShareActivity;
import com.valrevia.ec.citizencard.ui.activity.wallet.MyWalletActivity;
import com.valrevia.ec.citizencard.ui.view.CircleImageView;
import com.valrevia.ec.citizencard.ui.view.MyScrollView;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MineFragment extends BaseFragment {

    @BindView(R.id.img_head)
    CircleImageView mHeadIconView;

    @BindView(R.id.tv_userName)
    TextView tv_userName;

    @BindView(R.id.tv_personal_code)
    TextView tv_personal_code;

    @BindView(R.id.tv_personal_sign)
    TextView tv_personal_sign;

    @BindView(R.id.img_bg)
    ImageView img_bg;

    @BindView(R.id.view_order)
    RelativeLayout mViewOrder;
    @BindView(R.id.view_bill)
    RelativeLayout mViewBill;
    @BindView(R.id.view_integral)
    RelativeLayout mViewIntegral;
    @BindView(R.id.view_message)
    RelativeLayout mViewMessage;
    @BindView(R.id.view_opinion)
    RelativeLayout mViewOpinion;
    @BindView(R.id.view_set)
    RelativeLayout mViewSet;
    @BindView(R.id.img_flag_verify)
    ImageView img_flag_verify;
    @BindView(R.id.view_person_info)
    RelativeLayout mViewPersonInfo;
    @BindView(R.id.view_share)
    RelativeLayout mViewShare;
    @BindView(R.id.view_service)
    RelativeLayout mViewService;
    @BindView(R.id.headView)
    View view_head;

    @BindView(R.id.sv_mine)
    MyScrollView scroll_content;

    private String headurl;

    @Override
    protected int getContentView() {
        return R.layout.xmfragment_mine;
    }

    /**
     * Left empty because all header content is filled in by onStart, which runs every time the
     * fragment returns to the screen.
     */
    @Override
    protected void loadDatas() {

    }

    @Override
    protected void initView(View rootView) {
        scroll_content.setOnScrollChangeListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Opacity follows the scroll offset: a y of 0 leaves the header transparent, 128
                // gives about half, and 255 makes it fully opaque.
                view_head.setAlpha(y / 255f);
            }
        });
    }

    @OnClick({R.id.img_change_person_info, R.id.tv_personal_code, R.id.view_message, R.id.view_set,
            R.id.img_flag_verify, R.id.view_person_info, R.id.view_wallet, R.id.view_share,
            R.id.view_service, R.id.view_integral, R.id.view_opinion})
    public void onClick(View v) {
        switch (v.getId()) {
            // A signed-in user who already has a personal code gets no action here; only a missing
            // code leads to identity authentication.
            case R.id.tv_personal_code:
                if (!MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                } else if (TextUtils.isEmpty(MyApplication.mUserInfo.getPersonal_code())) {
                    startActivity(new Intent(getActivity(), IdentityAuthenticationActivity.class));
                }
                break;
            case R.id.img_flag_verify:
                // Only an is_id_card_auth value of "0" opens authentication; a verified user or
                // any other value does nothing.
                if (MyApplication.isLogin && MyApplication.mUserInfo != null) {
                    if ("0".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {//未实名认证
                        startActivity(new Intent(getActivity(), IdentityAuthenticationActivity.class));
                    }
                }
                break;
            case R.id.view_message:
                if (!MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), MessagesActivity.class);
                    startActivity(intent);
                }

                break;
            // view_integral, view_opinion, view_share and view_service open their screens without
            // checking login.
            case R.id.view_integral:
                startActivity(new Intent(getActivity(), ConnectCardGuideActivity.class));
                break;
            case R.id.view_opinion:
                startActivity(new Intent(getActivity(), OpinionActivity.class));
                break;
            case R.id.view_wallet:
                if (!MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                }
                break;
            case R.id.view_share: //活动分享
                startActivity(new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.view_service: //联系客服
                startActivity(new Intent(getActivity(), ContactServiceActivity.class));
                break;
            case R.id.view_set: //设置
                if (MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                }
                break;
            case R.id.img_change_person_info:
                if (MyApplication.isLogin) {
                    startActivity(new Intent(getActivity(), MyInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                }
                break;
            case R.id.view_person_info:
                if (MyApplication.isLogin || MyApplication.mUserInfo != null) {
                    startActivity(new Intent(getActivity(), MyInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PwdLoginActivity.class));
                }
                break;
        }
    }

    /**
     * Set by the loader thread and read by the runnable that thread posts; each load overwrites
     * it, so a later load replaces an earlier one's picture.
     */
    private Bitmap myBitmap;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; runnables posted from the loader thread run on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // The signed-in header is chosen only when the login flag is set and user info exists; if
        // either is missing, the signed-out header is shown.
        if (MyApplication.isLogin && MyApplication.mUserInfo != null) {
            onLoadUserInfo(MyApplication.mUserInfo);
        } else {
            onloadUnLoginView();
        }
    }

    private void loadHeadImg(final UserInfo info) {
        // A separate thread is needed because FutureTarget.get blocks until Glide has decoded the
        // picture.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A user without a picture gets the default, not the last user's picture.
                    myBitmap = null;
                    if (info.getProfile_picture() != null && !TextUtils.isEmpty(info.getProfile_picture())) {
                        // into with a width and height returns a future for a 500 by 500
                        // centre-cropped bitmap, instead of loading into a view.
                        FutureTarget<Bitmap> target = Glide.with(getActivity())
                                .load(info.getProfile_picture())
                                .asBitmap()
                                .centerCrop()
                                .into(500, 500);
                        myBitmap = target.get();
                    }
                    // If get throws, control jumps to the catch below and this post never happens,
                    // so the header keeps whatever picture it showed before.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left while the picture loaded.
                            if (!isAdded()) {
                                return;
                            }
                            if (myBitmap != null) {
                                // The same address is loaded a second time through Glide with a
                                // blur of radius 16 for the background, while the sharp bitmap
                                // goes to the round head view.
                                Glide.with(getActivity()).load(info.getProfile_picture())
                                        .bitmapTransform(new BlurTransformation(getContext(), 16))
                                        .into(img_bg);
                                mHeadIconView.setBitmap(myBitmap, true);
                            } else {
                                img_bg.setImageResource(R.mipmap.head_default_bg);
                                // Only the exact value "女" selects the woman icon; any other
                                // gender, including null, falls back to the man icon.
                                if ("女".equals(info.getGender())) {
                                    mHeadIconView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_woman));
                                } else {
                                    mHeadIconView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man));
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

    /**
     * Called only from onStart with MyApplication.mUserInfo as info, so in that call the global
     * and the parameter refer to the same user.
     */
    private void onLoadUserInfo(UserInfo info) {
        img_flag_verify.setVisibility(View.VISIBLE);
        loadHeadImg(info);
        // Display name priority: a verified user ("1") shows the masked real name, otherwise a
        // non-empty username, otherwise the masked mobile number.
        if ("1".equals(MyApplication.mUserInfo.getIs_id_card_auth())) {
            tv_userName.setText(UiUtil.hideName(MyApplication.mUserInfo.getName()));
        } else if (!TextUtils.isEmpty(MyApplication.mUserInfo.getUsername())) {
            tv_userName.setText(MyApplication.mUserInfo.getUsername());
        } else {
            tv_userName.setText(UiUtil.hidePhoneNum(MyApplication.mUserInfo.getMobile()));
        }
        tv_personal_sign.setText(TextUtils.isEmpty(info.getRemark()) ? "一卡通，智安芯，慧民生" : info.getRemark());
        // An empty code shows a prompt to verify; a present code is shown split up by
        // StringUtil.getGroupString.
        if (TextUtils.isEmpty(info.getPersonal_code())) {
            tv_personal_code.setText("个人码： 实名认证后获取个人码");
        } else {
            tv_personal_code.setText("个人码：" + StringUtil.getGroupString(info.getPersonal_code()));
        }
        // Only "1" counts as verified here; "0", null or any other value shows the not-verified
        // badge.
        if ("1".equals(info.getIs_id_card_auth())) {
            img_flag_verify.setImageResource(R.mipmap.icon_realname);
        } else {
            img_flag_verify.setImageResource(R.mipmap.icon_norealname);
        }
    }

    /**
     * Overwrites each header field that onLoadUserInfo sets, using the signed-out text or a
     * default picture, and hides the verification badge.
     */
    private void onloadUnLoginView() {
        img_flag_verify.setVisibility(View.GONE);
        tv_userName.setText("登录/注册");
        tv_personal_sign.setText("欢迎来到手机一卡通，请马上登录！");
        mHeadIconView.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_man), true);
        tv_personal_code.setText("立即登录，使用个人码");
        img_bg.setImageResource(R.mipmap.head_default_bg);
    }
}
