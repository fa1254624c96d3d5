/*
 * Callback that reports the position of a clicked item.
 */
package com.valrevia.ec.citizencard.adapter.listener;

public interface OnItemClickListener {
    void onItemClickListener(int position);
}
