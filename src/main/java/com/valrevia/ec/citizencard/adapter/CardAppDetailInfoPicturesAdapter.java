/*
 * Shows an array of image URLs as a list of pictures, one ImageView per entry, each loaded with
 * Glide when its row is bound. The array is held by reference and replaced whole through
 * updateData, which redraws every row, so the adapter keeps no copy of its own.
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

public class CardAppDetailInfoPicturesAdapter extends RecyclerView.Adapter<CardAppDetailInfoPicturesAdapter.MyViewHolder>{

    private String[] icon_urls;
    private Context mContext;

    public CardAppDetailInfoPicturesAdapter(Context context, String[] datas){
        mContext = context;
        icon_urls = datas;
    }

    public void updateData(String[] datas){
        icon_urls = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of a crash, so the adapter can be built before
        // any URLs exist.
        return icon_urls == null ? 0 : icon_urls.length;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without being attached to the parent, leaving RecyclerView to add
        // them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_pictures,parent,false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes the current array directly, so the array must not shrink without
        // updateData being called.
        Glide.with(mContext).load(icon_urls[position]).into(holder.img_picture);
    }



    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView img_picture;
        public MyViewHolder(View itemView) {
            super(itemView);
            img_picture = itemView.findViewById(R.id.img_picture);
        }
    }
}
