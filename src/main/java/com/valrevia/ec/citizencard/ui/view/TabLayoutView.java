/*
 * A group of equal-width tabs that reports taps by position and restyles the chosen tab. The
 * newTabItemView factories build a cell in its starting look but do not attach it; addTabItem
 * records the cell, attaches it and listens for its clicks. A tap reaches onClick, which passes
 * the child index to the registered listener. Tab looks change only through onItemChoose.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutView extends LinearLayout implements View.OnClickListener {

    private TabItemClickListener tabItemClickListener;
    /**
     * Holds the tabs in the order they were added. onItemChoose indexes this list while onClick
     * reports the child index, so the two agree only while addTabItem is the only way children are
     * added.
     */
    private List<TabItemView> tabItemViews = new ArrayList<>();

    public void setTabItemClickListener(TabItemClickListener tabItemClickListener) {
        this.tabItemClickListener = tabItemClickListener;
    }

    public interface TabItemClickListener {
        void onItemClick(int position);
    }

    public TabLayoutView(Context context) {
        super(context);
        init();
    }

    public TabLayoutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }


    /**
     * Builds a tint-mode cell. With isSelected false it keeps the default look that setIcon
     * applied.
     */
    public TabItemView newTabItemView(String tabName, int tabIconId, int defaultColor, int selectColor, boolean isSelected) {
        TabItemView tabItemView = new TabItemView(getContext());
        tabItemView.setIcon(tabName, tabIconId, defaultColor, selectColor);
        if (isSelected) {
            tabItemView.setSelected();
        }
        return tabItemView;
    }

    public TabItemView newTabItemView(String tabName, int defaultColor, int selectColor, int defaultImg, int selectImg, boolean isSelected) {
        TabItemView tabItemView = new TabItemView(getContext());
        tabItemView.setImageResource(tabName, defaultColor, selectColor, defaultImg, selectImg);
        if (isSelected) {
            tabItemView.setSelected();
        }
        return tabItemView;
    }

    public void addTabItem(TabItemView tabItemView) {
        tabItemViews.add(tabItemView);
        tabItemView.setOnClickListener(this);
        // Width 0 with weight 1 gives each tab an equal share of the width; with three tabs each
        // gets a third.
        addView(tabItemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

    }

    @Override
    public void onClick(View v) {
        // indexOfChild returns -1 if v is not a direct child of this layout.
        int position = indexOfChild(v);
        if (tabItemClickListener != null) {
            tabItemClickListener.onItemClick(position);
        }
    }

    /**
     * Selects the tab at current and resets every other tab. An out-of-range current, such as -1,
     * leaves all tabs in the default look.
     */
    public void onItemChoose(int current) {
        for (int i = 0; i < tabItemViews.size(); i++) {
            TabItemView tabItemView = tabItemViews.get(i);
            if (i == current) {
                tabItemView.setSelected();
            } else {
                tabItemView.setDefault();
            }
        }

    }
}
