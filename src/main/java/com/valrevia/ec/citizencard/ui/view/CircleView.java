/*
 * Draws a row of count dots, such as a page indicator, with the dot at currentItem in the fill
 * colour and the rest in the normal colour. The constructor reads radius, count and both colours
 * from layout attributes. setCount and setCurrentItem change state and redraw. onMeasure wraps the
 * width to fit all dots and the height to one diameter. onDraw centres the row horizontally in
 * whatever width the view gets.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrevia.ec.citizencard.R;

/**
 * 圆形进度条控件，支持
 * layout属性：
 * 1、半径 指定圆形的半径，圆之间的间隙等于半径
 * 2、数量 指定圆的数量
 * 3、普通颜色与填充颜色
 * java属性：
 * 1、setCurrentItem 指定要设为填充颜色圆形的序号，从0开始
 */

public class CircleView extends View {

    private float radius;

    /**
     * Centre-to-centre spacing: one diameter plus a gap of one radius.
     */
    private float three_radius;

    /**
     * Not range-checked. A value outside 0..count-1 leaves every dot in the normal colour.
     */
    private int currentItem = 0;

    private Paint paint;

    private int count;

    private int pagerColor;

    private int fillColor;


    public CircleView(Context context) {
        this(context, null);
    }


    public CircleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.circleview);
        // The radius defaults to 3 px. With the default count of 0 nothing is drawn.
        radius = type.getDimension(R.styleable.circleview_circleRadius,3);
        count = type.getInt(R.styleable.circleview_circleCount,0);
        pagerColor = type.getColor(R.styleable.circleview_circleNormalColor,getResources().getColor(R.color.transparent));
        fillColor = type.getColor(R.styleable.circleview_circleFillColor,getResources().getColor(R.color.transparent));
        type.recycle();
        three_radius = 3*radius;
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * Only redraws. The width measured before stays until a new layout pass.
     */
    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int measureLong(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Content width is count diameters plus count-1 one-radius gaps plus 1. For example,
            // radius 3 and count 5 give 30 + 12 + 1 = 43, plus padding.
            result = (int) (getPaddingLeft() + getPaddingRight() + 2*count*radius +(count-1)*radius+ 1);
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
            // One diameter plus 1 pixel, plus vertical padding.
            result = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // right is the same content width as in measureLong. left is the width left over, and half
        // of it shifts the row so it is centred.
        int right = (int) (getPaddingLeft() + getPaddingRight() + 2*count*radius +(count-1)*radius+ 1);
        int left = getWidth()-right;
        for(int i = 0;i<count;i++){
            if(i  == currentItem){
                paint.setColor(fillColor);
            }else{
                paint.setColor(pagerColor);
            }
            // For example, width 100 with a content width of 43 gives left 57. Integer halving
            // gives 28, so the first centre is at 31 and later ones are 9 apart. Every centre sits
            // one radius below the top edge.
            canvas.drawCircle(left/2+radius + i*three_radius ,radius,radius,paint);
        }
    }
}
