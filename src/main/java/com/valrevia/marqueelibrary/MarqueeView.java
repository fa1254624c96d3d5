package com.valrevia.marqueelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.valrevia.marqueelibrary.util.OnItemClickListener;

import java.util.List;

/**
 * Flips through its factory's item views in data order: showNext after the last item comes back
 * to the first, showPrevious before the first goes to the last, and flipping shows the next item
 * every flip interval. With fewer than two items it stays still. A tap reports the item shown.
 */
public class MarqueeView<V extends View, E> extends ViewFlipper {

    private MarqueeFactory<V, E> mFactory;
    private OnItemClickListener<V, E> mOnItemClickListener;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMarqueeFactory(MarqueeFactory<V, E> factory) {
        mFactory = factory;
        factory.attachTo(this);
        refreshViews();
    }

    /**
     * Shows the factory's current views from the first one on.
     */
    void refreshViews() {
        removeAllViews();
        for (V view : mFactory.getMarqueeViews()) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }

    public void setInAndOutAnim(int inAnimResId, int outAnimResId) {
        setInAnimation(getContext(), inAnimResId);
        setOutAnimation(getContext(), outAnimResId);
    }

    public void setOnItemClickListener(OnItemClickListener<V, E> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void showNext() {
        if (getChildCount() > 1) {
            super.showNext();
        }
    }

    @Override
    public void showPrevious() {
        if (getChildCount() > 1) {
            super.showPrevious();
        }
    }

    /**
     * Taps are seen here, before any touch listener of the caller takes the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop
                        && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    performItemClick();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void performItemClick() {
        List<E> datas = mFactory != null ? mFactory.getData() : null;
        int index = getDisplayedChild();
        if (mOnItemClickListener != null && datas != null && index < datas.size()) {
            mOnItemClickListener.onItemClickListener((V) getCurrentView(), datas.get(index), index);
        }
    }
}
