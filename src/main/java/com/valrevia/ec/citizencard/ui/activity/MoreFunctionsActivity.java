/*
 * Builds a function list screen as one RecyclerView over the mixed list datas, drawn by
 * MoreFunctionAdapter. reloadMyAppData puts a list of the user's app icon URLs at index 0 on every
 * onStart and after queryMyApp succeeds; industry app groups from queryIndustryAppListByType are
 * appended after the my-app request finishes either way. Fetched data is also held in public
 * static lists, which onDestroy nulls. Taps arrive as a group index into datas and a position
 * inside that group: industry apps open cordova.MainActivity, going to login first when the app
 * needs it, and card applets open that page or the connect guide depending on
 * MyApplication.isConnect.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.MoreFunctionAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnGroupItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;
import com.valrevia.ec.citizencard.bean.MyAppObj;
import com.valrevia.ec.citizencard.response.QueryIndustryAppListByTypeResponse;
import com.valrevia.ec.citizencard.response.QueryMyAppResponse;
import com.valrevia.ec.citizencard.util.ErrorToastUtil;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;
import java.util.Collections;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;
import valrevia.com.nzcardmanager.bean.CardAppInfo;
import valrevia.com.nzcardmanager.response.GetInstalledAppResponse;
import valrevia.com.nzcardmanager.sdk.NZCardManager;

public class MoreFunctionsActivity extends BaseActivity {

    @BindView(R.id.recyclerView_more_function)
    RecyclerView recyclerView_more_function;
    private MoreFunctionAdapter adapter;
    private ArrayList<Object> datas;
    private NZCardManager mCardManager;
    /**
     * These static lists are shared by every instance and outlive it until onDestroy sets them to
     * null.
     */
    public static ArrayList<CardAppInfo> cardAppInfos;
    public static ArrayList<IndustryAppTypeObj> industryAppTypeObjs;
    public static ArrayList<MyAppObj> myAppObjs;
    /**
     * Sent unchanged with every industry app query; nothing here changes it.
     */
    private int cityId = 1;

    @Override
    public int getContentViewId() {
        return R.layout.activity_more_function;
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    protected void init() {
        mCardManager = new NZCardManager();
        super.init();
        // Must run before loadMyAppData, because the request callbacks add to datas and notify
        // adapter, both created in initRecyclerView.
        initRecyclerView(recyclerView_more_function);
        loadMyAppData();
    }

    private void loadMyAppData() {
        // With no user info the query is sent with an empty uid.
        String uid = "";
        if(MyApplication.mUserInfo != null){
            uid = MyApplication.mUserInfo.getUid();
        }
        HttpCenter.queryMyApp(uid, new HttpCenter.ActionListener<QueryMyAppResponse>() {
            @Override
            public void onSuccess(QueryMyAppResponse response) {
                // My-app data is used only with no user or with a delete flag of exactly "NO". The
                // industry list loads on any reply, and a failed one is also shown.
                if(response.getData() != null && (MyApplication.mUserInfo == null || MyApplication.mUserInfo.getDelete().equals("NO"))){
                    myAppObjs = response.getData();
                    // Sorted in place by MyAppObj's natural order, so the icon order follows it.
                    Collections.sort(myAppObjs);
                    reloadMyAppData();
                }
                loadIndustryAppData();
            }
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                ErrorToastUtil.toast(MoreFunctionsActivity.this, errorCode, errorMsg);
                loadIndustryAppData();
            }
        });
    }

    /**
     * Gathers the applets of every returned classification into cardAppInfos, skipping null lists,
     * and adds the combined list to datas as one group only when it is non-empty. Success, failure
     * and a missing user all go on to loadIndustryAppData.
     */
    private void loadCardAppData() {
        if(MyApplication.mUserInfo != null){
            mCardManager.getInstalledAppletForPhoneNum(MyApplication.mUserInfo.getMobile(), this, new NZCardManager.ActionListener<GetInstalledAppResponse>() {
                @Override
                public void onSuccess(GetInstalledAppResponse response) {
                    if(response.getData() != null){
                        cardAppInfos = new ArrayList<>();
                        for(AppletClassifyInfo classifyInfo : response.getData()){
                            if(classifyInfo.getList_app()!=null)
                                cardAppInfos.addAll(classifyInfo.getList_app());
                        }
                        if(cardAppInfos.size() > 0){
                            datas.add(cardAppInfos);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    loadIndustryAppData();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    ErrorToastUtil.toast(MoreFunctionsActivity.this, errorCode, errorMsg);
                    loadIndustryAppData();
                }
            });
        }else{
            loadIndustryAppData();
        }
    }

    /**
     * Sorts the groups, then for each group with at least one app sorts its apps and appends it to
     * datas; groups with null or empty app lists stay in industryAppTypeObjs but are not shown. A
     * failed request is dropped silently.
     */
    private void loadIndustryAppData() {
        HttpCenter.queryIndustryAppListByType(cityId,new HttpCenter.ActionListener<QueryIndustryAppListByTypeResponse>() {
            @Override
            public void onSuccess(QueryIndustryAppListByTypeResponse response) {
                if (response.getData() != null) {
                    industryAppTypeObjs = response.getData();
                    Collections.sort(industryAppTypeObjs);
                   for (IndustryAppTypeObj industryAppTypeObj : industryAppTypeObjs){
                       if (industryAppTypeObj.getApps() != null && industryAppTypeObj.getApps().size()>0){
                           Collections.sort(industryAppTypeObj.getApps());
                           datas.add(industryAppTypeObj);
                       }
                   }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        datas = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MoreFunctionAdapter(this,datas);
        recyclerView.setAdapter(adapter);
        // group indexes datas and position indexes the apps inside that entry.
        adapter.setOnGroupItemClickListener(new OnGroupItemClickListener() {
            @Override
            public void onItemClickListener(int group, int position) {
                if(datas.get(group) instanceof IndustryAppTypeObj){
                    IndustryAppTypeObj industryAppTypeObj = (IndustryAppTypeObj) datas.get(group);
                    // An app with login_status 1 opened while logged out goes to PwdLoginActivity
                    // and returns, so the app itself is not opened.
                    if(industryAppTypeObj.getApps().get(position).getLogin_status() == 1 && !MyApplication.isLogin){
                        startActivity(new Intent(MoreFunctionsActivity.this, PwdLoginActivity.class));
                        return;
                    }
                    Intent intent = new Intent(MoreFunctionsActivity.this,cordova.MainActivity.class);
                    intent.putExtra("url", industryAppTypeObj.getApps().get(position).getHref().trim());
                    intent.putExtra("title", industryAppTypeObj.getApps().get(position).getName());
                    startActivity(intent);
                }else if(datas.get(group) instanceof ArrayList){
                    ArrayList cardAppInfos = (ArrayList) datas.get(group);
                    if(cardAppInfos.get(position) instanceof CardAppInfo){
                        CardAppInfo cardAppInfo = (CardAppInfo) cardAppInfos.get(position);
                        // Either way the applet's url travels as the "url" extra, to the page
                        // itself when connected and to the connect guide otherwise.
                        if(MyApplication.isConnect){
                            String url = cardAppInfo.getUrl();
                            Intent intent = new Intent(MoreFunctionsActivity.this,cordova.MainActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(MoreFunctionsActivity.this,ConnectCardGuideActivity.class);
                            intent.putExtra("url", cardAppInfo.getUrl());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: three MyAppObj entries give a list of three icon URLs; a null myAppObjs still gives
     * an empty list, so index 0 is filled after every call.
     */
    private void reloadMyAppData(){
        ArrayList<String> imageViewUrls = new ArrayList<>();
        if(myAppObjs != null){
            for(MyAppObj myAppObj : myAppObjs){
                imageViewUrls.add(myAppObj.getIcon_url());
            }
        }
        // Drops the current first entry and inserts the new list at index 0, so the groups after
        // it keep their order; on an empty datas it only inserts.
        if(datas.size()>0) datas.remove(0);
        datas.add(0,imageViewUrls);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on every start shows the icons from whatever myAppObjs holds at that moment.
        reloadMyAppData();
    }

    @OnClick(R.id.img_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the static lists here keeps the next instance from starting with this one's
        // data.
        myAppObjs = null;
        cardAppInfos = null;
        industryAppTypeObjs = null;
    }
}
