/*
 * Presents a bottom-anchored, full-width date picker with year, month and day wheels. On confirm
 * it passes the date to a callback as a zero-padded year-month-day string. onCreate builds the
 * label arrays first, then binds the wheels to them, then registers this dialog as change listener
 * on all three wheels; the adapters need the arrays to exist. Every wheel change recomputes
 * currentY, currentM and currentD from the wheel positions. A month change, or a year change while
 * February is selected, swaps the day wheel's adapter to the right month length and clamps the
 * selected day.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;
import com.valrevia.ec.citizencard.ui.widget.OnWheelChangedListener;
import com.valrevia.ec.citizencard.ui.widget.WheelView;
import com.valrevia.ec.citizencard.ui.widget.adapters.ArrayWheelAdapter;

public class TimePickerDialog extends Dialog implements
        OnWheelChangedListener, View.OnClickListener {

    private WheelView mViewY;
    private WheelView mViewD;
    private WheelView mViewM;
    private TextView tv_cancel;
    private TextView tv_sure;
    private CallBack callBack;

    private String[] months;
    private String[] days28;
    private String[] days29;
    private String[] days30;
    private String[] days31;
    private String[] years;
    /**
     * These hold the selected date as real values (year 1990–2110, month 1–12, day 1–31), not
     * wheel indexes. onChanged converts between the two by adding each wheel's base.
     */
    private int currentD;
    private int currentM;
    private int currentY;

    private Context context;

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timepiker);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // stretch the dialog to the full screen width
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = m.getDefaultDisplay();
        display.getSize(point);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = point.x;
        window.setAttributes(p);
        ((TextView) findViewById(R.id.picker_title)).setText("时间选择");

        setUpData();
        setUpViews();
        setUpListener();
    }

    private void setUpViews() {
        mViewY = findViewById(R.id.id_province);
        mViewM = findViewById(R.id.id_city);
        mViewD = findViewById(R.id.id_district);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        ArrayWheelAdapter<String> adapterY = new ArrayWheelAdapter<String>(
                context, years);
        ArrayWheelAdapter<String> adapterM = new ArrayWheelAdapter<String>(
                context, months);
        // The day wheel starts with 31 entries, matching the initial month of January.
        ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                context, days31);
        mViewY.setViewAdapter(adapterY);
        mViewM.setViewAdapter(adapterM);
        mViewD.setViewAdapter(adapterD);
        mViewY.setVisibleItems(7);
        mViewM.setVisibleItems(7);
        mViewD.setVisibleItems(7);
        // These defaults mirror the first item of each adapter, so confirming without touching the
        // wheels reports 1990-01-01.
        currentY = 1990;
        currentM = 1;
        currentD = 1;
    }

    private void setUpListener() {
        mViewY.addChangingListener(this);
        mViewM.addChangingListener(this);
        mViewD.addChangingListener(this);
    }

    private void setUpData() {
        // Holds 121 years, from 1990 at index 0 to 2110 at index 120. onChanged relies on index +
        // 1990 to recover the year.
        years = new String[121];
        for (int i = 0; i < 121; i++) {
            years[i] = String.valueOf(i + 1990);
        }
        months = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月",
                "11月", "12月"};
        // Four day arrays cover every possible month length. Each label is the day number plus a
        // suffix, so index 0 is day 1.
        days31 = new String[31];
        for (int i = 0; i < 31; i++) {
            days31[i] = String.valueOf(i + 1) + "日";
        }
        days30 = new String[30];
        for (int i = 0; i < 30; i++) {
            days30[i] = String.valueOf(i + 1) + "日";
        }
        days29 = new String[29];
        for (int i = 0; i < 29; i++) {
            days29[i] = String.valueOf(i + 1) + "日";
        }
        days28 = new String[28];
        for (int i = 0; i < 28; i++) {
            days28[i] = String.valueOf(i + 1) + "日";
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheel indexes become values by adding the base: year index 10 gives 2000, month index 1
        // gives 2, day index 0 gives 1.
        int currentY1 = mViewY.getCurrentItem() + 1990;
        currentY = currentY1;

        int currentM1 = mViewM.getCurrentItem() + 1;
        currentM = currentM1;

        int currentD1 = mViewD.getCurrentItem() + 1;
        currentD = currentD1;

        // A year change matters only while February is selected, since only February's length
        // depends on the year. A year change in any other month keeps the current day adapter.
        if (wheel == mViewY && currentM1 == 2) {
            // Gregorian leap rule: 2000 is leap because it is divisible by 400, and 2012 is leap.
            // 2100 is not, because it is divisible by 100 but not by 400.
            if ((currentY1 % 4 == 0 && currentY1 % 100 != 0)
                    || currentY1 % 400 == 0) {
                ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                        context, days29);
                mViewD.setViewAdapter(adapterD);
                // The day is clamped to the new length: day 31 becomes index 28, which is day 29,
                // while days up to 29 keep their index.
                mViewD
                        .setCurrentItem(currentD1 <= 29 ? currentD1 - 1
                                : days29.length - 1);
                // currentD is re-read from the wheel because the clamp may have changed the day.
                currentD = mViewD.getCurrentItem() + 1;
            } else {
                ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                        context, days28);
                mViewD.setViewAdapter(adapterD);
                // For example, in 2001 with day 30 selected, 30 > 28, so the wheel moves to index
                // 27 and the day becomes 28.
                mViewD
                        .setCurrentItem(currentD1 > 28 ? days28.length - 1
                                : currentD1 - 1);
                currentD = mViewD.getCurrentItem() + 1;
            }
        } else if (wheel == mViewM) {
            if (currentM1 == 2) {
                if ((currentY1 % 4 == 0 && currentY1 % 100 != 0)
                        || currentY1 % 400 == 0) {
                    ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                            context, days29);
                    mViewD.setViewAdapter(adapterD);
                    mViewD.setCurrentItem(currentD1 <= 29 ? currentD1 - 1
                            : days29.length - 1);
                    currentD = mViewD.getCurrentItem() + 1;
                } else {
                    ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                            context, days28);
                    mViewD.setViewAdapter(adapterD);
                    mViewD
                            .setCurrentItem(currentD1 <= 28 ? currentD1 - 1
                                    : days28.length - 1);
                    currentD = mViewD.getCurrentItem() + 1;
                }
            } else {
                // Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, so any day index from the previous
                // adapter fits without clamping.
                if (currentM1 == 1 || currentM1 == 3 || currentM1 == 5
                        || currentM1 == 7 || currentM1 == 8 || currentM1 == 10
                        || currentM1 == 12) {
                    ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                            context, days31);
                    mViewD.setViewAdapter(adapterD);
                    mViewD.setCurrentItem(currentD1 - 1);
                    currentD = mViewD.getCurrentItem() + 1;
                } else {
                    ArrayWheelAdapter<String> adapterD = new ArrayWheelAdapter<String>(
                            context, days30);
                    mViewD.setViewAdapter(adapterD);
                    // Moving from day 31 of a 31-day month to, say, April clamps to index 29,
                    // which is day 30.
                    mViewD
                            .setCurrentItem(currentD1 > 30 ? days30.length - 1
                                    : currentD1 - 1);
                    currentD = mViewD.getCurrentItem() + 1;
                }
            }
        }
    }

    /**
     * Pads month and day to two digits: year 1990, month 3, day 7 gives 1990-03-07, while month 11
     * and day 25 pass through as 1990-11-25.
     */
    private void callBack() {
        String m = String.valueOf(currentM);
        String d = String.valueOf(currentD);
        if (currentM < 10) {
            m = "0" + currentM;
        }
        if (currentD < 10) {
            d = "0" + d;
        }
        callBack.callBack(currentY + "-" + m + "-" + d);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Without a callback, confirm just closes the dialog.
                if (null != callBack)
                    callBack();
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface CallBack {
        public void callBack(String content);
    }

}
