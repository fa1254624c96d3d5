/*
 * Shows groups of apps, each row holding a title and its own nested four-column grid backed by an
 * EditAppAdapter. Each row holder builds its grid and inner adapter once, and binding only swaps
 * in the group's app list and remembers the group index. A click in an inner grid becomes a group
 * and position pair passed to the OnGroupItemClickListener, so the caller can tell which group's
 * app was tapped.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.listener.OnGroupItemClickListener;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.MyAppTypeObj;
import com.valrevia.ec.citizencard.ui.view.MyGridRecycleViewDivider;

import java.util.ArrayList;

public class EditAppGroupAdapter extends RecyclerView.Adapter<EditAppGroupAdapter.MyAppGroupViewHolder>{

    private ArrayList<MyAppTypeObj> datas;
    private Context mContext;

    private OnGroupItemClickListener groupItemClickListener;

    public void setOnGroupItemClickListener(OnGroupItemClickListener listener){
        this.groupItemClickListener = listener;
    }

    public void updateData(ArrayList<MyAppTypeObj> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public EditAppGroupAdapter(Context context, ArrayList<MyAppTypeObj> datas){
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives no groups.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public MyAppGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_eidt_apps,parent,false);
        MyAppGroupViewHolder holder = new MyAppGroupViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyAppGroupViewHolder holder, int position) {
        holder.tv_description.setText(datas.get(position).getName());
        // The title is set here and the nested grid is filled in loadData from the same group
        // entry.
        loadData(holder, position);
    }


    /**
     * Hands the group's list to the inner adapter, which redraws its whole grid, instead of making
     * a new adapter for each bind.
     */
    private void loadData(MyAppGroupViewHolder holder, int position){
        holder.adapter.updateData(datas.get(position).getApps());
        // Holders are recycled across groups, so the index must be refreshed on each bind; the
        // inner click listener reads it at click time.
        holder.group = position;
    }


    class MyAppGroupViewHolder extends RecyclerView.ViewHolder{

        RecyclerView recyclerView;
        TextView tv_description;

        EditAppAdapter adapter;

        /**
         * Index of the outer row this holder last showed.
         */
        int group;

        public MyAppGroupViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerview_group_function);
            tv_description = itemView.findViewById(R.id.tv_apps_description);

            initRecyclerView(recyclerView);
            // Starts with null data, which the inner adapter shows as empty until loadData
            // supplies a list.
            adapter = new EditAppAdapter(mContext,null);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClickListener(int position) {
                    // The position is the index inside the inner grid, and the group is the outer
                    // row bound to this holder.
                    if (groupItemClickListener != null) groupItemClickListener.onItemClickListener(group,position);
                }
            });

        }

        private void initRecyclerView(RecyclerView recyclerView){
            // Four columns per row in every group grid.
            GridLayoutManager manager = new GridLayoutManager(mContext,4);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            //加分割线
            recyclerView.addItemDecoration(new MyGridRecycleViewDivider(
                    AppUtil.dpToPx(4,mContext),
                    mContext.getResources().getColor(R.color.transparent),
                    0));
        }
    }
}
