package com.valrevia.marqueelibrary;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the marquee's item views from its data, one view V per item E, in the data's order.
 * Setting new data rebuilds the views and shows them in the MarqueeView it is set on.
 */
public abstract class MarqueeFactory<V extends View, E> {

    protected Context mContext;
    private final List<E> mDatas = new ArrayList<>();
    private final List<V> mViews = new ArrayList<>();
    private MarqueeView<V, E> mMarqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public void setData(List<E> datas) {
        mDatas.clear();
        mViews.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        for (E data : mDatas) {
            mViews.add(generateMarqueeItemView(data));
        }
        if (mMarqueeView != null) {
            mMarqueeView.refreshViews();
        }
    }

    protected abstract V generateMarqueeItemView(E data);

    List<V> getMarqueeViews() {
        return mViews;
    }

    List<E> getData() {
        return mDatas;
    }

    void attachTo(MarqueeView<V, E> marqueeView) {
        mMarqueeView = marqueeView;
    }
}
