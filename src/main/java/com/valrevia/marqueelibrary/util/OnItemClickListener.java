/*
 * Callback for a click on an item view, receiving the view, its element and its index.
 */
package com.valrevia.marqueelibrary.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V v, E e, int index);
}
