/*
 * Callback that reports the position of a long-pressed item.
 */
package com.valrevia.ec.citizencard.adapter.listener;

public interface OnItemLongClickListener {
    void onItemLongClickListener(int position);
}
