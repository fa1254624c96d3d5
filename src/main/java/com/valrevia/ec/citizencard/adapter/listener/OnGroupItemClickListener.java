/*
 * Callback for a click on a child row, giving its group and child positions.
 */
package com.valrevia.ec.citizencard.adapter.listener;

public interface OnGroupItemClickListener  {
    void onItemClickListener(int groupPosition,int childPosition);
}
