/*
 * Lists the user's wallet records page by page, 20 per request, with pull-down to reload from page
 * 1 and pull-up to append the next page. initView builds the list and the pull handler, and
 * loadDatas then runs the first refresh. Both requests send the uid and token from MyApplication
 * plus the type set through setType, and every callback ends the refresh animation if it is
 * running. Refresh replaces mData, while load-more appends to it.
 */
package com.valrevia.ec.citizencard.ui.fragment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.WalletRecordAdapter;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.WalletRecordObj;
import com.valrevia.ec.citizencard.response.GetWalletRecordResponse;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class WalletRecordFragment extends BaseFragment {
    /**
     * 1-based number of the last page requested; onRefresh resets it to 1, onAddData raises it
     * before asking and lowers it again on failure.
     */
    private int page = 1;

    @BindView(R.id.no_record)
    View mNoRecordView;
    @BindView(R.id.rotate_header_grid_view_frame)
    PtrClassicFrameLayout mPtrFrame;
    WalletRecordAdapter mWalletRecordAdapter;
    @BindView(R.id.recyclerview_wallet_record)
    RecyclerView recyclerView_record;

    private String type;
    /**
     * Has effect only if called before loadDatas; otherwise type is still null when the first
     * request is sent.
     */
    public void setType(String type){
        this.type=type;
    }

    private List<WalletRecordObj> mData;
    /**
     * Page size sent with every request.
     */
    private final int counts = 20;

    @Override
    protected int getContentView() {
        return R.layout.fragment_wallet_record;
    }

    @Override
    protected void initView(View view) {
        initRecyclerView();
        initRreshView();
    }

    @Override
    protected void loadDatas() {
        onRefresh();
    }

    private void onRefresh() {
        page = 1;
        HttpCenter.getWalletRecord(counts, page, MyApplication.mUserInfo.getUid(), type, MyApplication.token, new HttpCenter.ActionListener<GetWalletRecordResponse>() {
            @Override
            public void onSuccess(GetWalletRecordResponse response) {
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                // Replaces the whole list; response.getData() is read without a null check.
                mData = response.getData().getRows();
                mWalletRecordAdapter.updateDatas(mData);
                // The no-record view shows when rows are null or empty.
                if (mData != null && mData.size() > 0) {
                    mNoRecordView.setVisibility(View.GONE);
                } else {
                    mNoRecordView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                ErrorToastUtil.toast(getActivity(), errorCode, errorMsg);
            }
        });
    }

    private void onAddData() {
        // After a refresh, page is 1, so the first pull-up asks for page 2; if that fails, page
        // drops back to 1 and the next pull-up asks for 2 again.
        page++;
        HttpCenter.getWalletRecord(counts, page, MyApplication.mUserInfo.getUid(), type, MyApplication.token, new HttpCenter.ActionListener<GetWalletRecordResponse>() {
            @Override
            public void onSuccess(GetWalletRecordResponse response) {
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
                // With no list yet, the rows simply become mData. Null rows give the no-more-data
                // toast, but an empty non-null list is added silently.
                if (mData != null) {
                    if (response.getData().getRows() != null) {
                        mData.addAll(response.getData().getRows());

                    } else {
                        Toast.makeText(getActivity(), "无更多数据加载", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mData = response.getData().getRows();
                }
                mWalletRecordAdapter.updateDatas(mData);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The page was not loaded, so the next pull asks for it again.
                page--;
                ErrorToastUtil.toast(getActivity(), errorCode, errorMsg);
                if (mPtrFrame.isRefreshing()) {
                    mPtrFrame.refreshComplete();
                }
            }
        });
    }

    private void initRecyclerView() {
        // mData is still null here, since no response has arrived yet.
        mWalletRecordAdapter = new WalletRecordAdapter(getActivity(), mData);
        recyclerView_record.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView_record.setItemAnimator(new DefaultItemAnimator());
        recyclerView_record.setAdapter(mWalletRecordAdapter);
    }

    private void initRreshView() {
        // Pull-down runs onRefresh, pull-up runs onAddData.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                onAddData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }
}
