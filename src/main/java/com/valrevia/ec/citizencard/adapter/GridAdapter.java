package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.MyAppObj;

import java.util.List;

/**
 * Shows a grid of apps from a layout chosen by the caller, where an app without an icon URL
 * becomes a 更多 (more) tile with a fixed icon. Both kinds of row use the same layout and the same
 * adapter-wide click and long-click handlers. The row's position is kept in the item view's tag at
 * bind time, and the handlers read it back and pass it to an optional
 * OnRecyclerViewItemClickListener.
 */
public class GridAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,View.OnLongClickListener{

    private List<MyAppObj> datas;
    private Context mContext;
    /**
     * Layout resource inflated for every row; it needs views with ids iv_icon and tv_appName,
     * since both holder types look them up.
     */
    private int res;

    public GridAdapter(Context context, List<MyAppObj> datas, int res){
        this.mContext = context;
        this.datas = datas;
        this.res = res;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an entry whose icon URL is null or empty as the more tile, and type 0 marks
        // a normal app.
        return TextUtils.isEmpty(datas.get(position).getIcon_url()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // Each view type gets its own holder class, and binding tells them apart with instanceof.
        RecyclerView.ViewHolder holder = null;

        if (viewType==0){//一般item
            View itemView =  LayoutInflater.from(mContext).inflate(res,parent,false);
           holder = new MyViewHolder(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }else {//无图标的item显示更多
            View itemView =  LayoutInflater.from(mContext).inflate(res,parent,false);
             holder = new MyViewHolder2(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {

        // The tag carries the position to the shared handlers and is refreshed on every bind, so
        // recycled views report their new row.
        holder.itemView.setTag(position);

        if (holder instanceof GridAdapter.MyViewHolder){
            Glide.with(mContext).load(datas.get(position).getIcon_url()).into(((MyViewHolder) holder).iv_icon);
            ((MyViewHolder) holder).tv_appName.setText(datas.get(position).getName());
        }else if (holder instanceof MyViewHolder2){
            ((MyViewHolder2) holder).iv_icon.setImageResource(R.mipmap.icon_more);
            ((MyViewHolder2) holder).tv_appName.setText("更多");
        }
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return datas.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_icon;
        private TextView  tv_appName;

        public MyViewHolder(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_appName = view.findViewById(R.id.tv_appName);
        }

    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {

        private ImageView iv_icon;
        private TextView  tv_appName;

        public MyViewHolder2(View view) {
            super(view);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_appName = view.findViewById(R.id.tv_appName);
        }

    }



    //定义接口
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Optional; with none set, clicks and long clicks do nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener!=null){
            // Casting the tag relies on the row having been bound, since onBindViewHolder is the
            // only place that sets it.
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }


    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener!=null){
            mOnItemClickListener.onItemLongClick(v, (Integer) v.getTag());
        }
        // The long press is reported as not consumed even when a listener received it.
        return false;
    }
}
