/*
 * Drives a MarqueeView inside a Robolectric activity, using a TextFactory that turns each string
 * into a TextView. The tests check that timed flips and manual steps follow data order and wrap at
 * both ends, and that new data restarts at its first item. They also check that a tap reports the
 * current view, its data and its index. Flips are timed by the main looper, so the flipping test
 * advances that looper's clock instead of waiting.
 */
package com.valrevia.marqueelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valrevia.ec.citizencard.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The notice marquee's flipping order and which item a tap reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarqueeFlipTest {
    @Rule
    public final Screens screens = new Screens();


    /**
     * Builds one TextView per data item from the factory's context; the marquee shows these views
     * in turn.
     */
    private static class TextFactory extends MarqueeFactory<TextView, String> {
        TextFactory(Context context) {
            super(context);
        }

        @Override
        protected TextView generateMarqueeItemView(String data) {
            TextView view = new TextView(mContext);
            view.setText(data);
            return view;
        }
    }

    /**
     * Returns the text of the view the marquee currently shows.
     */
    private static String shown(MarqueeView<TextView, String> marquee) {
        return ((TextView) marquee.getCurrentView()).getText().toString();
    }

    @Test
    public void flipsInDataOrderAndWrapsBothWays() {
        Activity activity = Screens.open(Activity.class);
        MarqueeView<TextView, String> marquee = new MarqueeView<>(activity);
        activity.setContentView(marquee);
        TextFactory factory = new TextFactory(activity);
        marquee.setMarqueeFactory(factory);
        factory.setData(Arrays.asList("a", "b", "c"));
        assertEquals("a", shown(marquee));

        // the window Robolectric gives the activity reports itself gone: tell the flipper it shows
        marquee.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Each 1000 ms idleFor below moves the looper clock by one interval, giving one flip per
        // round.
        marquee.setFlipInterval(1000);
        marquee.startFlipping();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            order.append(shown(marquee));
        }
        // Starting at a, four flips show b, c, then a again after the wrap, then b.
        assertEquals("bcab", order.toString());
        marquee.stopFlipping();

        // From b, two steps back give a and then c, wrapping from the first item to the last.
        marquee.showPrevious();
        marquee.showPrevious();
        assertEquals("c", shown(marquee));
        marquee.showNext();
        assertEquals("a", shown(marquee));

        factory.setData(Arrays.asList("x", "y"));        // new data starts from its first item
        assertEquals("x", shown(marquee));
    }

    @Test
    public void tapReportsTheItemShown() {
        Activity activity = Screens.open(Activity.class);
        MarqueeView<TextView, String> marquee = new MarqueeView<>(activity);
        activity.setContentView(marquee);
        TextFactory factory = new TextFactory(activity);
        marquee.setMarqueeFactory(factory);
        factory.setData(Arrays.asList("a", "b", "c"));
        // Moves to b, so a tap should report index 1.
        marquee.showNext();
        // The lambda can only capture effectively final locals, so it records what the listener
        // received into an array.
        final Object[] clicked = new Object[3];
        marquee.setOnItemClickListener((view, data, index) -> {
            clicked[0] = view;
            clicked[1] = data;
            clicked[2] = index;
        });
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the shown item.
        marquee.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        marquee.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(clicked[0]);
        assertEquals("b", clicked[1]);
        assertEquals(1, clicked[2]);
    }
}
