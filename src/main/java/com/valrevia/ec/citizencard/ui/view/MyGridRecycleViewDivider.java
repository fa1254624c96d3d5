/*
 * getItemOffsets reserves the gaps and onDraw paints them. Both decide rows and columns by the
 * same position arithmetic, using the span count of a GridLayoutManager, or 1 for any other
 * manager. Gaps go only to the right of and below an item, so the first row and the first column
 * get no leading gap.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of dividerSize px between the items of a list or grid: below each row but the last and,
 * in a grid, right of each column but the last. A colour that is not transparent fills them,
 * inset by margin px at each item's ends.
 */
public class MyGridRecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int dividerSize;
    private final int margin;
    private final Paint paint = new Paint();

    public MyGridRecycleViewDivider(int dividerSize, int dividerColor, int margin) {
        this.dividerSize = dividerSize;
        this.margin = margin;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager counts as one column, so only bottom gaps are added.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, leaves outRect untouched.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        // Columns come from the position alone, which holds while each item spans one column; with
        // 3 spans, positions 2, 5 and 8 are last columns.
        boolean lastColumn = (position + 1) % spanCount == 0;
        outRect.set(0, 0, spanCount > 1 && !lastColumn ? dividerSize : 0,
                isInLastRow(position, spanCount, state.getItemCount()) ? 0 : dividerSize);
    }

    private boolean isInLastRow(int position, int spanCount, int count) {
        // An item is in the last row when its row equals the final item's row; with 8 items in 3
        // columns, (8 - 1) / 3 = 2, so positions 6 and 7 get no bottom gap.
        return position / spanCount == (count - 1) / spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A fully transparent colour skips drawing, but the gaps from getItemOffsets remain.
        if (Color.alpha(paint.getColor()) == 0) {
            return;
        }
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (position != RecyclerView.NO_POSITION && !isInLastRow(position, spanCount, state.getItemCount())) {
                // The decoration lies outside the child's margins, so the gap starts below the
                // bottom margin.
                int bottom = child.getBottom() + params.bottomMargin;
                // Inset by margin at both ends of the item's width.
                c.drawRect(child.getLeft() + margin, bottom, child.getRight() - margin, bottom + dividerSize, paint);
            }
            // Same last-column rule as getItemOffsets; this gap spans the child's full height,
            // with no margin inset.
            if (spanCount > 1 && (position + 1) % spanCount != 0) {
                int right = child.getRight() + params.rightMargin;
                c.drawRect(right, child.getTop(), right + dividerSize, child.getBottom(), paint);
            }
        }
    }
}
