/*
 * Every setter goes through findViewById, which caches each view in a sparse array keyed by id.
 * Each setter returns the holder, so calls chain as holder.setText(..).setTextColor(..).
 */
package com.valrevia.ec.citizencard.adapter.recycleViewAdapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for RecyclerAdapter rows: looks views up by id once and keeps them, with setters for the
 * common view properties.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked and the type comes from the caller, so asking for a TextView at an
     * ImageView's id fails with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int viewId) {
        View view = mViews.get(viewId);
        // The first lookup of an id searches the row's view tree; later calls for the same id read
        // the cache, so the search happens once per holder.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setTextColor(int viewId, int color) {
        TextView view = findViewById(viewId);
        view.setTextColor(color);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int resId) {
        ImageView view = findViewById(viewId);
        view.setImageResource(resId);
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // Here V is inferred as View, so any view id works.
        findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
