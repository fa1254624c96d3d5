/*
 * Base dialog that sets an optional layout and style and then calls initView, a hook subclasses
 * override to find their views. The title view is optional, and the title setters act only when
 * the layout has tv_title.
 */
package com.valrevia.ec.citizencard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrevia.ec.citizencard.R;

/**
 * Description Dialog的基类
 */
public class MyBaseDialog extends Dialog {

    private TextView tv_title;

    public MyBaseDialog(Context context) {
        super(context);
    }

    public MyBaseDialog(Context context, int layoutId) {
        super(context);
        setContentView(layoutId);
        initView();
    }

    public MyBaseDialog(Context context, int layoutId, int styleId) {
        super(context, styleId);
        setContentView(layoutId);
        initView();
    }

    protected void initView() {
        View v = findViewById(R.id.tv_title);
        if (v != null) {
            tv_title = (TextView) v;
        }
    }

    /**
     * A String argument picks this method over Dialog's setTitle(CharSequence), so it sets the
     * layout's tv_title rather than the window title.
     */
    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setNoTitle() {
        if (tv_title != null) {
            tv_title.setVisibility(View.GONE);
        }
    }

    protected void setWidth(){
        Window w  = getWindow();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        WindowManager.LayoutParams l = w.getAttributes();
        // Seven eighths of the screen width, using integer division. For 1080 pixels, 1080 / 8 =
        // 135, and 135 × 7 = 945; 1085 also gives 945.
        l.width = p.x / 8 * 7;
        w.setAttributes(l);
    }

}
