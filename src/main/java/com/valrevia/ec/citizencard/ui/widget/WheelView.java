/*
 * Draws the adapter's item views itself instead of hosting them as children. On each onDraw it
 * asks the adapter for the rows around currentItem, reuses one recycled view per draw slot, lays
 * each out at the item height and translates the canvas to its row. The item height is measured
 * from the first item and cached until requestLayout runs, which a data change, a new adapter or a
 * new visible count triggers. Touches build up scrollingOffset, a pixel shift of the rows, and
 * drag turns each whole item height in it into a selection step through setCurrentItem.
 */
package com.valrevia.ec.citizencard.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrevia.ec.citizencard.ui.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems adapter views with the current item in the middle
 * between two lines. Dragging moves the selection by one item for each item height passed (a
 * drag ending past half an item counts as a whole one), and a tap on a row above or below the
 * middle selects that row. The selection stays within the adapter's items; each change is
 * reported to the changing listeners with the old and the new index.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Fallback row height, used when the first item measures 0; scaled by density, so 36 dp at
     * density 3 gives 108 px.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    // the item views are drawn through this parent, which is never attached
    private final FrameLayout itemsParent;
    /**
     * Indexed by draw slot, not by item index; each slot's last view goes back to the adapter as
     * convertView.
     */
    private final List<View> recycledViews = new ArrayList<>();
    private int itemHeight;

    private float lastTouchY;
    private float downTouchY;
    /**
     * Kept strictly within one item height either way by drag, and reset to 0 at the ends and when
     * the finger lifts.
     */
    private int scrollingOffset;
    private boolean isDragging;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Cached views may belong to old data or an old adapter, so they are dropped;
            // requestLayout also clears the cached item height.
            recycledViews.clear();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new FrameLayout(context);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregistering stops the old adapter's later changes from redrawing this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Run directly so the new adapter's views and height replace the old ones; currentItem is
        // left as it was, even past the new item count.
        dataObserver.onChanged();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height depends on visibleItems, so layout is redone.
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects the item at index. An index outside the adapter's items, or a wheel without items,
     * leaves the selection as it is; selecting the current item again reports nothing.
     */
    public void setCurrentItem(int index) {
        // Since listeners only see real changes, setting the same item again cannot loop through a
        // listener that sets it back.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener may add listeners while being notified without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    private View getItemView(int index, int slot) {
        View convertView = slot < recycledViews.size() ? recycledViews.get(slot) : null;
        View view;
        // Rows before the first item or after the last get the adapter's empty item in place of
        // real data.
        if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
            view = viewAdapter.getItem(index, convertView, itemsParent);
        } else if (viewAdapter != null) {
            view = viewAdapter.getEmptyItem(convertView, itemsParent);
        } else {
            view = null;
        }
        if (slot < recycledViews.size()) {
            // Storing the result in the slot makes it the convertView for this slot's next call.
            recycledViews.set(slot, view);
        } else {
            recycledViews.add(view);
        }
        return view;
    }

    private void measureItem(View view, int width) {
        if (view.getLayoutParams() == null) {
            // Views without layout params get MATCH_PARENT by WRAP_CONTENT.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An exact width when one is known; width 0 measures the item at its own width. Height is
        // always unbounded, so the item takes its natural height.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            // Cached; requestLayout sets it back to 0.
            return itemHeight;
        }
        int height = 0;
        // Only item 0 is measured, through slot 0, and every row is then drawn at this height.
        View view = viewAdapter != null && viewAdapter.getItemsCount() > 0 ? getItemView(0, 0) : null;
        if (view != null) {
            // getWidth is 0 before the first layout, so the first measurement uses the item's own
            // width.
            measureItem(view, getWidth());
            height = view.getMeasuredHeight();
        }
        itemHeight = height > 0 ? height : (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        return itemHeight;
    }

    @Override
    public void requestLayout() {
        // Every layout request, including the framework's, forces the row height to be measured
        // again on next use.
        itemHeight = 0;
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, each item is measured at its natural width and the widest wins,
        // capped by an AT_MOST size; a widest of 180 with at most 150 gives 150.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && viewAdapter != null) {
            int widest = 0;
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                // All items pass through slot 0, so afterwards that slot holds the last item's
                // view.
                View view = getItemView(i, 0);
                measureItem(view, 0);
                widest = Math.max(widest, view.getMeasuredWidth());
            }
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(widest, width) : widest;
        }
        // Asks for visibleItems rows, e.g. 7 rows of 40 px give 280, which resolveSize clips to an
        // AT_MOST limit or replaces with an EXACTLY size.
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int height = getItemHeight();
        // The top of the middle row, centring the current item: a height of 280 with rows of 40
        // gives 120.
        int centerTop = (getHeight() - height) / 2;
        // One extra row past each visible edge, so rows sliding in during a drag are already
        // drawn; 7 visible gives half = 4 and 9 rows in slots 0 to 8.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // The slot i + half keeps each screen row bound to the same recycled view.
            View view = getItemView(currentItem + i, i + half);
            measureItem(view, getWidth());
            // Laid out at the origin; the translate below moves each row into place.
            view.layout(0, 0, getWidth(), height);
            canvas.save();
            // scrollingOffset shifts every row together while dragging.
            canvas.translate(0, centerTop + i * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // These two lines mark the top and bottom of the middle row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when ignoring the touch, so the event is consumed here.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        int height = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = downTouchY = event.getY();
                isDragging = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move makes this a drag, so a tap whose finger shifts slightly does not
                // select a row.
                isDragging = true;
                drag(event.getY() - lastTouchY, height);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // Applies the movement between the last MOVE and the finger lifting.
                    drag(event.getY() - lastTouchY, height);
                    // finish on the nearest item
                    if (Math.abs(scrollingOffset) > height / 2) {
                        // Adds what is left to the next item boundary so drag steps once more:
                        // with height 40 and offset 25 it adds 15, making 40 and one step back.
                        drag(scrollingOffset > 0 ? height - scrollingOffset : -height - scrollingOffset, height);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on a row away from the middle selects that row
                    int centerTop = (getHeight() - height) / 2;
                    // Rows from the middle row where the finger went down; floor keeps a tap just
                    // above the middle at -1, e.g. (100 - 120) / 40 = -0.5 gives -1, and a tap on
                    // the middle row gives 0, which changes nothing.
                    int rows = (int) Math.floor((downTouchY - centerTop) / (float) height);
                    // Clamped, so a tap on an empty row past either end selects the first or the
                    // last item.
                    setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows)));
                }
                // A shift of half an item or less is dropped, snapping the rows back.
                scrollingOffset = 0;
                isDragging = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the content by dy pixels; each whole item passed moves the selection the other way
     * (dragging up selects later items), held at the first and the last item.
     */
    private void drag(float dy, int height) {
        // The cast drops fractions of a pixel on each call.
        scrollingOffset += (int) dy;
        // Integer division truncates toward zero, so only whole items count and the rest stays in
        // scrollingOffset: an offset of 95 with height 40 gives 2 steps and leaves 15.
        int steps = scrollingOffset / height;
        // A positive offset, with the rows moved down, selects earlier items.
        int target = currentItem - steps;
        int last = viewAdapter.getItemsCount() - 1;
        // Steps are cut to what the ends allow: at item 1 with 3 steps, the target is 0 and only 1
        // step is taken.
        if (target < 0) {
            steps = currentItem;
            target = 0;
        } else if (target > last) {
            steps = currentItem - last;
            target = last;
        }
        scrollingOffset -= steps * height;
        setCurrentItem(target);
        // no dragging beyond the ends
        if ((target == 0 && scrollingOffset > 0) || (target == last && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }
}
