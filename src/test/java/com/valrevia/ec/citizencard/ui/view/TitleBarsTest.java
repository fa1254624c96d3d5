/*
 * Checks two title-bar views inside a Robolectric activity. A HeadView built with true is measured
 * inside the content FrameLayout, and its height must be 50 dp plus the status bar height from
 * AppUtil. It must also keep two children after being removed and added again. A
 * HeadRelativeLayout is measured with an exact height and an at-most width, and must take that
 * height and its only child's width.
 */
package com.valrevia.ec.citizencard.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.captainjacksparrow.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The title bars: the head view (status bar spacer over its row) and the head layout, as screens size and attach them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TitleBarsTest {

    /**
     * setup() takes the activity through its start of life, so it can host a content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void headViewKeepsItsRowBelowTheSpacerAndSurvivesBeingAttachedAgain() {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        HeadView head = new HeadView(activity, true);
        screen.addView(head, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // An at-most height lets the head view pick its own height instead of filling 800 px.
        head.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        int status = AppUtil.getStatusHeight2(activity);
        // A zero status height would let the next assertion pass without the spacer being counted
        // at all.
        assertTrue(status > 0);
        assertEquals(AppUtil.dpToPx(50, activity) + status, head.getMeasuredHeight());

        screen.removeView(head);   // as a list or pager does with its rows
        screen.addView(head);
        // After it is attached again, the view is still expected to hold exactly its spacer and
        // its row, not extra copies.
        assertEquals(2, head.getChildCount());
    }

    @Test
    public void headLayoutTakesAnExactHeightAndWrapsItsWidth() {
        HeadRelativeLayout bar = new HeadRelativeLayout(activity);
        TextView title = new TextView(activity);
        title.setText("标题");
        bar.addView(title);
        // The width may be anything up to 480, while the height is fixed at 96.
        bar.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(96, MeasureSpec.EXACTLY));
        assertEquals(96, bar.getMeasuredHeight());
        assertTrue(title.getMeasuredWidth() > 0);
        // The bar matches its only child's width, so it wraps its content rather than taking all
        // 480 px.
        assertEquals(title.getMeasuredWidth(), bar.getMeasuredWidth());
    }
}
