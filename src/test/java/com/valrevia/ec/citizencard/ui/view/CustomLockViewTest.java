/*
 * Checks the gesture lock by feeding it made-up touch sequences on a 300 by 300 layout and reading
 * what its completion listener reports. setUp lays the view out before any touch, so that touch
 * coordinates land on cells. It also registers a listener that stores the reported password and
 * index array in fields, which the tests then check. The cases cover points crossed between two
 * touched cells, a point touched twice, and a pattern too short to be reported.
 */
package com.valrevia.ec.citizencard.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valrevia.ec.citizencard.ui.view.FingerPwdView.CustomLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gesture lock's completed pattern: order, points passed over, each point once, minimum length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomLockViewTest {

    private CustomLockView lock;
    private String password;
    private int[] indexs;

    @Before
    public void setUp() {
        lock = new CustomLockView(RuntimeEnvironment.getApplication());
        // Measuring and laying out before any touch gives the view its 300 px bounds, and the
        // coordinates that draw computes assume exactly this size.
        lock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 300, 300);
        // The listener overwrites both fields on each completion, so a test that expects no report
        // must clear password first.
        lock.setOnCompleteListener((p, i) -> {
            password = p;
            indexs = i;
        });
    }

    /** Draws through the points (cells of 100 px, centres at 50, 150, 250) and lifts. */
    private void draw(int... points) {
        // All events share one down time and event time, so no delay between points is simulated.
        long now = SystemClock.uptimeMillis();
        for (int k = 0; k < points.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Point k maps to column k % 3 and row k / 3. For example, point 5 gives x = 50 + 2 *
            // 100 = 250 and y = 50 + 1 * 100 = 150.
            lock.onTouchEvent(MotionEvent.obtain(now, now, action, 50 + points[k] % 3 * 100, 50 + points[k] / 3 * 100, 0));
        }
        int last = points[points.length - 1];
        // The lift repeats the last point's position, so the gesture ends on that cell.
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50 + last % 3 * 100, 50 + last / 3 * 100, 0));
    }

    @Test
    public void pointsPassedOverArePickedOnTheWay() {
        // Only the four corners are touched, and the expected 0125876 shows that the midpoints 1,
        // 5 and 7 are added in the order they are travelled.
        draw(0, 2, 8, 6);
        assertEquals("0125876", password);
        assertArrayEquals(new int[]{0, 1, 2, 5, 8, 7, 6}, indexs);
    }

    @Test
    public void eachPointCountsOnceAndShortPatternsAreDropped() {
        // The return to 0 adds nothing, which leaves four distinct points.
        draw(0, 1, 0, 3, 4);
        assertEquals("0134", password);
        // Cleared so that a missing report reads as null rather than the last pattern.
        password = null;
        // Point 4 sits diagonally next to 0, so no point lies between them and this pattern has
        // three points, for which no report is expected.
        draw(4, 0, 1);
        assertNull(password);
    }
}
