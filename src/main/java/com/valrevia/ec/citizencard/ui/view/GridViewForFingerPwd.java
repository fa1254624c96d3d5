/*
 * Draws a 3x3 grid of circles, with an outline for unselected ones and a solid fill for selected
 * ones. Circle centres are fixed in the constructor from the padding and the dp-derived radius and
 * gap. setSelectedItems replaces the selection and setSelectedItem adds to it, and both redraw
 * through postInvalidate. onMeasure wraps the view to the grid size.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;

/**
 *  指纹界面中密码区
 */

public class GridViewForFingerPwd extends View {

    private Circle[] circles = new Circle[9];
    private int defaultDoubleRadius = 15;
    private int defaultDistance =10;
    private int radius;
    private int distance;

    public GridViewForFingerPwd(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The radius is half the pixel size of a 15 dp diameter, rounded down by integer division.
        radius = AppUtil.dpToPx(defaultDoubleRadius,context)/2;
        distance = AppUtil.dpToPx(defaultDistance,context);
        initCircles(context);

    }

    private void initCircles(Context context){
        for(int i = 0;i<9;i++){
            Circle circle = new Circle(context);
            circle.radius = radius;
            int vx,vy;
            // Index i maps to column i%3 and row i/3. For example, i = 5 gives column 2, row 1.
            if(i<3) {
                vx = i;
                vy = 0;
            }else if(i<6){
                vx = i-3;
                vy = 1;
            }else{
                vx = i-6;
                vy = 2;
            }
            // Centre equals padding plus vx diameters, plus one radius, plus vx gaps, plus a
            // 1-pixel offset. With radius 15, distance 20, vx 2 and no padding, that is 60 + 15 +
            // 40 + 1 = 116. Padding changed after construction does not move the circles.
            circle.centerX = getPaddingLeft() + vx*radius*2 + radius
            + vx*distance
            + 1;
            circle.centerY = getPaddingTop() + vy*radius*2 + radius
                    + vy*distance
                    +1;
            circles[i] = circle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(Circle circle:circles)circle.drawCircle(canvas);
    }

    private void reset(){
        for(Circle circle:circles)circle.isSelected = false;
    }

    public void setSelectedItems(int[] indexs){
        reset();
        // Each index must be 0..8, or the array access throws. Duplicates just select the same
        // circle again.
        for(int index:indexs)circles[index].isSelected = true;
        postInvalidate();
    }

    public void setSelectedItem(int position){
        // Does not reset first, so earlier selections stay.
        circles[position].isSelected = true;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    private int measureLong(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Three diameters plus two gaps plus 2 pixels. With radius 15 and distance 20 that is
            // 90 + 40 + 2 = 132. The last circle's right edge is at 116 + 15 = 131, which leaves
            // one pixel, matching the 1-pixel offset on the left.
            result = getPaddingLeft() + getPaddingRight() + radius*6
                    +distance*2+2;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int measureShort(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getPaddingTop() + getPaddingBottom() + radius*6
                    +distance*2
                    +2;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private class Circle{

        int centerX,centerY,radius;

        /**
         * These are resource ids. The constructor resolves them to colours.
         */
        private int emptyCircleColor = R.color.gray99;
        private int solidCircleColor = R.color.app_orange;

         boolean isSelected = false;

        private Paint mEmptyCirclePaint ;

        private Paint mSolidCirclePaint;

        public Circle(Context context){
            mEmptyCirclePaint = new Paint();
            mEmptyCirclePaint.setStyle(Paint.Style.STROKE);
            mEmptyCirclePaint.setColor(context.getResources().getColor(emptyCircleColor));
            // Half of 1 dp in pixels, using integer division. Where 1 dp is 1 pixel this becomes
            // 0, which Paint draws as a hairline.
            mEmptyCirclePaint.setStrokeWidth(AppUtil.dpToPx(1,context)/2);
            mEmptyCirclePaint.setAntiAlias(true);
            mSolidCirclePaint = new Paint();
            mSolidCirclePaint.setColor(context.getResources().getColor(solidCircleColor));
        }


        public void drawCircle(Canvas canvas){
            if(!isSelected){
                canvas.drawCircle(centerX,centerY,radius,mEmptyCirclePaint);
            }else{
                canvas.drawCircle(centerX,centerY,radius,mSolidCirclePaint);
            }
        }
    }

}
