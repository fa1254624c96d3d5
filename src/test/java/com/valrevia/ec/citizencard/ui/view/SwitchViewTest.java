/*
 * Runs two Robolectric checks on SwitchView. The first draws a switch that was measured at 200 px
 * and then at 100 px, and expects the same pixels as a switch measured only at 100 px. The second
 * expects the opened state to survive saving into a Parcel and restoring into a new view. laidOut
 * measures and lays out a view at a width and returns it, so calls can be nested, and drawn
 * renders the view into a bitmap of its laid-out size.
 */
package com.valrevia.ec.citizencard.ui.view;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The pay settings' switch: its track after a new size, its state through a recreated screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitchViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resizedSwitchDrawsAsOneMadeAtThatSize() {
        // Any drawing sizes kept from the 200 px pass would show up as pixel differences against
        // the switch made fresh at 100 px.
        SwitchView resized = laidOut(laidOut(new SwitchView(context), 200), 100);
        assertTrue(drawn(laidOut(new SwitchView(context), 100)).sameAs(drawn(resized)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openedSwitchComesBackOpenedFromItsSavedState() {
        SwitchView before = new SwitchView(context);
        // Hierarchy state is stored by view id, so both views need the same id, and a view without
        // an id saves nothing.
        before.setId(7);
        before.setOpened(true);
        SparseArray<Parcelable> saved = new SparseArray<>();
        before.saveHierarchyState(saved);
        Parcel parcel = Parcel.obtain();   // as the system keeps it while the app is gone
        parcel.writeSparseArray((SparseArray) saved);
        // The parcel must be rewound to the start before the array just written can be read back.
        parcel.setDataPosition(0);
        SwitchView after = new SwitchView(context);
        after.setId(7);
        // SwitchView's class loader lets the parcel rebuild the state object the view saved.
        after.restoreHierarchyState(parcel.readSparseArray(SwitchView.class.getClassLoader()));
        assertTrue(after.isOpened());
    }

    private static SwitchView laidOut(SwitchView view, int width) {
        // An unspecified height lets the switch choose its own height, and layout then uses
        // whatever was measured.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static Bitmap drawn(SwitchView view) {
        // The bitmap takes the view's laid-out size, so a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
