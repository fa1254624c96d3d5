/*
 * Shows one cell per entry, each with a name and a Glide-loaded icon, taken from an untyped list
 * whose element class depends on the type field. With type 0 each element is cast to
 * IndustryAppObj, and with type 1 to CardAppInfo, so setType must match the list before updateData
 * triggers a rebind. Each holder keeps the position of its last bind, and a tap forwards that
 * position to the registered OnItemClickListener.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.IndustryAppObj;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.CardAppInfo;

public class GroupFunctionAdapter extends RecyclerView.Adapter<GroupFunctionAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Raw list whose elements are cast in onBindViewHolder according to type, so an element of the
     * other class fails there with ClassCastException.
     */
    private ArrayList datas;
    private OnItemClickListener itemClickListener;
    private int type; //0 行业应用,1 卡片应用

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void updateData(ArrayList datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setType(int type){
        this.type = type;
    }

    public GroupFunctionAdapter(Context context, ArrayList datas){
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells. MoreFunctionAdapter passes null when it first creates
        // this adapter.
        return datas==null?0:datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_funtion,null);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.position  = position;
        String icon_url = null;
        String name = null;
        // A type other than 0 or 1 leaves name and icon_url null, so the cell gets null text and
        // Glide is handed a null source.
        if(type==0) {
             IndustryAppObj data = (IndustryAppObj) datas.get(position);
            icon_url = data.getIcon_url();
            name = data.getName();
        }else if(type==1){
            CardAppInfo data = (CardAppInfo) datas.get(position);
            icon_url = data.getIcon();
            name = data.getName();
        }
        holder.tv_name.setText(name);
        Glide.with(mContext).load(icon_url).into(holder.img_icon);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img_icon;
        TextView tv_name;
        /**
         * Written on every bind and read by the click listener, so the reported index is the one
         * this holder was last bound to.
         */
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_function_icon);
            tv_name = itemView.findViewById(R.id.tv_function_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClickListener(position);
                    }
                }
            });
        }
    }
}
