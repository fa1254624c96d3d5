/*
 * Lists apps for editing as tiles with an icon, name and flag image, followed by one extra add
 * tile drawn as a dashed background with its content hidden. Holders are recycled between real and
 * add tiles, so the real-tile path in loadData restores every visibility and background the add
 * tile changes. Clicks, the add tile included, go out by position through OnItemClickListener, and
 * subclasses can change the count or extend loadData.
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
import com.valrevia.ec.citizencard.bean.MyAppObj;

import java.util.ArrayList;

public class EditMyAppAdapter extends RecyclerView.Adapter<EditMyAppAdapter.MyViewHolder>{

    private ArrayList<MyAppObj> datas;
    private Context mContext;

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void updateData(ArrayList<MyAppObj> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public EditMyAppAdapter(Context context, ArrayList<MyAppObj> datas){
        this.datas = datas;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // One row beyond the data for the add tile; for example 3 apps give 4 rows and null gives
        // 1.
        return datas == null ? 1 : datas.size() + 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_myapp,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The add tile always sits at index datas.size(), the last row.
        if (datas == null || position == datas.size()){
            // The text is set but hidden along with both images, so only the dashed background
            // shows.
            holder.tv_name.setText("add");
            holder.img_icon.setVisibility(View.INVISIBLE);
            holder.img_flag.setVisibility(View.INVISIBLE);
            holder.tv_name.setVisibility(View.INVISIBLE);
            holder.view_bg.setBackgroundResource(R.drawable.editapp_dash_view);
        }else {
            loadData(holder,datas.get(position));
        }
        // Set after either branch, so a click on the add tile reports datas.size().
        holder.position = position;
    }

    /**
     * Subclasses that override this should call it first, so visibilities, text and background are
     * reset before their own changes.
     */
    protected void loadData(MyViewHolder holder, MyAppObj obj){
        holder.tv_name.setVisibility(View.VISIBLE);
        holder.img_flag.setVisibility(View.VISIBLE);
        holder.img_icon.setVisibility(View.VISIBLE);
        holder.tv_name.setText(obj.getName());
        holder.view_bg.setBackgroundColor(mContext.getResources().getColor(R.color.f5));
        Glide.with(mContext).load(obj.getIcon_url()).into(holder.img_icon);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img_icon;
        TextView tv_name;
        ImageView img_flag;
        View view_bg;
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            view_bg = itemView.findViewById(R.id.view_bg);
            img_icon = itemView.findViewById(R.id.img_function_icon);
            tv_name = itemView.findViewById(R.id.tv_function_name);
            img_flag = itemView.findViewById(R.id.img_flag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClickListener(position);
                }
            });
        }
    }
}
