/*
 * Shows the card-management tab: a list of applets installed on the user's card and a grid of
 * applet categories, both fetched through NZCardManager. On each onStart, the login flag and the
 * stored SEID pick one of three states: a login prompt, a connect prompt, or the content view,
 * which fetches the installed applets and then the remaining card space. initView sets mActivity
 * and mIdCopyToRcc, and loadDatas builds the adapters with mActivity and creates the manager that
 * the network callbacks use. Tapping an applet leads to one of four outcomes: a disabled notice,
 * the connect guide, a chained select/PIN/read flow for one AID, or a web container opened with
 * the applet URL.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.CardManagerAppClassifyAdapter;
import com.valrevia.ec.citizencard.adapter.MyCardListAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.AllInstalledAppActivity;
import com.valrevia.ec.citizencard.ui.activity.ApplicationDownLoadActivity;
import com.valrevia.ec.citizencard.ui.activity.ConnectCardGuideActivity;
import com.valrevia.ec.citizencard.ui.activity.MainActivity;
import com.valrevia.ec.citizencard.ui.activity.PwdLoginActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardCertificateActivity;
import com.valrevia.ec.citizencard.ui.activity.gaojiaohui.IdCardCertificateExistActivity;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.MyDataSender;
import com.valrevia.idcopytorcc.inter.OnChooseAppletCallback;
import com.valrevia.idcopytorcc.inter.OnGetDataFromRccCardCallback;
import com.valrevia.idcopytorcc.inter.OnVerifyPinCallback;
import com.valrevia.idcopytorcc.sdk.IdCopyToRcc;
import com.valrevia.sim.sdk.ValreviaSim;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.request.GetAppletClassifyRequest;
import valrevia.com.nzcardmanager.response.GetAppletClassifyResponse;
import valrevia.com.nzcardmanager.response.GetCardSpaceInfoResponse;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

import rx.functions.Action1;

/**
 * The BindView fields are assigned by CardManagerFragment_ViewBinding and set back to null by its
 * unbind.
 */
public class CardManagerFragment extends BaseFragment {

    @BindView(R.id.installedAppletListView)
    RecyclerView mCardListView;
    @BindView(R.id.recyclerview_app_classify)
    RecyclerView mCardClassifyListView;
    @BindView(R.id.tv_installed_app_des)
    TextView tvInstalledAppDescription;
    @BindView(R.id.tv_cardapp_count)
    TextView tvCardAppCount;
    @BindView(R.id.view_installed_app_content)
    View viewInstalledAppContent;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.tv_empty_description)
    TextView tvEmptyViewDescription;
    @BindView(R.id.btn_empty_submit)
    Button btnEmptySubmit;

    private ValreviaSim mValreviaSim;
    private MyDataSender mSender;
    private IdCopyToRcc mIdCopyToRcc;

    /**
     * This single list backs myCardListAdapter, and getCardFromNet clears and refills this same
     * instance in place, so notifyDataSetChanged is enough to show new items without rebuilding
     * the adapter.
     */
    private ArrayList<CardAppInfo> mCardApps;
    /**
     * Replaced as a whole by each successful category response; the grid click listener reads from
     * it by position.
     */
    private ArrayList<AppletClassifyInfo> mAppletClassifys;
    /**
     * True between onStart and onStop; onHiddenChanged checks it so that showing the tab while
     * stopped does not trigger a reload.
     */
    private boolean isStarted = false;
    /**
     * Gates the category reload in onShowing, which runs only while this is false.
     */
    private boolean isGetData = false;
    private MyCardListAdapter myCardListAdapter;
    private CardManagerAppClassifyAdapter mAppletClassifyAdapter;


    private NZCardManager mCardManager;
    private MainActivity mActivity;

    @Override
    protected int getContentView() {
        return R.layout.activity_card_manage;
    }

    private void initCardAppListRecycleView() {
        mCardApps = new ArrayList<>();
        myCardListAdapter = new MyCardListAdapter(mActivity, mCardApps);
        // Only the first rows are shown here; the full list opens from the
        // view_to_all_installed_app click in onClick.
        myCardListAdapter.setMaxItemCount(4);
        mCardListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCardListView.setItemAnimator(new DefaultItemAnimator());
        mCardListView.addItemDecoration(new MyGridRecycleViewDivider(AppUtil.dpToPx(5, mActivity), 0, 0));
        mCardListView.setAdapter(myCardListAdapter);

        myCardListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // The checks run in order: a disabled applet (flag 1) is blocked even when
                // connected, and the connection check comes before the AID match, so the ID-card
                // flow only starts with a live connection.
                if (mCardApps.get(position).getDisabled() == 1) {
                    mActivity.showMessageDialog("该应用被禁用", "知道了");
                } else if (!MyApplication.isConnect) {
                    // The applet URL is handed to the connect-guide dialog so it is still
                    // available after connecting.
                    mActivity.showDialogAskToConnectGuide(mCardApps.get(position).getUrl());
                } else if (mCardApps.get(position).getAid().equals("6964656E7469747961757468")) { //TAG:身份证AID
                    toIdCardApplet();
                } else {
                    String url = mCardApps.get(position).getUrl();
                    // This is the Cordova MainActivity, not this app's MainActivity; the applet
                    // page is loaded from the "url" extra.
                    Intent intent = new Intent(mActivity, cordova.MainActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs three asynchronous card steps, each started only from the previous step's success
     * callback: select the applet, verify the PIN, then read the ID-number tag. A code of 0 means
     * success in both code-bearing callbacks, and every failure before the read shows the same
     * generic system-error dialog.
     */
    private void toIdCardApplet() {
        Log.e("Test","toIdCardApplet()");
        mIdCopyToRcc.chooseApplet(new OnChooseAppletCallback() {
            @Override
            public void onChooseAppletFinished(int code, String message) {
                if (code == 0) {
                    mIdCopyToRcc.verifyPin("000000", new OnVerifyPinCallback() {
                        @Override
                        public void onVerifySuccess() {
                            mIdCopyToRcc.getDataFromRccCard(IdCopyToRcc.IDCopyDataTag.IDCARD_NUM, new OnGetDataFromRccCardCallback() {
                                @Override
                                public void onGetDataFromRccCardCallback(int code, byte[] data, String message) {
                                    if (code == 0) {
                                        // The bytes are decoded with the platform default charset
                                        // and handed over through a static field instead of an
                                        // Intent extra, so the field has to be set before
                                        // startActivity.
                                        IdCardCertificateExistActivity.mIdNum = new String(data);
                                        startActivity(new Intent(mActivity, IdCardCertificateExistActivity.class));
                                    } else if("receive data is null".equals(message)){
                                        mActivity.showMessageDialog("请检查蓝牙是否连接","确定");
                                    } else {
                                        startActivity(new Intent(mActivity, IdCardCertificateActivity.class));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPinStrUnpair(int remainTimes) {
                            mActivity.showMessageDialog("系统异常","确定");
                        }

                        @Override
                        public void onVerifyFailed(int code, String message) {
                            mActivity.showMessageDialog("系统异常","确定");
                        }
                    });
                } else {
                    mActivity.showMessageDialog("系统异常","确定");
                }
            }
        });
    }
    /**
     * The grid has five columns. The adapter starts with whatever mAppletClassifys holds at this
     * point and is refreshed later through updateData in loadAppletClassifyData.
     */
    private void initAppletClassifyRecyclerView() {
        mCardClassifyListView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mCardClassifyListView.setItemAnimator(new DefaultItemAnimator());

        mAppletClassifyAdapter = new CardManagerAppClassifyAdapter(mActivity, mAppletClassifys);
        mCardClassifyListView.setAdapter(mAppletClassifyAdapter);
        mAppletClassifyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                Intent intent = new Intent(mActivity, ApplicationDownLoadActivity.class);
                // The last cell gets no classifyId extra. For example, with 6 cells, positions 0–4
                // pass their own id and position 5 opens ApplicationDownLoadActivity with no
                // extra.
                if (position != mAppletClassifyAdapter.getItemCount() - 1) {
                    String classifyId = mAppletClassifys.get(position).getClassify_id();
                    intent.putExtra("classifyId", classifyId);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView(View view) {
        // The cast throws ClassCastException if the host is any other activity; the dialogs,
        // toasts and the ID-card flow all call MainActivity methods.
        mActivity = (MainActivity) getActivity();

        mValreviaSim = MyApplication.mValreviaSim;
        mSender = new MyDataSender(mValreviaSim);
        // mSender wraps the application-wide ValreviaSim and is passed to IdCopyToRcc.getInstance;
        // toIdCardApplet then sends its card commands through the returned object.
        mIdCopyToRcc = IdCopyToRcc.getInstance(mSender);
    }

    @Override
    protected void loadDatas() {
        // Registers in application-wide lists; onDestroy removes these same Runnable instances, so
        // the fields must keep pointing to the objects added here.
        MyApplication.bleConnectActions.add(mBleConnectAction);
        MyApplication.bleDisconnectActions.add(mBleDisconnectAction);

        // Created here, so every method that calls mCardManager depends on loadDatas having run
        // first.
        mCardManager = new NZCardManager();
        initCardAppListRecycleView();
        initAppletClassifyRecyclerView();

        loadAppletClassifyData();
    }


    private void loadAppletClassifyData() {
        GetAppletClassifyRequest request = new GetAppletClassifyRequest();
        mCardManager.getAppletClassifyInfo(request, new NZCardManager.ActionListener<GetAppletClassifyResponse>() {
            @Override
            public void onSuccess(GetAppletClassifyResponse response) {
                // The field is reassigned to the response list, so later grid clicks look up
                // positions in the newest data.
                mAppletClassifys = response.getData();
                mAppletClassifyAdapter.updateData(mAppletClassifys);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Resetting the flag lets the next onShowing try the request again.
                isGetData = false;
                ErrorToastUtil.toast(mActivity, errorCode, errorMsg);
            }
        });
    }

    private void getCardFromNet() {
        // READ_PHONE_STATE must be granted before the installed-applet request; if it is denied,
        // only a dialog is shown and the list keeps its old contents.
        RxPermissions.getInstance(mActivity).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (!granted) {
                    mActivity.showMessageDialog("应用必要权限没有打开，请自行前往设置", "知道了");
                } else {
                    mCardManager.getInstalledAppletForSEID(MyApplication.seid, mActivity, new NZCardManager.ActionListener<GetInstalledAppResponse>() {
                        @Override
                        public void onSuccess(GetInstalledAppResponse response) {
                            // The list is cleared before the null checks, so a response with no
                            // data empties it and falls into onNoInstallApp.
                            mCardApps.clear();
                            if(response != null && response.getData() != null) {
                                // Installed applets arrive grouped by category and are flattened
                                // into one list, skipping categories with a null list. For
                                // example, categories holding 2 and 1 apps give 3 entries, and
                                // both texts below show 3.
                                for (AppletClassifyInfo typeInfo : response.getData()) {
                                    if (typeInfo.getList_app() != null) {
                                        for (CardAppInfo info : typeInfo.getList_app()) {
                                            mCardApps.add(info);
                                        }
                                    }
                                }
                            }

                            if (mCardApps.size() == 0) {
                                onNoInstallApp();
                            } else {
                                myCardListAdapter.notifyDataSetChanged();
                                tvInstalledAppDescription.setText("安芯卡已下载应用" + mCardApps.size() + "个");
                                tvCardAppCount.setText(String.valueOf(mCardApps.size()) + "张");
                                // Space is queried only when at least one applet is installed, and
                                // its result overwrites the description set just above.
                                queryCardSpaceInfo();
                            }

                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            ErrorToastUtil.toast(mActivity, errorCode, "获取已下载卡应用失败");
                        }
                    });
                }
            }
        });

    }

    /**
     * Requests the permission again; if it is denied, nothing is shown and the description keeps
     * the count-only text.
     */
    private void queryCardSpaceInfo() {
        RxPermissions.getInstance(mActivity).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    mCardManager.getCardSpaceInfo(MyApplication.seid, mActivity, new NZCardManager.ActionListener<GetCardSpaceInfoResponse>() {
                        @Override
                        public void onSuccess(GetCardSpaceInfoResponse response) {
                            // Any exception while reading or parsing the capacity, such as null
                            // data or a non-numeric string, becomes a toast. A value of "12.5"
                            // parses to 12.5f and is appended after the count; an empty string
                            // leaves the text unchanged.
                            try {
                                String spaceString = response.getData().getResidual_capacity();
                                if (!TextUtils.isEmpty(spaceString)) {
                                    float space = Float.valueOf(spaceString);
                                    tvInstalledAppDescription.setText("安芯卡已下载应用" + mCardApps.size() + "个,存储空间剩余" + space);
                                }
                            } catch (Exception e) {
                                mActivity.toast("获取卡空间信息出错");
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            ErrorToastUtil.toast(mActivity, errorCode, errorMsg);
                        }
                    });
                }
            }
        });
    }


    /**
     * Wrapping the handlers in fixed Runnable fields lets the exact same objects be added in
     * loadDatas and removed in onDestroy.
     */
    private Runnable mBleConnectAction = new Runnable() {
        @Override
        public void run() {
            onConnect();
        }
    };

    private Runnable mBleDisconnectAction = new Runnable() {
        @Override
        public void run() {
            onDisconnect();
        }
    };

    private void onConnect() {

    }

    private void onDisconnect() {

    }

    /**
     * Reloads the categories when the tab becomes visible, but only while the app reports a
     * network connection and isGetData is false.
     */
    private void onShowing() {
        if (MyApplication.isHaveNet) {
            if (!isGetData) {
                loadAppletClassifyData();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state can change while the fragment is stopped; isStarted skips onShowing
        // then, because onStart calls it anyway.
        if (!hidden && isStarted) {
            onShowing();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // The category reload runs before the login checks, so categories refresh even for a
        // logged-out user.
        if (!isHidden()) {
            onShowing();
        }

        // The checks return early in order: a missing login wins over a missing SEID, and only a
        // logged-in user with a non-empty SEID reaches the network fetch. This repeats on every
        // onStart, so the installed list is fetched again each time the fragment restarts.
        if (!MyApplication.isLogin || MyApplication.mUserInfo == null) {
            onNotLogin();
            return;
        }

        if (TextUtils.isEmpty(MyApplication.seid)) {
            onNoSEID();
            return;
        }

        onHaveSEID();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the actions keeps the application-wide lists from holding on to this fragment
        // after it is destroyed.
        MyApplication.bleConnectActions.remove(mBleConnectAction);
        MyApplication.bleDisconnectActions.remove(mBleDisconnectAction);
    }


    @OnClick({R.id.view_to_all_installed_app})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_to_all_installed_app:  //TAG:查看全部应用
                startActivity(new Intent(mActivity, AllInstalledAppActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * 用户未登录
     */
    private void onNotLogin() {
        // The same empty view and button serve every empty state, so each state method sets its
        // own text, visibility and click listener; here the button opens the password login.
        emptyView.setVisibility(View.VISIBLE);
        viewInstalledAppContent.setVisibility(View.GONE);
        //Text:安芯卡还未连接
        tvInstalledAppDescription.setText("安芯卡还未连接");
        //Text:您尚未登录手机一卡通，请登录后使用
        tvEmptyViewDescription.setText("您尚未登录手机一卡通，请登录后使用");
        btnEmptySubmit.setVisibility(View.VISIBLE);
        btnEmptySubmit.setText("登录");
        btnEmptySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PwdLoginActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 没有绑定卡
     */
    private void onNoSEID() {
        // Same reuse of the empty view as onNotLogin, but the button opens the card-connection
        // guide.
        emptyView.setVisibility(View.VISIBLE);
        viewInstalledAppContent.setVisibility(View.GONE);
        //Text:安芯卡还未连接
        tvInstalledAppDescription.setText("安芯卡还未连接");
        //Text:安芯卡还未连接，请打开蓝牙连接安芯卡
        tvEmptyViewDescription.setText("安芯卡还未连接，请打开蓝牙连接安芯卡");
        btnEmptySubmit.setVisibility(View.VISIBLE);
        btnEmptySubmit.setText("立即连接");
        btnEmptySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ConnectCardGuideActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 已经绑定卡
     */
    private void onHaveSEID() {
        // The content view is shown before the fetch completes; onNoInstallApp may switch back to
        // the empty view when the response arrives.
        emptyView.setVisibility(View.GONE);
        viewInstalledAppContent.setVisibility(View.VISIBLE);
        getCardFromNet();
    }

    /**
     * 没有可以管理的应用
     */
    private void onNoInstallApp() {
        emptyView.setVisibility(View.VISIBLE);
        viewInstalledAppContent.setVisibility(View.GONE);
        tvInstalledAppDescription.setText("暂未下载应用");
        //Text:暂无应用，快去下载应用享受更多服务吧
        tvEmptyViewDescription.setText("暂无应用，快去下载应用享受更多服务吧");
        // Hidden here because there is no action for this state; onNotLogin and onNoSEID make the
        // shared button visible again.
        btnEmptySubmit.setVisibility(View.GONE);
    }


}
