/*
 * Lists bank cards for selection, each row showing the card icon, the account name and type, and
 * the last four digits, with a checkbox mirroring the card's chosen flag. The flag is only read
 * here: clicks go out by position through OnItemClickListener, and a row's mark changes only after
 * the data is updated and rebound. While binding, the adapter notes the position of a chosen card,
 * which getChoosedPosition reports.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.adapter.listener.OnItemClickListener;
import com.valrevia.ec.citizencard.bean.BankCardObj;

import java.util.ArrayList;

public class ChooseBankCardAdapter extends RecyclerView.Adapter<ChooseBankCardAdapter.ChooseBankCardViewHolder>{

    private ArrayList<BankCardObj> mData;
    private Context mContext;

    /**
     * Written only in onBindViewHolder, so it holds the last chosen card bound so far; it starts
     * at 0 and is not reset by updateData.
     */
    private int onChoosedPosition;

    private OnItemClickListener itemClickListener;

    public ChooseBankCardAdapter(Context context, ArrayList<BankCardObj> datas){
        mContext = context;
        mData = datas;
    }

    public void updateData(ArrayList<BankCardObj> datas){
        mData = datas;
        notifyDataSetChanged();
    }

    /**
     * Rows that were never bound, such as ones off screen, have not yet affected this value.
     */
    public int getChoosedPosition(){
        return onChoosedPosition;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void setItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public ChooseBankCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_choosebankcard,parent,false);
        return new ChooseBankCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChooseBankCardViewHolder holder, int position) {

        BankCardObj obj = mData.get(position);
        Glide.with(mContext).load(obj.getIocn()).into(holder.img_icon);

        String cardNum = obj.getAccount_card();
        String cardNumLastNum = "";
        // Numbers of four characters or fewer, or missing ones, leave the parentheses empty; for
        // example 6222021234 gives 1234.
        if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 4){
            cardNumLastNum = cardNum.substring(cardNum.length()-4);
        }
        // A missing type reads as a savings card, as in the cash-out list.
        holder.tv_info.setText(obj.getAccount_name() + (obj.getAccount_type() == null ? "储蓄卡" : obj.getAccount_type()) + "(" + cardNumLastNum + ")");
        // Stored so the click listener built once in the holder's constructor reports this row.
        holder.position = position;
        // If several cards are chosen, the one bound last decides the stored position.
        if (obj.isChoosed()){
            holder.checkBox.setChecked(true);
            onChoosedPosition = position;
        }else {
            holder.checkBox.setChecked(false);
        }
    }

    class ChooseBankCardViewHolder extends RecyclerView.ViewHolder{

        TextView tv_info;
        ImageView img_icon;
        CheckBox checkBox;

        int position;
        public ChooseBankCardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onItemClickListener(position);
                    }
                }
            });
            tv_info = itemView.findViewById(R.id.tv_bank_card_info);
            img_icon = itemView.findViewById(R.id.img_bank_icon);
            checkBox = itemView.findViewById(R.id.checkbox_bank_card);
        }
    }
}
