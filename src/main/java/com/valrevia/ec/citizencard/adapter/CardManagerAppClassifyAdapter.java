/*
 * Lays out up to four applet categories followed by one fixed 更多 (more) tile, each category
 * showing its name and a Glide-loaded icon. Clicks on any tile, the more tile included, are
 * reported by row position through an optional OnItemClickListener, and the caller decides what
 * the last position means.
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

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.AppletClassifyInfo;

public class CardManagerAppClassifyAdapter extends RecyclerView.Adapter<CardManagerAppClassifyAdapter.MyViewHolder>{

    private ArrayList<AppletClassifyInfo> datas;
    private Context mContext;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public CardManagerAppClassifyAdapter(Context context, ArrayList<AppletClassifyInfo> appletClassifyInfos){
        mContext = context;
        datas = appletClassifyInfos;
    }

    public void updateData(ArrayList<AppletClassifyInfo> classifyArray){
        datas = classifyArray;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There is always one row more than the categories shown, capped at five: null gives 1
        // (only the more tile), 2 categories give 3, and 7 categories give 5, so categories past
        // the fourth never appear.
        return datas == null ? 1 : datas.size() >= 4 ? 5 : datas.size()+1 ;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cardapp_classify,parent,false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.position = position;
        // The last row is always the more tile whatever the data holds; with null data the single
        // row 0 is that tile.
        if (datas == null || position == getItemCount() - 1){
            holder.tv_name.setText("更多");
            holder.img_icon.setImageResource(R.mipmap.icon_more_cardapp);
        }else {
            holder.tv_name.setText(datas.get(position).getClassify_name());
            Glide.with(mContext).load(datas.get(position).getClassify_icon_url()).into(holder.img_icon);
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img_icon;
        TextView tv_name;

        /**
         * Set at bind time so the click handler, created once per holder, reports the row the
         * holder currently shows.
         */
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_cardapp_classify_icon);
            tv_name = itemView.findViewById(R.id.tv_cardapp_classify_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after holders
                    // exist still takes effect.
                    if (itemClickListener != null) itemClickListener.onItemClickListener(position);
                }
            });
        }
    }
}
