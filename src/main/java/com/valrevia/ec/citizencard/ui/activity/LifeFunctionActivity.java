/*
 * Lists the apps of one category, named by the "title" intent extra, and opens a chosen app's link
 * in cordova.MainActivity. loadDatas sets the title, builds the list with no data, then asks
 * HttpCenter for the categories. The first category with a matching name and a non-empty app list
 * fills the adapter. Every other outcome, including a failed request, hides the list and shows the
 * empty view. mDatas is shared between the response handler and the item click listener.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.LifeFunctionAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.IndustryAppObj;
import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;
import com.valrevia.ec.citizencard.response.QueryIndustryAppListByTypeResponse;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

public class LifeFunctionActivity extends BaseActivity {
    @BindView(R.id.tv_title) TextView mTitleTv;
    @BindView(R.id.recyclerview_life_function) RecyclerView mLifeFunctionRecyclerView;
    @BindView(R.id.empty_view) View mEmptyView;

    /**
     * Null until a matching category arrives; the click listener reads it by position, relying on
     * items existing only after updateData gave the adapter this list.
     */
    private ArrayList<IndustryAppObj> mDatas;
    private LifeFunctionAdapter mLifeFunctionAdapter;
    private String mTitle;

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The title both labels the screen and selects the category, so it must equal a category
        // name exactly.
        mTitle = getIntent().getStringExtra("title");
        mTitleTv.setText(mTitle);
        initRecyclerView();

        HttpCenter.queryIndustryAppListByType(1, new HttpCenter.ActionListener<QueryIndustryAppListByTypeResponse>() {
            @Override
            public void onSuccess(QueryIndustryAppListByTypeResponse response) {
                // Example: categories A, B, B where the first B has no apps; the loop stops at the
                // first B and falls through to onNoData, so the second B is never checked.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    for (IndustryAppTypeObj obj : response.getData()) {
                        if (obj.getName() != null && obj.getName().equals(mTitle)) {
                            if (obj.getApps() != null && obj.getApps().size() > 0) {
                                mDatas = obj.getApps();
                                mLifeFunctionAdapter.updateData(mDatas);
                                // The return skips onNoData; the break, or finishing the loop
                                // without a match, reaches it.
                                return;
                            }
                            // 只看第一个名称匹配的分类
                            break;
                        }
                    }
                }
                onNoData();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                onNoData();
            }
        });
    }

    private void initRecyclerView() {
        mLifeFunctionRecyclerView.setLayoutManager(new LinearLayoutManager(LifeFunctionActivity.this,LinearLayoutManager.VERTICAL,false));
        mLifeFunctionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // mDatas is still null when the adapter is created; updateData supplies the list later.
        mLifeFunctionAdapter = new LifeFunctionAdapter(this, mDatas);
        mLifeFunctionAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                    // Apps with login_status 1 need a session: if MyApplication.isLogin is false
                    // the login screen opens instead, and the app is not reopened from here after
                    // logging in. Any other status opens directly, passing the link and name as
                    // "url" and "title".
                    if (mDatas.get(position).getLogin_status() == 1) {
                        if (!MyApplication.isLogin) {
                            startActivity(new Intent(LifeFunctionActivity.this, PwdLoginActivity.class));
                        } else {
                            Intent intent = new Intent(LifeFunctionActivity.this, cordova.MainActivity.class);
                            intent.putExtra("url", mDatas.get(position).getHref());
                            intent.putExtra("title", mDatas.get(position).getName());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(LifeFunctionActivity.this, cordova.MainActivity.class);
                        intent.putExtra("url", mDatas.get(position).getHref());
                        intent.putExtra("title", mDatas.get(position).getName());
                        startActivity(intent);
                    }

            }
        });
        mLifeFunctionRecyclerView.setAdapter(mLifeFunctionAdapter);
    }

    private void onNoData() {
        // Only switches visibility; any data already in the adapter is left as it is.
        mLifeFunctionRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_life_function;
    }

    @OnClick({R.id.img_back})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
