/*
 * Two WheelViews share the provinces and citys arrays: the province wheel lists provinces, and
 * each change of province rebuilds the city wheel from citys at the same index. setUpData has to
 * run before the dialog is first shown, because onCreate builds the province adapter only once. On
 * confirm, the chosen positions are checked against the arrays again before the callback gets
 * them, and the dialog closes either way.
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

/**
 * Province and city wheel picker on the picker layout that TimePickerDialog shares (its third
 * wheel is hidden). Confirming reports the chosen province and city positions; a province
 * without cities reports nothing.
 */
public class CityPickerDialog extends Dialog implements
        OnWheelChangedListener, View.OnClickListener {

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private OnCityChoosedCallback callBack;

    /**
     * Empty defaults let onCreate and updateCitys run without setUpData; both wheels then show no
     * items, and confirm reports nothing.
     */
    private String[] provinces = new String[0];
    private String[][] citys = new String[0][];

    private Context context;

    public CityPickerDialog(Context context, int theme) {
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
        ((TextView) findViewById(R.id.picker_title)).setText("选择城市");

        mViewProvince = findViewById(R.id.id_province);
        mViewCity = findViewById(R.id.id_city);
        findViewById(R.id.id_district).setVisibility(View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);

        // The province adapter is built only here, so data passed to setUpData after the first
        // show never reaches the province wheel.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<>(context, provinces));
        // Seven rows on each wheel: WheelView centres the current row, leaving three rows above it
        // and three below.
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        // Fills the city wheel for province 0, the starting index of a new wheel, before any
        // change listener exists.
        updateCitys();
        // Registered after updateCitys, so the initial fill is not reported; each later province
        // change rebuilds the city list.
        mViewProvince.addChangingListener(this);
    }

    /**
     * pros and citys share their index order: citys[i] holds the cities of pros[i] (null for none).
     * Call before the dialog is first shown.
     */
    public void setUpData(String[] pros, String[][] citys) {
        this.provinces = pros;
        this.citys = citys;
    }

    public void setOnCityChoosedCallback(OnCityChoosedCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * Shows the current province's cities, starting from the first.
     */
    private void updateCitys() {
        int province = mViewProvince.getCurrentItem();
        // An index past the end or a null entry gives an empty list; for example, three provinces
        // with only two city arrays leave the third province without cities.
        String[] cityNames = province < citys.length && citys[province] != null ? citys[province] : new String[0];
        // A new adapter runs WheelView's data observer, which drops the recycled views and resets
        // the cached item height.
        mViewCity.setViewAdapter(new ArrayWheelAdapter<>(context, cityNames));
        // setCurrentItem ignores an index outside the items, so with an empty list the city index
        // stays where it was; with any cities it returns to 0.
        mViewCity.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the province wheel has this listener registered, so city changes never reach here.
        if (wheel == mViewProvince) {
            updateCitys();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                int province = mViewProvince.getCurrentItem();
                // Checked again because citys may be shorter than provinces, hold null, or leave
                // the city index stale; for example, province 2 with citys.length 2 skips the
                // callback.
                if (null != callBack && province < citys.length && citys[province] != null
                        && mViewCity.getCurrentItem() < citys[province].length) {
                    callBack.onCityChoosed(province, mViewCity.getCurrentItem());
                }
                // Dismisses whether or not the callback ran.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The positions index the arrays given to setUpData: pros[provincePosition] and
     * citys[provincePosition][cityPosition].
     */
    public interface OnCityChoosedCallback {
        void onCityChoosed(int provincePosition, int cityPosition);
    }
}
