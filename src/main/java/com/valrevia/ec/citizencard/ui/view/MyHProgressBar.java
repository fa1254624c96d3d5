/*
 * Draws a horizontal bar filled from the left edge in proportion to the current progress out of
 * 100. The colour comes from setSolidColor; until that is called, the Paint's default black is
 * used.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MyHProgressBar extends View{

    private int solidColor;
    private Paint mPaint;
    private int currentProgress;
    private double maxProgress=100f;

    public MyHProgressBar(Context context) {
        super(context);
        mPaint=new Paint();
    }

    public MyHProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint=new Paint();
    }


    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        mPaint.setColor(solidColor);
    }

    public void setProgress(int progress){
        this.currentProgress=progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maxProgress is a double, so the ratio is not truncated to zero by integer division: 40
        // of 100 on a 300 px view fills 120 px. Values outside 0..100 are not clamped.
        int endx=(int) ( getWidth()*(currentProgress/maxProgress));  //当前进度所占的总进度的比例
        canvas.drawRect(0,0,endx,getHeight(),mPaint);
    }


}
