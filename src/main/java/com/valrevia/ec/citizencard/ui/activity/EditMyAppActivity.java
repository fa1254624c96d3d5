/*
 * Edits the user's "my apps" shortcut list. A grid shows a working copy of
 * `MoreFunctionsActivity.myAppObjs`. Below it, a grouped list shows the available apps: card apps
 * first, then each industry group that has apps. An available app is marked collected when its aid
 * matches an entry in the copy, and aid is the only matching key throughout. Tapping a grouped
 * item toggles its membership, and tapping a grid entry removes it and clears the mark. Complete
 * publishes the copy back to `MoreFunctionsActivity` and submits it to the server. Cancel just
 * finishes, leaving the static list as it was.
 */
package com.valrevia.ec.citizencard.ui.activity;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.EditAppGroupAdapter;
import com.valrevia.ec.citizencard.adapter.EditMyAppAdapter;
import com.valrevia.ec.citizencard.adapter.listener.OnGroupItemClickListener;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;
import com.valrevia.ec.citizencard.bean.MyAppObj;
import com.valrevia.ec.citizencard.bean.MyAppTypeObj;
import com.valrevia.ec.citizencard.request.EditMyAppRequest;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;
import com.valrevia.ec.citizencard.util.AppTransitionUtils;
import com.valrevia.ec.citizencard.util.HttpCenter;

import java.util.ArrayList;

public class EditMyAppActivity extends BaseActivity {
    private EditMyAppAdapter editMyAppAdapter;
    private EditAppGroupAdapter editAppGroupAdapter;
    @BindView(R.id.recyclerview_edit_myapp)
    RecyclerView recyclerView_edit_myapp;
    @BindView(R.id.recyclerview_edit_apps)
    RecyclerView recyclerview_edit_apps;
    private ArrayList<MyAppObj> myAppObjs;
    private ArrayList<MyAppTypeObj> editAppObjs;

    @Override
    public int getContentViewId() {
        return R.layout.xmactivity_edit_app;
    }

    @Override
    protected void init() {
        super.init();
        // A new list holding the same elements, so adding or removing here does not touch
        // `MoreFunctionsActivity.myAppObjs` until complete.
        myAppObjs = new ArrayList<>();
        if (MoreFunctionsActivity.myAppObjs != null) {
            for (MyAppObj appObj : MoreFunctionsActivity.myAppObjs) {
                myAppObjs.add(appObj);
            }
        }
        initMyAppsRecyclerView();
        editAppObjs = new ArrayList<>();
        // The adapter gets the still-empty `editAppObjs` list. Groups added below only appear
        // after the notify at the end of `init`.
        initAppRecyclerView();
        // The card-app group, when present, is always the first group.
        if (MoreFunctionsActivity.cardAppInfos != null && MoreFunctionsActivity.cardAppInfos.size() > 0) {
            editAppObjs.add(AppTransitionUtils.getMyAppTypeObj(MoreFunctionsActivity.cardAppInfos));
        }
        if (MoreFunctionsActivity.industryAppTypeObjs != null) {
            for (IndustryAppTypeObj obj : MoreFunctionsActivity.industryAppTypeObjs) {
                // Groups with null or empty app lists are left out, so no empty headers are shown.
                if (obj.getApps() != null && obj.getApps().size() > 0)
                    editAppObjs.add(AppTransitionUtils.getMyAppTypeObj(obj));
            }
        }
        // Marks the available apps already in the user's list. For example, if the grid holds aid
        // A and two groups both contain A, both items are marked.
        for (MyAppTypeObj obj : editAppObjs) {
            for (MyAppObj obj1 : obj.getApps()) {
                for (MyAppObj obj2 : myAppObjs) {
                    if (obj1.getAid().equals(obj2.getAid())) {
                        obj1.setCollect(true);
                    }
                }
            }
        }
        editAppGroupAdapter.notifyDataSetChanged();
    }

    private void initAppRecyclerView() {
        // 初始化RecyclerView
        recyclerview_edit_apps.setLayoutManager(new LinearLayoutManager(EditMyAppActivity.this, OrientationHelper.VERTICAL, false));
        //设置动画
        recyclerview_edit_apps.setItemAnimator(new DefaultItemAnimator());
        // 关联Adapter
        editAppGroupAdapter = new EditAppGroupAdapter(EditMyAppActivity.this, editAppObjs);

        recyclerview_edit_apps.setAdapter(editAppGroupAdapter);
        editAppGroupAdapter.setOnGroupItemClickListener(new OnGroupItemClickListener() {
            @Override
            public void onItemClickListener(int groupPosition, int childPosition) {
                // The two indexes come from the group adapter and address `editAppObjs` directly.
                // The collected flag decides whether the tap removes or adds.
                MyAppObj obj = editAppObjs.get(groupPosition).getApps().get(childPosition);
                if (obj.isCollect()) {
                    removeFromMyAppList(obj);
                    obj.setCollect(false);
                } else {
                    addToMyAppList(obj);
                    obj.setCollect(true);
                }
                editAppGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initMyAppsRecyclerView() {
        recyclerView_edit_myapp.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView_edit_myapp.setItemAnimator(new DefaultItemAnimator());
        recyclerView_edit_myapp.addItemDecoration(new MyGridRecycleViewDivider(AppUtil.dpToPx(4, this), this.getResources().getColor(R.color.transparent), 0));

        // 关联Adapter
        editMyAppAdapter = new EditMyAppAdapter(EditMyAppActivity.this, myAppObjs);

        recyclerView_edit_myapp.setAdapter(editMyAppAdapter);
        // 设置监听器
        editMyAppAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // A position equal to the list size is ignored; only indexes of real entries
                // remove anything.
                if (myAppObjs == null || position == myAppObjs.size())
                    return;
                MyAppObj objr = myAppObjs.get(position);
                removeFromMyAppList(objr);
                // `break` leaves only the inner loop, so a matching item in every group is
                // cleared.
                for (MyAppTypeObj obj : editAppObjs) {
                    for (MyAppObj objMapp : obj.getApps()) {
                        if (objMapp.getAid().equals(objr.getAid())) {
                            objMapp.setCollect(false);
                            editAppGroupAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Matches by aid, not identity, because grid entries are clones or copies from
     * `MoreFunctionsActivity` and are never the grouped objects. Only the first match is removed.
     */
    private void removeFromMyAppList(MyAppObj obj) {
        MyAppObj removeObj = null;
        for (MyAppObj objr : myAppObjs) {
            if (objr.getAid().equals(obj.getAid())) {
                removeObj = objr;
                break;
            }
        }
        if (removeObj != null) {
            myAppObjs.remove(removeObj);
            editMyAppAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adds a clone so that changing its seq does not alter the grouped item. The seq is the last
     * entry's seq plus one; for example, a last seq of 5 gives 6, and an empty list gives 0. If
     * cloning fails, nothing is added.
     */
    private void addToMyAppList(MyAppObj obj) {
        MyAppObj objClone = null;
        try {
            objClone = (MyAppObj) obj.clone();
            if (myAppObjs.size() > 0)
                objClone.setSeq(myAppObjs.get(myAppObjs.size() - 1).getSeq() + 1);
            else
                objClone.setSeq(0);
            myAppObjs.add(objClone);
            editMyAppAdapter.notifyDataSetChanged();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }


    @OnClick({R.id.tv_complete, R.id.tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_complete:
                // Published before the request completes, so `MoreFunctionsActivity` sees the edit
                // even if the submit fails.
                MoreFunctionsActivity.myAppObjs = myAppObjs;
                submitData();
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void submitData() {
        EditMyAppRequest request = new EditMyAppRequest();
        if (MyApplication.mUserInfo != null) {
            // The uid is set only when user info exists; otherwise the request goes out without
            // it.
            request.setUid(MyApplication.mUserInfo.getUid());
        }
        request.setApps(myAppObjs);
        HttpCenter.editMyApp(request, new HttpCenter.Listener() {
            @Override
            public void onSuccess() {
                // The delete flag becomes "YES" when the submitted list is empty and "NO"
                // otherwise. It is persisted through `saveLoginInfo` before the screen closes.
                if (myAppObjs.size() == 0){
                    MyApplication.mUserInfo.setDelete("YES");
                    MyApplication.saveLoginInfo(true,MyApplication.mUserInfo);
                } else{
                    MyApplication.mUserInfo.setDelete("NO");
                    MyApplication.saveLoginInfo(true,MyApplication.mUserInfo);
                }
                finish();
            }

            // Failures are ignored, so the screen stays open and the user can press complete
            // again.
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }
        });
    }
}
