/*
 * Lists IndustryAppObj entries as cells with a name and a Glide-loaded icon URL. updateData
 * replaces the whole list and refreshes every cell. A tap on a cell passes the position stored at
 * its last bind to the registered OnItemClickListener, and with no listener set taps do nothing.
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

public class LifeFunctionAdapter extends RecyclerView.Adapter<LifeFunctionAdapter.MyLifeFunctionViewHolder> {

    private Context mContext;
    private ArrayList<IndustryAppObj> datas;
    private OnItemClickListener itemClickListener;

    public LifeFunctionAdapter(Context context,ArrayList<IndustryAppObj> data){
        mContext = context;
        datas = data;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void updateData(ArrayList<IndustryAppObj> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields no cells, so onBindViewHolder is never reached with null data.
        return datas==null?0:datas.size();
    }

    @Override
    public MyLifeFunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item's layout attributes be resolved
        // against the RecyclerView, while the RecyclerView itself attaches the view.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_life_function,parent,false);
        MyLifeFunctionViewHolder viewHolder = new MyLifeFunctionViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyLifeFunctionViewHolder holder, int position) {
        // Kept on the holder because the click listener is created once in the constructor and has
        // no other way to learn which entry it belongs to.
        holder.position = position;
        holder.tv_name.setText(datas.get(position).getName());
        Glide.with(mContext).load(datas.get(position).getIcon_url()).into(holder.img_icon);

    }

    class MyLifeFunctionViewHolder extends RecyclerView.ViewHolder{

        TextView tv_name;
        ImageView img_icon;
        int position;
        public MyLifeFunctionViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_function_name);
            img_icon = itemView.findViewById(R.id.img_icon);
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
