/*
 * Draws a row of indicator dots from a gray bitmap, plus a larger selected bitmap that slides
 * continuously between them as setSlidingScale reports the current item and the fraction scrolled.
 * The gray bitmap's width fixes the radius, and dot centres sit seven radii apart. Measurement
 * sizes the view to fit the dots. The leftover width and height, used to centre the row, are
 * computed lazily once the view has a size.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.valrevia.ec.citizencard.R;

public class MySlidingCircleView extends View {
    private String TAG=MySlidingCircleView.class.getSimpleName();
    private int count=3;
    private int currentItem=0;
    private float slidingScale=0f;

    private Paint mPaint;
    private Bitmap circleImg,selectedImg;
    private int radius;  //半径
    private int circleCenterInstance;  //中心的距离
    int padOfHorizatal;
    int padOfVertical;

    public MySlidingCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circleImg= BitmapFactory.decodeResource(context.getResources(),R.mipmap.gray_circle);
        selectedImg=BitmapFactory.decodeResource(context.getResources(),R.mipmap.selected_circle);
        mPaint=new Paint();
        radius=circleImg.getWidth()/2;
        // Centre-to-centre distance between neighbouring dots, which leaves a gap of five radii
        // between their edges.
        circleCenterInstance=radius*7;
    }

    public void setCount(int count) {
        this.count = count;
        // Before the first layout the width is 0, so the centring values are left for the first
        // onDraw to compute.
        if(getWidth()!=0){
            calculatePadValue();
        }
        invalidate();
    }

    private void calculatePadValue(){
        // This is the width and height left after padding and dots, halved in onDraw to centre
        // them. For example, 3 dots of radius 5 span 2*3*5 + 2*25 = 80 px.
        padOfHorizatal=getWidth()-(getPaddingLeft()+getPaddingRight()+2*count*radius+(count-1)*(circleCenterInstance-2*radius));
        padOfVertical=getHeight()-(getPaddingTop()+getPaddingBottom()+circleImg.getHeight());
    }

    //滑动进度，第几个元素和滑动的距离
    public void setSlidingScale(int currentItem,float slidingScale){
        // slidingScale is the fraction moved from currentItem toward the next dot; item 1 at 0.5
        // draws the selected dot halfway between the second and third.
        this.currentItem=currentItem;
        this.slidingScale=slidingScale;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w=measureLong(widthMeasureSpec);
        int h=measureShort(heightMeasureSpec);
        setMeasuredDimension(w,h);
    }

    private int measureLong(int measureSpec){
        int result=0;
        int spestMode=MeasureSpec.getMode(measureSpec);
        int speceSize=MeasureSpec.getSize(measureSpec);

        if(spestMode==MeasureSpec.EXACTLY){
            result=speceSize;
        }else{
            // Without an exact width, the natural width is the padding plus the dots and gaps plus
            // one pixel, capped by any AT_MOST limit.
            result=getPaddingLeft()+getPaddingRight()+count*2*radius+(count-1)*(circleCenterInstance-2*radius)+1;
            if(spestMode==MeasureSpec.AT_MOST){
                result=Math.min(result,speceSize);
            }
        }
        return result;
    }

    private int measureShort(int measureSpec){
        //高度直接给圆形的高度
        int result=0;
        int speceMode=MeasureSpec.getMode(measureSpec);
        int speceSize=MeasureSpec.getSize(measureSpec);
        if(speceMode==MeasureSpec.EXACTLY){
            return speceSize;
        }else{
            result=getPaddingTop()+getPaddingBottom()+circleImg.getHeight()+1;
            if(speceMode==MeasureSpec.AT_MOST){
                result=Math.min(result,speceSize);
            }
        }
        return result;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A leftover of 0 marks the values as not yet computed, so they are filled in on the first
        // draw after layout.
        if(padOfHorizatal==0){
            calculatePadValue();
        }

        // The gray dots are drawn first and the selected bitmap over them. The selected bitmap is
        // shifted left by half the width difference so it centres on a dot: with a 10 px gray
        // bitmap, a 14 px selected bitmap and a leftover of 40, item 1 at 0.5 starts at 20 - 2 +
        // 1.5 * 35 = 70.5 px.
        for(int i =0;i<count;i++){
            canvas.drawBitmap(circleImg,i*circleCenterInstance+padOfHorizatal/2,padOfVertical/2,mPaint);
        }

        //比当前的小的圆，实际上第一个圆对应的是点0的位置，
        // 所以索引值为0 是需要加上不移动的标准位置，选中的图片实际上比img更大，所以计算偏移的时候使用
        canvas.drawBitmap(selectedImg,(padOfHorizatal/2-(selectedImg.getWidth()-circleImg.getWidth())/2)+(currentItem+slidingScale)*circleCenterInstance,padOfVertical/2,mPaint);
    }
}
