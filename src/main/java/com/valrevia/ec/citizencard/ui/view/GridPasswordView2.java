/*
 * Shows six cells separated by 1 dp dividers and marks how many digits have been entered, without
 * taking input itself. setPointNum moves the count that currentNum tracks, writing the mask
 * character into or clearing one cell per call, and clear empties every cell.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;

/**
 *  数字指点框控件
 */

public class GridPasswordView2 extends LinearLayout {

    private int passwordCount = 6;

    private TextView[] tvs = new TextView[passwordCount];

    private char transferChar = '●';

    private int currentNum = 0;

    public GridPasswordView2(Context context) {
        this(context, null);
    }

    public GridPasswordView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        flateViews();
        setBackgroundResource(R.drawable.gridpassword);
    }

    /**
     * Only cells filled after this call use the new character.
     */
    public void setTransferChar(char transferChar) {
        this.transferChar = transferChar;
    }

    private void flateViews() {
        for (int i = 0; i < passwordCount; i++) {
            TextView tv = new TextView(getContext());
            LayoutParams textParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tv.setGravity(Gravity.CENTER);
            addView(tv, textParams);
            tvs[i] = tv;
            tv.setTextColor(getResources().getColor(android.R.color.black));
            inputView(tv);
            if(i != passwordCount - 1){
                View v = new View(getContext());
                v.setBackgroundColor(getResources().getColor(R.color.gray6C));
                LayoutParams dividerParams = new LayoutParams(AppUtil.dpToPx(1,getContext()), LayoutParams.MATCH_PARENT);
                addView(v, dividerParams);
            }

        }
    }

    private void inputView(TextView v) {
        v.setTextSize(15);
        v.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setPointNum(int num){
        // Values above six or below zero are ignored.
        if(num>passwordCount||num<0)return;
        if(num == 0){
            clear();
        }else if(num>currentNum){
            currentNum = num;
            tvs[currentNum-1].setText(String.valueOf(transferChar));
        }else if(num<currentNum){
            currentNum = num;
            tvs[currentNum].setText("");
        }
    }

    public void clear(){
        currentNum = 0;
        for(TextView tv:tvs)tv.setText("");
    }
}
