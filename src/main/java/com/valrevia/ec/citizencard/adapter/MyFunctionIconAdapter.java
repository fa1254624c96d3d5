/*
 * Shows a row of icons, each loaded by Glide from one string of the list. There is no click
 * handling. MoreFunctionAdapter creates it empty and feeds it each icon row's list through
 * updateData.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;

import java.util.ArrayList;

public class MyFunctionIconAdapter extends RecyclerView.Adapter<MyFunctionIconAdapter.MyFunctionIconViewHolder> {

    private ArrayList<String> datas;
    private Context mContext;

    public void updateData(ArrayList<String> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public MyFunctionIconAdapter(Context context, ArrayList<String> datas){
        this.datas = datas;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list, as given at creation by MoreFunctionAdapter, yields no icons.
        return datas==null?0:datas.size();
    }

    @Override
    public MyFunctionIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_myapp_icon,parent,false);
        return new MyFunctionIconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyFunctionIconViewHolder holder, int position) {
        // The string is handed to Glide unchanged as the image source, and the previous image in a
        // recycled holder is replaced by this load.
        Glide.with(mContext).load(datas.get(position)).into(holder.img_myapp_icon);
    }

    class MyFunctionIconViewHolder extends RecyclerView.ViewHolder{

        ImageView img_myapp_icon;

        public MyFunctionIconViewHolder(View itemView) {
            super(itemView);
            img_myapp_icon = itemView.findViewById(R.id.img_myapp_icon);
        }
    }

}
