/*
 * Crops the centre square of a bitmap into a circle and draws it at the view's top-left corner.
 * setBitmap stores the source and builds the circular copy right away if the view already has a
 * width. Otherwise onDraw builds it on the first draw, and the invalidate at the end of the build
 * brings a second draw that shows it. inputBitmap holds the source and outputBitmap the result,
 * and getShowBitmap hands out the result.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义圆形图像控件
 */

public class CircleImageView extends View {



    private Bitmap inputBitmap;

    private boolean isRecycleOriginalBitmap = false;

    private Bitmap outputBitmap;


    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap,boolean isRecyleOrignialBitmap){
        if(bitmap!=null){
            this.isRecycleOriginalBitmap = isRecyleOrignialBitmap;
            inputBitmap = bitmap;
            // Before layout getWidth() is 0, which would give a 0-sized output bitmap, so the
            // build waits for onDraw.
            if(getWidth()!=0){//尚未布局时在onDraw中生成
                createOutputBitmap();
            }
        }
    }


    public void setBitmap(Bitmap bitmap){
        setBitmap(bitmap,false);
    }

    private void createOutputBitmap(){

        if(inputBitmap!=null){
            // The output is a width-by-width square, so the circle's diameter follows the view's
            // width.
            outputBitmap = Bitmap.createBitmap(getWidth(),getWidth(),Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(outputBitmap);
            //确定要截取的bitmap的位置
            int srcCentX = inputBitmap.getWidth()/2;
            int srcCenY = inputBitmap.getHeight()/2;
            Rect dstRect = new Rect(0,0,getWidth(),getHeight());
            Rect srcRect = null;
            // Takes the largest centred square of the source. For example, a 400x300 source has
            // centres 200 and 150, so it is wider, and srcRect is (50,0,350,300). A 300x400 source
            // gives (0,50,300,350).
            if(srcCentX>srcCenY){
                srcRect = new Rect(srcCentX-srcCenY,0,srcCentX+srcCenY,srcCenY*2);
            }else{
                srcRect = new Rect(0,srcCenY-srcCentX,srcCentX*2,srcCenY+srcCentX);
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            mCanvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,paint);
            // With SRC_IN the bitmap keeps only the pixels where the circle was already painted,
            // so the circle must be drawn first.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mCanvas.drawBitmap(inputBitmap,srcRect,dstRect,paint);
            // Requests a redraw so onDraw paints the newly built output.
            invalidate();
        }
    }

    /**
     * 获取当前展示的Bitmap
     *
     * @return 展示的Bitmap，尚未生成时为null
     */
    public Bitmap getShowBitmap(){
        return outputBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(outputBitmap!=null){
            canvas.drawBitmap(outputBitmap,0,0,null);
        }else{
            // Reached on the first draw after a bitmap was set before layout. The invalidate
            // inside the build then shows the result.
            createOutputBitmap();
        }
    }
}
