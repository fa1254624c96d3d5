/*
 * Turns a fixed array into rows for a wheel view. getItem and getEmptyItem both go through
 * getTextView, which reuses a passed-in TextView or builds a new styled one, and then set the
 * row's text from the item or leave it blank. The array is held as given, so getItemsCount follows
 * its length.
 */
package com.valrevia.ec.citizencard.ui.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is a centred text row showing the item's toString();
 * an empty slot is a row of the same height without text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 8;

    private final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        // An index outside the array or a null element gives an empty row rather than an
        // exception; for example, index 5 with three items shows "".
        view.setText(index >= 0 && index < items.length && items[index] != null ? items[index].toString() : "");
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        // Any TextView offered for reuse is returned as it is, keeping its earlier styling. A null
        // or non-TextView convertView gets a new row.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        // Converts the dp padding to pixels. At density 2.0 that is 16 px above and below; at 0.75
        // it is 6 px, because the cast truncates.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
