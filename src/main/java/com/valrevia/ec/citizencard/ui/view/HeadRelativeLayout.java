/*
 * Keeps content clear of a translucent status bar. On KitKat and later, when isNeedEmptyView is
 * set, it adds a top padding equal to the status bar height. onMeasure lets RelativeLayout measure
 * the children first. Then, unless the height is exact, it sets the height to contentHeight plus
 * that same status bar height, so the padding and the height agree.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;

/**
 * 处理沉浸式状态栏时顶部预留空间的布局容器
 * 1、内容高度 指定除了状态栏后的控件高度
 * 2、是否需要为状态栏在顶部预留空间，默认true
 */

public class HeadRelativeLayout extends RelativeLayout {

    private int contentHeight;

    private boolean isNeedEmptyView;

    /**
     * This constructor leaves contentHeight 0 and isNeedEmptyView false, so it adds no padding and
     * a non-exact height measures to 0.
     */
    public HeadRelativeLayout(Context context) {
        super(context);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.headLayout);
        // Defaults to -1 when the attribute is absent, and that value goes straight into the
        // height sum below.
        contentHeight = typedArray.getDimensionPixelOffset(R.styleable.headLayout_contentHeight,-1);
        isNeedEmptyView = typedArray.getBoolean(R.styleable.headLayout_isNeedEmptyView,true);
        typedArray.recycle();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNeedEmptyView){
            setPadding(0,AppUtil.getStatusHeight2(getContext()),0,0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0,height = 0;
        if(wmode == MeasureSpec.EXACTLY){
            width = wsize;
        }else{
            // Otherwise the width RelativeLayout measured for the children stays.
            width = getMeasuredWidth();
        }

        if(hmode == MeasureSpec.EXACTLY){
            height = hsize;
        }else{
            // For example, contentHeight 48 px and a 24 px status bar give 72 px. Below KitKat, or
            // without the empty view, the height is 48.
            height = contentHeight +(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNeedEmptyView ? AppUtil.getStatusHeight2(getContext()) : 0);
        }
        setMeasuredDimension(width,height);
    }
}
