/*
 * Lists the applets installed for the signed-in user's phone number and lets the user open or
 * delete them. On start it asks for READ_PHONE_STATE, fetches the installed applets grouped by
 * category and flattens them into one list shared with the adapter. An edit toggle switches the
 * adapter between type 0, where a tap opens the applet's url in a cordova screen, and type 1,
 * where a tap asks to delete it. Opening and deleting both need MyApplication.isConnect to be
 * true. Otherwise a dialog offers to go to the connection guide.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.MyCardListAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.dialog.MyDialog1;
import com.valrevia.ec.citizencard.ui.dialog.MySingleChooseDialog;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.MyBleSender;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

import rx.functions.Action1;

public class AllInstalledAppActivity extends BaseActivity {

    @BindView(R.id.installedAppletListView)
    RecyclerView mCardListView;
    /**
     * The adapter holds this same list object, so code changes it in place and then calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<CardAppInfo> mCardApps;
    private NZCardManager mCardManager;
    private MySingleChooseDialog deleteAppDialog;
    private MyCardListAdapter myCardListAdapter;
    @BindView(R.id.tv_edit)
    TextView tv_edit_complete;
    private MyDialog1 connectGuideDialog;
    /**
     * Built when the activity is constructed, so it uses whatever MyApplication.mValreviaSim refers
     * to at that moment.
     */
    private MyBleSender myBleSender = new MyBleSender(MyApplication.mValreviaSim);

    @Override
    public int getContentViewId() {
        return R.layout.activity_all_installed_app;
    }

    @Override
    protected void init() {
        super.init();
        // The list and adapter must exist before getCardFromNet runs, because its callback clears
        // and fills them.
        mCardManager = new NZCardManager();
        mCardApps = new ArrayList<>();
        initCardAppListRecycleView();
        getCardFromNet();
    }

    @OnClick({R.id.img_back, R.id.tv_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_edit:
                // The view's tag records the mode. A null tag means browse mode (adapter type 0,
                // label 编辑) and a tag of 1 means edit mode (type 1, label 完成). Each tap flips both
                // the adapter type and the tag, then redraws every row.
                if (tv_edit_complete.getTag() == null) {
                    myCardListAdapter.setType(1);
                    myCardListAdapter.notifyDataSetChanged();
                    tv_edit_complete.setText("完成");
                    tv_edit_complete.setTag(1);
                } else {
                    myCardListAdapter.setType(0);
                    myCardListAdapter.notifyDataSetChanged();
                    tv_edit_complete.setText("编辑");
                    tv_edit_complete.setTag(null);
                }
                break;
        }
    }

    private void initCardAppListRecycleView() {
        // This list is the one given to the adapter, so every later change to mCardApps goes
        // through this instance.
        mCardApps = new ArrayList<>();
        myCardListAdapter = new MyCardListAdapter(this, mCardApps);
        mCardListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCardListView.setItemAnimator(new DefaultItemAnimator());
        // The divider spacing is 5 dp converted to pixels for this screen's density.
        mCardListView.addItemDecoration(new MyGridRecycleViewDivider(AppUtil.dpToPx(5, this), 0, 0));
        mCardListView.setAdapter(myCardListAdapter);

        myCardListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // What a tap does depends on the adapter's current type; any type other than 0 or
                // 1 ignores the tap.
                if (myCardListAdapter.getType() == 0) {
                    onJumpToCordava(position);
                } else if (myCardListAdapter.getType() == 1) {
                    askDeleteApp(position);
                }
            }
        });
    }

    /**
     * 执行真正的删除应用的操作
     */
    private void onDeleteCardApp(final int positon) {
        // Without a connected card, the guide dialog gets a null url, so confirming it passes no
        // applet to open.
        if (!MyApplication.isConnect) {//判断当前的SIM卡是否处于连接的状态
            showDialogAskToConnectGuide(null);
        } else {
            // The loading dialog is shown before the permission request, so every branch below
            // dismisses it. A refused permission does so at once, and the card operation does so
            // in both onSuccess and onFail.
            showLoadingDialog(R.layout.view_tips_loading2, "应用删除耗时较长，请勿断开蓝牙，请耐心等待!", false, false);
            RxPermissions.getInstance(this).request(Manifest.permission
                    .READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        // Sends the operation through the card manager over myBleSender, naming
                        // the applet by its aid and the card by the global seid. The listener
                        // reports the result.
                        mCardManager.operateApplet(myBleSender, AllInstalledAppActivity.this,
                                false, mCardApps.get(positon).getAid(), MyApplication.seid, new OnCardAppOperationListener() {
                                    @Override
                                    public void onSuccess() {
                                        dismissLoadingDialog();
                                        // On success, the row at the position captured when the
                                        // dialog was confirmed is removed from the shared list,
                                        // and the list is redrawn. Progress callbacks are ignored,
                                        // so the user sees only the loading dialog until the
                                        // result arrives.
                                        mCardApps.remove(positon);
                                        myCardListAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(int code, String msg) {
                                        dismissLoadingDialog();
                                        ErrorToastUtil.toast(AllInstalledAppActivity.this, code, msg);
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                    }
                                });
                    } else {
                        dismissLoadingDialog();
                    }
                }
            });

        }
    }

    /**
     * 询问是否删除这个应用的对话框
     */
    private void askDeleteApp(final int position) {
        // The dialog is built once and anchored to the bottom of the window. Its listeners are
        // replaced on every call, so the confirm button acts on the position tapped last.
        if (deleteAppDialog == null) {
            deleteAppDialog = new MySingleChooseDialog(this, R.layout.dialog_askdeleteapp, R.style.BottomEnterDialog);
            deleteAppDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        deleteAppDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAppDialog.dismiss();
                onDeleteCardApp(position);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAppDialog.dismiss();
            }
        });
        deleteAppDialog.show();
    }

    private void onJumpToCordava(int position) {
        // A disabled flag of 1 blocks opening and shows a message; any other value goes on.
        if (mCardApps.get(position).getDisabled() == 1) {
            showMessageDialog("该应用被禁用", "知道了");
        } else {
            if (!MyApplication.isConnect) {
                // The applet's url is passed through the dialog to the connection guide.
                showDialogAskToConnectGuide(mCardApps.get(position).getUrl());
            } else {
                String url = mCardApps.get(position).getUrl();
                // The applet opens in cordova.MainActivity with its name as "title" and its url as
                // "url".
                Intent intent = new Intent(AllInstalledAppActivity.this, cordova.MainActivity.class);
                intent.putExtra("title", mCardApps.get(position).getName());
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * 从网络上获取当前手机号已安装的应用列表
     */
    private void getCardFromNet() {
        RxPermissions.getInstance(this).request(Manifest.permission
                .READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // If the permission is refused, the list is never fetched and stays empty, and the
                // user is told to enable the permission in settings.
                if (!aBoolean) {
                    showMessageDialog("应用必要权限没有打开，请自行前往设置", "知道了");
                } else {
                    // The query uses the mobile number in MyApplication.mUserInfo.
                    mCardManager.getInstalledAppletForPhoneNum(MyApplication.mUserInfo.getMobile(), AllInstalledAppActivity.this, new NZCardManager.ActionListener<GetInstalledAppResponse>() {
                        @Override
                        public void onSuccess(GetInstalledAppResponse response) {
                            // Clearing first means a repeat fetch replaces the rows rather than
                            // adding to them. Categories are flattened in the order received: for
                            // example, two categories with 2 and 3 applets give five rows, the
                            // first two from the first category. A null response or null data
                            // leaves the list empty.
                            mCardApps.clear();
                            if (response != null && response.getData() != null) {
                                for (AppletClassifyInfo typeInfo : response.getData()) {
                                    for (CardAppInfo info : typeInfo.getList_app()) {
                                        mCardApps.add(info);
                                    }
                                }
                            }

                            myCardListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            // Errors are shown through ErrorToastUtil with their code and message,
                            // and the current list stays as it was.
                            ErrorToastUtil.toast(AllInstalledAppActivity.this, errorCode, errorMsg);
                        }
                    });
                }
            }
        });

    }

    public void showDialogAskToConnectGuide(final String url) {//提示连接蓝牙SIM卡
        // Created on the first call only; its buttons are set on every call, so the guide gets the
        // url of the applet tapped last.
        if (connectGuideDialog == null) {
            connectGuideDialog = new MyDialog1(this, R.layout.mydialog);
            // The dialog can be closed only through its two buttons, not by the back key or a tap
            // outside it.
            connectGuideDialog.setCancelable(false);
            connectGuideDialog.setCanceledOnTouchOutside(false);
            connectGuideDialog.setMessage("尚未连接蓝牙SIM卡，点击确定连接!");
        }
        connectGuideDialog.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   ////btnConfirm
                connectGuideDialog.dismiss();
                // Confirming opens ConnectCardGuideActivity with the url passed in, which is null
                // when reached from the delete path.
                Intent intent = new Intent(AllInstalledAppActivity.this, ConnectCardGuideActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {  ////btnCancle
                connectGuideDialog.dismiss();
            }
        });
        connectGuideDialog.show();
    }


}
