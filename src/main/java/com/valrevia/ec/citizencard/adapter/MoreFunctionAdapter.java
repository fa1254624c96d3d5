/*
 * Builds a vertical page of rows from a mixed list, choosing each row's layout from the element's
 * runtime class. A list that is empty, or whose first element is null or a String, becomes a
 * horizontal strip of icons drawn by MyFunctionIconAdapter. Any other element becomes a titled
 * four-column grid drawn by a GroupFunctionAdapter. An IndustryAppTypeObj grid shows its apps as
 * type 0, and any other element is cast to a list and shown as type 1. Grid taps reach
 * OnGroupItemClickListener as a row index and cell index, and the icon row's edit link opens
 * EditMyAppActivity.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.listener.OnGroupItemClickListener;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.app.MyApplication;
import com.valrevia.ec.citizencard.bean.IndustryAppTypeObj;
import com.valrevia.ec.citizencard.ui.activity.EditMyAppActivity;

import java.util.ArrayList;

public class MoreFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Elements are IndustryAppTypeObj instances or ArrayLists. getItemViewType sorts them, and
     * onBindViewHolder casts them on that basis.
     */
    private ArrayList<Object> datas;
    private OnGroupItemClickListener groupItemClickListener;

    /**
     * View-type ids. getItemViewType returns only these two values, and onCreateViewHolder relies
     * on that.
     */
    private int type_myfunction_icon = 1; //自定义icon
    private int type_functions = 2;

    public MoreFunctionAdapter(Context context, ArrayList<Object> datas) {
        mContext = context;
        this.datas = datas;
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener listener) {
        groupItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = datas.get(position);
        // Example: a list holding one String gives type 1, a list holding CardAppInfo objects
        // gives type 2, and an empty list gives type 1. An empty list is therefore always drawn as
        // an icon strip.
        if (data instanceof ArrayList) {
            ArrayList realData = (ArrayList) data;
            if (realData.size() == 0 || realData.get(0) == null)
                return type_myfunction_icon;
            if(realData.get(0) instanceof String){
                return type_myfunction_icon;
            }
        }
        return type_functions;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == type_myfunction_icon) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_toedit_function, parent, false);
            return new MyFunctionIconViewHolder(itemView);
        } else if (viewType == type_functions) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_more_function, parent, false);
            holder = new MyFunctionViewHolder(itemView);
        }
        // Stays null only for a view type other than the two above, which getItemViewType never
        // produces.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == type_functions) {
            MyFunctionViewHolder mHolder = (MyFunctionViewHolder) holder;
            // setType is called before updateData so the inner adapter's type already matches the
            // list when its cells are rebound and cast.
            if (datas.get(position) instanceof IndustryAppTypeObj){
                mHolder.tv_description.setText(((IndustryAppTypeObj) datas.get(position)).getName());
                mHolder.adapter.setType(0);
                mHolder.adapter.updateData(((IndustryAppTypeObj) datas.get(position)).getApps());
            }else {
                mHolder.tv_description.setText("卡包应用");
                mHolder.adapter.setType(1);
                mHolder.adapter.updateData((ArrayList) datas.get(position));
            }

            // Read by the inner grid's click listener, so a tap reports the row this holder was
            // last bound to.
            mHolder.group = position;
        }else if(getItemViewType(position)==type_myfunction_icon){
            MyFunctionIconViewHolder mHolder = (MyFunctionIconViewHolder) holder;
            // The login state may have changed since the holder was created.
            mHolder.tv_toEditMyApps.setVisibility(MyApplication.mUserInfo == null || !MyApplication.isLogin ? View.GONE : View.VISIBLE);
            mHolder.adapter.updateData((ArrayList<String>)datas.get(position));
        }

    }

    class MyFunctionViewHolder extends RecyclerView.ViewHolder {

        TextView tv_description;
        int group;
        RecyclerView recyclerView;
        GroupFunctionAdapter adapter;

        public MyFunctionViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerview_group_function);
            tv_description = itemView.findViewById(R.id.tv_apps_description);
            initRecyclerView();
        }

        private void initRecyclerView() {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Starts with no data and a count of zero. Each bind supplies a list through
            // updateData.
            adapter = new GroupFunctionAdapter(mContext, null);
            recyclerView.setAdapter(adapter);

            // Turns a cell tap into a (group, position) pair for the outer listener. With no outer
            // listener set, the tap is dropped.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    if (groupItemClickListener != null) {
                        groupItemClickListener.onItemClickListener(group, position);
                    }
                }
            });

        }

    }

    class MyFunctionIconViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        MyFunctionIconAdapter adapter;
        TextView tv_toEditMyApps;

        public MyFunctionIconViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerview_myapp_icon);

            tv_toEditMyApps = itemView.findViewById(R.id.tv_edit);

            // Checked when the holder is created, and again at each bind.
            if (MyApplication.mUserInfo == null || !MyApplication.isLogin) {
                tv_toEditMyApps.setVisibility(View.GONE);
            }

            tv_toEditMyApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the adapter's context. The link is hidden while no user is
                    // logged in.
                    mContext.startActivity(new Intent(mContext, EditMyAppActivity.class));
                }
            });

            initRecyclerView();
        }

        private void initRecyclerView() {
            // A single horizontal line of icons, not a grid.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Created empty. onBindViewHolder passes the row's String list to it.
            adapter = new MyFunctionIconAdapter(mContext, null);
            recyclerView.setAdapter(adapter);
        }
    }
}
