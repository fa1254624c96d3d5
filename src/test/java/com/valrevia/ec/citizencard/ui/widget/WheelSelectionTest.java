/*
 * Drives WheelView, backed by a ten-item ArrayWheelAdapter with five visible rows, through
 * setCurrentItem and made-up touches. Each call to the changing listener is recorded as an {old,
 * new} pair. setUp measures and lays out the wheel at 400 px wide with a free height, and takes a
 * fifth of that height as the row height. The drag and tap distances in the tests are given in
 * that row height. The cases cover repeated and out-of-range selections, drags that round to whole
 * items and stop at both ends, taps above and below the centre row, and the adapter's item and
 * empty views.
 */
package com.valrevia.ec.citizencard.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevia.ec.citizencard.ui.widget.adapters.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The picker wheel's selection rules (profession, date and city pickers rest on them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelSelectionTest {

    private WheelView wheel;
    /**
     * Each entry is one listener call as {oldValue, newValue}, kept in the order the calls came.
     */
    private final List<int[]> changes = new ArrayList<>();
    private int itemHeight;

    @Before
    public void setUp() {
        String[] items = new String[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item" + i;
        }
        wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new ArrayWheelAdapter<>(RuntimeEnvironment.getApplication(), items));
        // With five visible rows, the row height below is the measured height divided by five.
        wheel.setVisibleItems(5);
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 400, wheel.getMeasuredHeight());
        // This is integer division. For example, a measured height of 250 gives 50 px per row.
        itemHeight = wheel.getMeasuredHeight() / 5;
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x = 200 keeps every touch in the horizontal middle of the 400 px wheel.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, action, 200, y, 0));
    }

    /**
     * A single move jumps straight to the end point, and the lift happens there, with all events
     * at the same time.
     */
    private void drag(float fromY, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        touch(MotionEvent.ACTION_MOVE, toY);
        touch(MotionEvent.ACTION_UP, toY);
    }

    @Test
    public void setCurrentItemReportsRealChangesOnlyAndStaysInRange() {
        // Only 0 to 3 is a real change. Setting 3 again, or the out-of-range 10 and -1, leaves
        // item 3 and records nothing, as the single pair {0, 3} shows.
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(10);
        wheel.setCurrentItem(-1);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(3, changes.get(0)[1]);
    }

    @Test
    public void draggingMovesByWholeItemsRoundsAtHalfAndStopsAtTheEnds() {
        float middle = wheel.getHeight() / 2f;
        drag(middle, middle - 2 * itemHeight);           // up two items: later items
        assertEquals(2, wheel.getCurrentItem());
        drag(middle, middle - 0.6f * itemHeight);        // past half an item: one more
        assertEquals(3, wheel.getCurrentItem());
        drag(middle, middle + 0.4f * itemHeight);        // under half: stays
        assertEquals(3, wheel.getCurrentItem());
        // From item 3, nine rows down would reach -6, and the expected 0 shows the wheel stops
        // there rather than wrapping.
        drag(middle, middle + 9 * itemHeight);           // far down: held at the first
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(8);
        // From item 8, five rows up would reach 13, and the wheel is expected to stop at the last
        // item, 9.
        drag(middle, middle - 5 * itemHeight);           // far up: held at the last
        assertEquals(9, wheel.getCurrentItem());
    }

    @Test
    public void tapOnARowSelectsItAndTheAdapterShowsItsItems() {
        wheel.setCurrentItem(4);
        // This is the top edge of the centre row. With a 250 px wheel and 50 px rows, it is (250 -
        // 50) / 2 = 100.
        float centerTop = (wheel.getHeight() - itemHeight) / 2f;
        // 100 + 1.5 * 50 = 175 is the middle of the row just below the centre (150 to 200), so a
        // tap there moves from 4 to 5.
        touch(MotionEvent.ACTION_DOWN, centerTop + 1.5f * itemHeight);
        touch(MotionEvent.ACTION_UP, centerTop + 1.5f * itemHeight);
        assertEquals(5, wheel.getCurrentItem());
        // 100 - 1.5 * 50 = 25 falls in the row two above the centre (0 to 50), so a tap there
        // moves from 5 to 3.
        touch(MotionEvent.ACTION_DOWN, centerTop - 1.5f * itemHeight);
        touch(MotionEvent.ACTION_UP, centerTop - 1.5f * itemHeight);
        assertEquals(3, wheel.getCurrentItem());

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(RuntimeEnvironment.getApplication(), new String[]{"a", "b"});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null view to reuse makes the adapter build a new row, and index 1 holds "b".
        View row = adapter.getItem(1, null, parent);
        assertEquals("b", ((TextView) row).getText().toString());
        // The empty item is expected to show no text.
        assertEquals("", ((TextView) adapter.getEmptyItem(row, parent)).getText().toString());
    }
}
