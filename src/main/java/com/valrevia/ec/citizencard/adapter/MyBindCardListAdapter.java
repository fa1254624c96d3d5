/*
 * Lists bound bank cards followed by one trailing row for adding a card. Card rows show icon,
 * type, name and number over a rounded background tinted with the card's own color string. The add
 * row shows only its layout. Both row kinds report taps with the position stored at their last
 * bind, so a listener sees the add row as the position equal to the card count.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.BankCardObj;

import java.util.ArrayList;

public class MyBindCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BankCardObj> mData;
    private Context mContext;
    private OnItemClickListener itemClickListener;

    public MyBindCardListAdapter(Context context, ArrayList<BankCardObj> datas) {
        mContext = context;
        mData = datas;
    }

    public void updateData(ArrayList<BankCardObj> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the add entry, so two cards give three rows. A null list gives no rows
        // at all, not even the add row.
        return mData == null ? 0 : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the card count are card rows (1), and the one past the end is the add
        // row (2). With two cards, positions 0 and 1 give 1 and position 2 gives 2. This is only
        // reached when mData is non-null, since a null list gives no rows.
        return position < mData.size() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bankcard, parent, false);
            holder = new BindCardListViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_add_bank_card, parent, false);
            holder = new AddCardViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            BindCardListViewHolder viewHolder = (BindCardListViewHolder) holder;
            viewHolder.position = position;

            BankCardObj data = mData.get(position);
            Glide.with(mContext).load(data.getIocn()).into(viewHolder.img_icon);
            viewHolder.tv_type.setText(data.getAccount_type());
            viewHolder.tv_name.setText(data.getAccount_name());
            viewHolder.tv_num.setText(data.getAccount_card());
            // A new drawable per bind carries a 5 dp corner radius, converted to pixels by
            // AppUtil.dpToPx, and the card's color. Color.parseColor throws
            // IllegalArgumentException when the color string cannot be parsed.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AppUtil.dpToPx(5,mContext));
            gradientDrawable.setColor(Color.parseColor(data.getColor()));
            viewHolder.bgView.setBackground(gradientDrawable);
        } else {//add card
            AddCardViewHolder viewHolder = (AddCardViewHolder) holder;
            viewHolder.position = position;
        }
    }

    class BindCardListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_num;
        View bgView;
        ImageView img_icon;
        int position;

        public BindCardListViewHolder(View itemView) {
            super(itemView);
            // The whole item view receives the tinted background.
            bgView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(position);
                    }
                }
            });

            tv_name = itemView.findViewById(R.id.tv_bank_name);
            tv_type = itemView.findViewById(R.id.tv_card_type);
            tv_num = itemView.findViewById(R.id.tv_card_num);
            img_icon = itemView.findViewById(R.id.img_icon);
        }
    }

    class AddCardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on bind. For this row it equals the card count, which is how a listener tells a tap
         * here from a card tap.
         */
        int position;

        public AddCardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(position);
                    }
                }
            });
        }
    }
}
