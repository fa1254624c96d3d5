/*
 * Presents a bottom-anchored, full-width wheel picker over the professions string array and hands
 * the chosen entry to a callback on confirm. The change listener mirrors the wheel's position into
 * currentProfessionIndex. Confirm then looks that index up in the same array the wheel displays.
 * The wheel view is found only in onCreate, so anything that touches it depends on the dialog
 * having been created first.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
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

public class ProfessionPickerDialog extends Dialog implements
        OnWheelChangedListener, View.OnClickListener {

    private WheelView mViewProfession;
    private TextView tv_cancel;
    private TextView tv_sure;
    private OnChooseProfessionCallback callBack;
    private String[] professions;
    /**
     * Starts at 0, so confirming without any wheel change returns professions[0].
     */
    private int currentProfessionIndex = 0;

    private Context context;

    public ProfessionPickerDialog(@NonNull Context context,
                                  @StyleRes int theme) {
        super(context, theme);

        this.context = context;
        // The array is loaded in the constructor, so it is ready before onCreate builds the
        // adapter from it.
        professions = context.getResources().getStringArray(R.array.professions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_professionpiker);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // stretch the dialog to the full screen width
        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = m.getDefaultDisplay();
        display.getSize(point);
        WindowManager.LayoutParams p = window.getAttributes();
        // point.x is the display width in pixels, for example 1080. It is copied into the window
        // attributes, which only take effect once they are written back with setAttributes.
        p.width = point.x;
        window.setAttributes(p);

        setUpViews();
        setUpListener();
    }

    /**
     * Selects the wheel item whose text equals the argument. Null or empty input, or text not
     * found in the array, leaves the wheel where it is. It uses mViewProfession, so it must run
     * after onCreate.
     */
    public void showProfession(String profession) {
        if (TextUtils.isEmpty(profession))
            return;
        for (int i = 0; i < professions.length; i++) {
            String currentProfession = professions[i];
            if (profession.equals(currentProfession)) {
                mViewProfession.setCurrentItem(i);
                break;
            }
        }
    }


    private void setUpViews() {
        mViewProfession = findViewById(R.id.view_profession);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_sure = findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, professions);
        mViewProfession.setViewAdapter(adapter);
        mViewProfession.setVisibleItems(7);
    }

    private void setUpListener() {
        mViewProfession.addChangingListener(this);
    }

    public void setCallBack(OnChooseProfessionCallback callBack) {
        this.callBack = callBack;
    }

    private void callBack() {
        // Uses the index last stored by onChanged rather than asking the wheel directly.
        callBack.onChooseProfession(professions[currentProfessionIndex]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (null != callBack)
                    callBack();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item rather than using newValue.
        currentProfessionIndex = mViewProfession.getCurrentItem();
    }

    public interface OnChooseProfessionCallback {
        public void onChooseProfession(String profession);
    }

}
