/*
 * Lists bank cards for selection, each row showing the bank icon, the card's last four digits with
 * its type, and a checkbox that follows the card's chosen flag. Binding notes the position of a
 * chosen card for getChoosedPosition, while a click on a row goes out by position through
 * OnItemClickListener. The checkbox takes no clicks itself, so the row click is the only input,
 * and the mark changes only after the data is updated and rebound.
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

public class ChooseBankCardCashoutAdapter extends RecyclerView.Adapter<ChooseBankCardCashoutAdapter.ChooseBankCardViewHolder>{

    private ArrayList<BankCardObj> mData;
    private Context mContext;

    /**
     * Written only during binding, so it holds the last chosen card bound so far; it starts at 0
     * and updateData does not reset it.
     */
    private int onChoosedPosition;

    private OnItemClickListener itemClickListener;

    public ChooseBankCardCashoutAdapter(Context context, ArrayList<BankCardObj> datas){
        mContext = context;
        mData = datas;
    }

    public void updateData(ArrayList<BankCardObj> datas){
        mData = datas;
        notifyDataSetChanged();
    }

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
        // Only numbers longer than four characters give a suffix; otherwise the text reads 尾号
        // followed directly by the type.
        if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 4){
            cardNumLastNum = cardNum.substring(cardNum.length()-4);
        }
        holder.tv_info.setText(obj.getAccount_name());
        String accountType = obj.getAccount_type();
        // A missing type, or the literal text null, falls back to 储蓄卡 (savings card); for example
        // number 6222021234 with no type shows 尾号1234 储蓄卡.
        if (accountType == null || accountType.equals("null")){
            holder.tv_info.setText("尾号"+cardNumLastNum+" 储蓄卡");
        }else {
            holder.tv_info.setText("尾号"+cardNumLastNum+" "+obj.getAccount_type());
        }
        // Stored so the click listener made in the holder's constructor reports the row currently
        // shown.
        holder.position = position;
        if (obj.isChoosed()){
            holder.checkBox.setChecked(true);
            onChoosedPosition = position;
        }else {
            holder.checkBox.setChecked(false);
        }
    }

    class ChooseBankCardViewHolder extends RecyclerView.ViewHolder{

        TextView tv_name;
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
            tv_name = itemView.findViewById(R.id.tv_bank_card_name);
            tv_info = itemView.findViewById(R.id.tv_bank_card_info);
            img_icon = itemView.findViewById(R.id.img_bank_icon);
            checkBox = itemView.findViewById(R.id.checkbox_bank_card);

            // With clicking off, a tap on the checkbox is not consumed by it and reaches the row's
            // listener, so the box cannot toggle on its own out of step with the data.
            checkBox.setClickable(false);
        }
    }
}
