/*
 * Shows card-pack apps as tiles with a name, a Glide-loaded icon and a delete badge. The name's
 * background cycles through three drawables by position. The badge is shown when type is 1 and
 * hidden when type is 0. setMaxItemCount can cap the row count. Taps and long presses pass the
 * holder's last bound position to their listeners.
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
import com.valrevia.ec.citizencard.adapter.listener.OnItemLongClickListener;

import java.util.ArrayList;

import valrevia.com.nzcardmanager.bean.CardAppInfo;

/**
 * 卡包应用列表 适配器
 */
public class MyCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<CardAppInfo> datas;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private int type = 0; //0 普通显示类型，1 编辑显示类型

    /**
     * Indexed by position % 3, so tiles repeat the same three backgrounds in order.
     */
    private int[] backColors = new int[]{R.drawable.shape_card_app_item1,
            R.drawable.shape_card_app_item2, R.drawable.shape_card_app_item3};

    /**
     * Defaults to no cap. A value at or above the list size has no effect.
     */
    private int maxItem = Integer.MAX_VALUE;

    public MyCardListAdapter(Context context, ArrayList<CardAppInfo> datas) {
        mContext = context;
        this.datas = datas;
    }

    public void setMaxItemCount(int max) {
        this.maxItem = max;
    }

    /**
     * The change shows only once tiles are rebound, for example through updateData, since this
     * method triggers no refresh itself.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void updateData(ArrayList<CardAppInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener lis) {
        listener = lis;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener lis) {
        longClickListener = lis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_installapp, parent, false);
        return new MyViewHolder1(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardAppInfo cardappInfo = datas.get(position);

        MyViewHolder1 viewHolder1 = (MyViewHolder1) holder;
        viewHolder1.position = position;

        viewHolder1.tv_cardName.setText(cardappInfo.getName());
        Glide.with(mContext).load(cardappInfo.getIcon()).into(viewHolder1.img_cardIcon);

        // Example: position 4 gives 4 % 3 = 1, the second drawable.
        viewHolder1.tv_cardName.setBackgroundResource(backColors[position % 3]);

        if (type == 1) {
            viewHolder1.img_delete.setVisibility(View.VISIBLE);
        } else if (type == 0) {
            viewHolder1.img_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Shows at most maxItem entries, so five apps with a cap of 3 bind only the first three. A
        // null list gives zero.
        return datas == null ? 0 : datas.size() > maxItem ? maxItem : datas.size();
    }

    class MyViewHolder1 extends RecyclerView.ViewHolder {

        int position;

        TextView tv_cardName;
        ImageView img_cardIcon;
        ImageView img_delete;

        public MyViewHolder1(View itemView) {
            super(itemView);
            tv_cardName = itemView.findViewById(R.id.tv_cardName);
            img_cardIcon = itemView.findViewById(R.id.img_cardIcon);
            img_delete = itemView.findViewById(R.id.img_delete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClickListener(position);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null)
                        longClickListener.onItemLongClickListener(position);
                    // Returning true consumes the long press, so the view's click listener does
                    // not also fire for it.
                    return true;
                }
            });
        }
    }

}
