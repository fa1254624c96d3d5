/*
 * Feeds a ListView with news entries, each showing a title, a publish time, an optional icon and a
 * divider. The row layout comes from the res id given to the constructor and must contain the
 * icon, title and date views looked up in getView. Rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.valrevia.ec.citizencard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.captainjacksparrow.util.UiUtil;
import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.bean.NewsApiObj;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    // 数据源
    private List<NewsApiObj> mList;
    /**
     * Layout inflated for each new row. Its divider view is optional, since getView checks it for
     * null.
     */
    private int res;

    public NewsAdapter(Context context, List<NewsApiObj> recordList,int res) {
        mInflater = LayoutInflater.from(context);
        mList = recordList;
        this.res = res;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NewsApiObj getItem(int position) {
        if (mList != null && mList.size() > 0) {
            return mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled convertView already carries its holder in the tag, so the view lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(res, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_news_icon);
            holder.brief = convertView.findViewById(R.id.tx_news_brief);
            holder.date = convertView.findViewById(R.id.tx_news_date);
            holder.dividerView = convertView.findViewById(R.id.newsItemDiv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            NewsApiObj newsInfoBean = getItem(position);
            // TextUtils.isEmpty is true for both null and an empty string, so either hides the
            // icon. Visibility is set in both branches because the row may be recycled from one
            // that showed an icon.
            if (TextUtils.isEmpty(newsInfoBean.getIcon_url())){
                holder.icon.setVisibility(View.GONE);
            }else {
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(UiUtil.getContext()).load(newsInfoBean.getIcon_url()).into(holder.icon);
            }
            holder.brief.setText(newsInfoBean.getTitle());
            holder.date.setText(newsInfoBean.getPublish_time());
            if (holder != null && holder.dividerView != null) {
                // The last row hides its divider. With three entries, position 2 has none, while
                // positions 0 and 1 show one.
                if(position ==mList.size() -1) {
                    holder.dividerView.setVisibility(View.GONE);
                }else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }

        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView brief;
        public TextView date;
        View dividerView;

    }
}
