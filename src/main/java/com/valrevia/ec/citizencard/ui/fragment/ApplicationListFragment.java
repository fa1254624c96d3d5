/*
 * Shows a vertical list of card applets fetched from the card manager, filtered by province, city
 * and an optional category, and lets the user install an applet onto the connected card.
 * newInstance stores the filter values, loadDatas creates the NZCardManager and requests the list,
 * and the success callback refills the shared mDataList that the adapter binds. Tapping a row
 * opens the detail screen. Tapping the download area of a row not yet downloaded either opens the
 * connection guide or runs bindCard, which asks for the phone-state permission, drives the install
 * over Bluetooth and marks the row downloaded.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.recycleViewAdapter.RecyclerAdapter;
import com.valrevia.ec.citizencard.adapter.recycleViewAdapter.RecyclerViewHolder;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.ui.activity.BaseActivity;
import com.valrevia.ec.citizencard.ui.activity.CardDetailInfoActivity;
import com.valrevia.ec.citizencard.ui.activity.ConnectCardGuideActivity;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.MyBleSender;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.inter.OnCardAppOperationListener;
import valrevia.com.nzcardmanager.request.GetCardAppStoreByProvinceRequest;
import valrevia.com.nzcardmanager.response.GetCardAppStoreByProvinceResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

import rx.functions.Action1;

public class ApplicationListFragment extends BaseFragment {

    @BindView(R.id.rv_application_list)
    RecyclerView mRvApplicationList;

    private RecyclerAdapter mRecyclerAapter;

    /**
     * Single list instance shared with the adapter; each load clears and refills it in place
     * rather than replacing it, so the adapter keeps pointing at the current rows.
     */
    private ArrayList<CardAppInfo> mDataList = new ArrayList<>();

    /**
     * Filter values set only by newInstance; a null appletClassifyInfo means no category id is
     * sent.
     */
    String provinceCode;
    String cityCode;
    AppletClassifyInfo appletClassifyInfo;
    private NZCardManager mCardManager;
    /**
     * Built when the fragment object is constructed, from whatever MyApplication.mValreviaSim
     * holds at that moment, and passed to the applet install in bindCard.
     */
    private MyBleSender myBleSender = new MyBleSender(MyApplication.mValreviaSim);
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay the list
     * update after an install.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.fragment_application_list;
    }

    @Override
    protected void initView(View view) {
        mRvApplicationList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        if (mDataList != null) {
            // The adapter is created once; on later calls the existing one is just handed the list
            // again, without rebuilding the bind logic or click handlers.
            if (mRecyclerAapter == null) {
                mRecyclerAapter = new RecyclerAdapter<CardAppInfo>(R.layout.item_card_application, mDataList) {
                    @Override
                    protected void onBindData(final RecyclerViewHolder holder, final int position, final CardAppInfo item) {
                        holder.setText(R.id.tv_item_title, item.getName());
                        holder.setText(R.id.tv_item_num, item.getDownload_count() + "次下载");
                        holder.setText(R.id.tv_item_content, item.getProvider() + "提供的子应用");
                        Glide.with(getActivity())
                                .load(item.getIcon())
                                .into((ImageView) holder.findViewById(R.id.iv_item_logo));
                        // Only the download area starts an install, and only for rows whose
                        // downloaded flag is 0; tapping it on an installed row does nothing.
                        holder.setOnClickListener(R.id.view_item_download_status, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getDownloaded() == 0) {
                                    // With MyApplication.isConnect false the user is sent to the
                                    // connection guide and nothing is installed.
                                    if(!MyApplication.isConnect){
                                        Intent intent1 = new Intent(getActivity(), ConnectCardGuideActivity.class);
                                        startActivity(intent1);
                                    }else{
                                        bindCard(item);
                                    }
                                }
                            }
                        });
                        // Any non-zero downloaded value is shown as installed, matching the
                        // isDownloaded extra passed to the detail screen.
                        if (item.getDownloaded() == 0) {
                            holder.setText(R.id.tv_item_download_des, "下载");
                            holder.setTextColor(R.id.tv_item_download_des, getResources().getColor(R.color.app_orange));
                            holder.setImageResource(R.id.img_item_download_status, R.mipmap.icon_app_download);
                        } else {
                            holder.setText(R.id.tv_item_download_des, "已下载");
                            holder.setTextColor(R.id.tv_item_download_des, getResources().getColor(R.color.green2));
                            holder.setImageResource(R.id.img_item_download_status, R.mipmap.icon_app_downloaded);
                        }
                    }
                };
                // Whole-row taps open the detail screen with the applet's aid, title and installed
                // state, looked up by adapter position in mDataList.
                mRecyclerAapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(getActivity(), CardDetailInfoActivity.class);
                        intent.putExtra("aid", mDataList.get(position).getAid());
                        intent.putExtra("isDownloaded", mDataList.get(position).getDownloaded() != 0);
                        intent.putExtra("title", mDataList.get(position).getName());
                        startActivity(intent);
                    }
                });
                mRvApplicationList.setAdapter(mRecyclerAapter);
            } else {
                mRecyclerAapter.setDate(mDataList);
            }
        }
    }

    @Override
    protected void loadDatas() {
        // The manager is created here, so loadClassifyApplet and bindCard both depend on loadDatas
        // having run first.
        mCardManager = new NZCardManager();
        loadClassifyApplet();
    }

    private void loadClassifyApplet() {
        GetCardAppStoreByProvinceRequest getCardAppStoreByProvinceRequest = new GetCardAppStoreByProvinceRequest();
        getCardAppStoreByProvinceRequest.setCity(cityCode);
        getCardAppStoreByProvinceRequest.setProvince(provinceCode);
        // The seid is attached only when user info is present; otherwise the request goes out
        // without it.
        if (MyApplication.mUserInfo != null) {
            getCardAppStoreByProvinceRequest.setSeid(MyApplication.seid);
        }
        // Only the first page of at most 50 applets is requested, so a larger catalogue shows just
        // those 50.
        getCardAppStoreByProvinceRequest.setCurrent_page(1);
        getCardAppStoreByProvinceRequest.setPage_size(50);
        if (appletClassifyInfo != null) {
            getCardAppStoreByProvinceRequest.setClassify_id(appletClassifyInfo.getClassify_id());
        }
        mCardManager.getCarddAppStoreByProvince(getCardAppStoreByProvinceRequest, getContext(),
                new NZCardManager.ActionListener<GetCardAppStoreByProvinceResponse>() {
                    @Override
                    public void onSuccess(GetCardAppStoreByProvinceResponse response) {
                        // The list is cleared before the response is checked, so a response with
                        // no data or no rows leaves an empty list rather than the previous
                        // results.
                        mDataList.clear();
                        if (response.getData() != null && response.getData().getRows() != null) {
                            mDataList.addAll(response.getData().getRows());
                        }
                        // Relies on initView having already created the adapter.
                        mRecyclerAapter.setDate(mDataList);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * Filters are stored straight into fields and read later by loadClassifyApplet when it builds
     * the request.
     */
    public static ApplicationListFragment newInstance(AppletClassifyInfo appletClassifyInfo, String provinceCode, String cityCode) {
        ApplicationListFragment applicationListFragment = new ApplicationListFragment();
        applicationListFragment.appletClassifyInfo = appletClassifyInfo;
        applicationListFragment.provinceCode = provinceCode;
        applicationListFragment.cityCode = cityCode;
        return applicationListFragment;
    }

    /**
     * The loading dialog goes up before the permission prompt. It stays up through progress
     * updates until success, failure or a denied permission dismisses it.
     */
    private void bindCard(final CardAppInfo item) {
        ((BaseActivity) getActivity()).showLoadingDialog(R.layout.view_tips_loading2,
                "应用下载耗时较长，请勿断开蓝牙，请耐心等待!", false, false);
        RxPermissions.getInstance(getActivity()).request(Manifest.permission.READ_PHONE_STATE).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // The install runs over myBleSender for this applet's aid and the
                            // app-wide seid; the listener below reports progress, completion and
                            // failure.
                            mCardManager.operateApplet(myBleSender, getActivity(), true, item.getAid(), MyApplication.seid, new OnCardAppOperationListener() {
                                // On completion the dialog text switches to a finished message,
                                // and the list update is deferred by 1000 ms through mHandler.
                                @Override
                                public void onSuccess() {
                                    ((BaseActivity) getActivity()).showLoadingDialog(R.layout.view_tips_loading2,
                                            "应用下载完成", false, false);
                                    // keep the completion message visible briefly before refreshing the list
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                                            // Setting the flag locally and notifying the adapter
                                            // switches the row to the installed look and disables
                                            // its download tap, without reloading from the server.
                                            item.setDownloaded(1);
                                            mRecyclerAapter.notifyDataSetChanged();
                                        }
                                    }, 1000);

                                }

                                @Override
                                public void onProgress(float progress) {
                                    // Progress is shown as its integer part, e.g. 42.7 appears as
                                    // 42 followed by a percent sign; zero or negative values leave
                                    // the dialog text unchanged.
                                    if (progress > 0) {
                                        ((BaseActivity) getActivity()).showLoadingDialog(R.layout.view_tips_loading2,
                                                "当前进度:" + (int) progress + "%", false, false);
                                    }
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    ((BaseActivity) getActivity()).dismissLoadingDialog();
                                    // The dialog is closed first, then the error code and a fixed
                                    // fallback message go to ErrorToastUtil.
                                    ErrorToastUtil.toast(getActivity(), code, "下载失败");
                                }
                            });
                        } else {
                            // Without the permission nothing is downloaded, so the waiting dialog goes.
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                    }
                }
        );
    }
}
