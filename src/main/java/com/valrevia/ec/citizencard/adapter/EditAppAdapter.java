/*
 * Reuses EditMyAppAdapter's tiles without the trailing add tile, flagging each app with a delete
 * or an add mark by its collected state.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.MyAppObj;

import java.util.ArrayList;

public class EditAppAdapter extends EditMyAppAdapter {


    @Override
    public int getItemCount() {
        // Drops the add tile's row, so null data gives 0 rows and n apps give n.
        return super.getItemCount() - 1;
    }

    public EditAppAdapter(Context context, ArrayList<MyAppObj> datas) {
        super(context, datas);
    }

    @Override
    protected void loadData(MyViewHolder holder, MyAppObj obj) {
        super.loadData(holder, obj);
        holder.img_flag.setImageResource(obj.isCollect() ? R.mipmap.icon_editapp_delete:R.mipmap.icon_editapp_add);
    }
}
