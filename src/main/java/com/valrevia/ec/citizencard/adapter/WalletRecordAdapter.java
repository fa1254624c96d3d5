/*
 * Shows a list of WalletRecordObj items as rows, each with a name, a time and a signed amount. The
 * adapter keeps the caller's list reference. updateDatas swaps in a whole new list and redraws
 * every row. Each row is inflated from item_wallet_record, its three text views are found once in
 * the holder, and onBindViewHolder fills them for each position.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.WalletRecordObj;

import java.util.List;

public class WalletRecordAdapter extends RecyclerView.Adapter<WalletRecordAdapter.WalletRecordHolder> {

    private Context mContext;
    private List<WalletRecordObj> mData;

    public WalletRecordAdapter(Context context, List<WalletRecordObj> mData) {
        this.mData = mData;
        this.mContext = context;
    }

    public void updateDatas(List<WalletRecordObj> mData) {
        this.mData = mData;
        // No per-item change is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so updateDatas(null) clears the view without an exception.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public WalletRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_record, parent, false);
        return new WalletRecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WalletRecordHolder holder, int position) {
        WalletRecordObj obj = mData.get(position);
        // Only order type "04" gets a "+" prefix; every other type, including "03" and "05", gets
        // "-". For example, an amount of "20.00" shows as "+20.00" for type "04" and "-20.00" for
        // type "05". getOrder_type must not be null here, because equals is called on it.
        String amount;
        //充值记录
        if (obj.getOrder_type().equals("04")) {
            amount = "+" + obj.getAmount();
        } else {
            amount = "-" + obj.getAmount();
        }
        holder.tv_orderAmount.setText(amount);
        holder.tv_orderTime.setText(obj.getCreate_time());
        holder.tv_orderName.setText(obj.getOrder_type_desc());
    }

    class WalletRecordHolder extends RecyclerView.ViewHolder {

        TextView tv_orderName;
        TextView tv_orderTime;
        TextView tv_orderAmount;

        public WalletRecordHolder(View itemView) {
            super(itemView);
            // Looking the views up once per holder lets rebinding skip findViewById.
            tv_orderName = itemView.findViewById(R.id.tv_order_name);
            tv_orderTime = itemView.findViewById(R.id.tv_order_time);
            tv_orderAmount = itemView.findViewById(R.id.tv_order_amount);
        }
    }
}
