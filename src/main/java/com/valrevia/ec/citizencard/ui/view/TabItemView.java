/*
 * A tab cell, inflated from view_tab_item, that holds an icon and a label and switches between a
 * default look and a selected look. Call one of the two setup methods before setDefault or
 * setSelected. setIcon chooses tint mode, where one drawable is recolored with a color filter.
 * setImageResource chooses swap mode, where two drawables are exchanged. In both modes the label's
 * text color follows the same default and selected colors.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

public class TabItemView extends LinearLayout {
    private ImageView ivTabIcon;
    private TextView tvTabName;
    private int mode;// 0 为通过filter更改颜色模式  1 为通过切换图片模式
    private int defaultColor;
    private int selectColor;
    private int defaultImg;
    private int selectImg;

    public TabItemView(Context context) {
        super(context);
        init();
    }

    public TabItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // The layout is inflated with this view as its parent, so its children are attached here
        // and the findViewById lookups just after can find them.
        View.inflate(getContext(), R.layout.view_tab_item, this);
        ivTabIcon = findViewById(R.id.ivTabIcon);
        tvTabName = findViewById(R.id.tvTabName);
    }

    public void setIcon(String tabName, int tabIconId, int defaultColor, int selectColor) {
        mode = 0;
        this.defaultColor = defaultColor;
        this.selectColor = selectColor;
        // The filter is set before the drawable. An ImageView keeps its color filter when
        // setImageResource is called, so the icon appears in the default tint.
        setDefault();
        ivTabIcon.setImageResource(tabIconId);
        tvTabName.setText(tabName);
    }

    public void setImageResource(String tabName, int defaultColor, int selectColor, int defaultImg, int selectImg) {
        mode = 1;
        this.defaultColor = defaultColor;
        this.selectColor = selectColor;
        this.defaultImg = defaultImg;
        this.selectImg = selectImg;
        tvTabName.setText(tabName);
        // In swap mode setDefault loads defaultImg, so no separate image call is needed here.
        setDefault();
    }

    public void setDefault() {
        // Any mode other than 0 takes the image-swap branch. Before either setup method runs, mode
        // is 0 and both colors are 0.
        if (mode == 0) {
            ivTabIcon.setColorFilter(defaultColor);
        } else {

            ivTabIcon.setImageResource(defaultImg);
        }
        tvTabName.setTextColor(defaultColor);
    }

    public void setSelected() {
        if (mode == 0) {
            ivTabIcon.setColorFilter(selectColor);
        } else {
            ivTabIcon.setImageResource(selectImg);
        }
        tvTabName.setTextColor(selectColor);

    }

}
