/*
 * Builds GridPasswordView, GridPasswordView2 and CircleView from a Context alone and checks what
 * each shows or reports. Digits are typed into the password cells through their inner EditText,
 * and each listener call is collected in order. The point cells show a dot and then go empty after
 * clear. The dot view is measured, laid out and drawn with a count and current item set.
 */
package com.valrevia.ec.citizencard.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Password cells and banner dots made in code, as a screen without a layout file makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewsMadeInCodeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordCellsTakeDigitsAndReportThoseTyped() {
        GridPasswordView cells = new GridPasswordView(context);
        List<String> reported = new ArrayList<>();
        // Every reported string is kept in order, so the test sees each call and not only the
        // last.
        cells.setPasswordCompleteListener(reported::add);
        cells.showKeyBoard();
        // Finding the inner field by id confirms that the view built in code contains it.
        EditText input = cells.findViewById(R.id.edttt);
        input.append("1");
        input.append("2");
        // "[1, 12]" means the listener fires after each digit with the whole text so far, not only
        // once all cells are filled.
        assertEquals("[1, 12]", reported.toString());
    }

    @Test
    public void pointCellsAndBannerDotsShowWhatTheyAreGiven() {
        GridPasswordView2 points = new GridPasswordView2(context);
        points.setPointNum(1);
        // setPointNum(1) fills only the first cell, which the test reads as a TextView.
        assertEquals("●", ((TextView) points.getChildAt(0)).getText().toString());
        points.clear();
        assertEquals("", ((TextView) points.getChildAt(0)).getText().toString());

        CircleView dots = new CircleView(context);
        dots.setCount(3);
        dots.setCurrentItem(1);
        // Nothing is asserted here: the check passes if measuring, laying out and drawing with 3
        // dots and item 1 complete without throwing. A measured height of zero would make the
        // bitmap creation throw.
        dots.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        dots.layout(0, 0, 100, dots.getMeasuredHeight());
        dots.draw(new Canvas(Bitmap.createBitmap(100, dots.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }
}
