/*
 * Builds the marquee library's item views for HelpObj data. Each row is a RelativeLayout holding a
 * single TextView with the notice title.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevia.ec.citizencard.bean.HelpObj;
import com.valrevia.marqueelibrary.MarqueeFactory;

/**
 * Item views of the home page's notice marquee: one row per notice with its title on one line.
 */
public class ComplexViewMF extends MarqueeFactory<RelativeLayout, HelpObj> {

    public ComplexViewMF(Context context) {
        super(context);
    }

    @Override
    protected RelativeLayout generateMarqueeItemView(HelpObj data) {
        // mContext is inherited from MarqueeFactory and set by the super constructor.
        RelativeLayout layout = new RelativeLayout(mContext);
        TextView title = new TextView(mContext);
        // A single line with an ending ellipsis, so a long title is cut to fit instead of wrapping
        // and changing the row height.
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // 14 sp, the unit setTextSize(float) uses.
        title.setTextSize(14);
        title.setTextColor(Color.parseColor("#333333"));
        title.setText(data.getTitle());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the title vertically in whatever height the marquee gives the row.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(title, params);
        return layout;
    }
}
