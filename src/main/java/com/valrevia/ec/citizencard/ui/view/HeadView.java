/*
 * A title bar made of two rows stacked vertically: a spacer as tall as the status bar, then a
 * content row with a left image, a right image, a right text and a title placed right of the left
 * image. The attribute constructor reads styled values, and both constructors create the children
 * through initView. The children are added only on the first attach, in layout(), which copies
 * this view's own layout height to the content row. onMeasure adds the status bar height whenever
 * the spacer is shown, and the public setters forward straight to the children.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.captainjacksparrow.util.AppUtil;
import com.valrevia.ec.citizencard.R;

public class HeadView extends LinearLayout {

    private String TAG = HeadView.class.getSimpleName();
    private ImageView img_left,img_right;
    private TextView tv_title,tv_right;
    private View view_empty;
    private RelativeLayout relative;
    /**
     * Read on every onMeasure and once by layout() on the first attach, where it decides whether
     * the spacer shows. Setting it before attach keeps the two in step.
     */
    public boolean isNeedEmptyView = true;
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All values are read here but applied only after initView, because the children exist
        // only once it has run. The array is recycled at the end.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.headView);
        String title = typedArray.getString(R.styleable.headView_headTitle);
        // -1 marks an unset image or size, and each check below compares against it.
        int leftimg = typedArray.getResourceId(R.styleable.headView_headLeftImage,-1);
        int rightimg = typedArray.getResourceId(R.styleable.headView_headRightImage,-1);
        int titleSize = typedArray.getDimensionPixelOffset(R.styleable.headView_headTitleSize,-1);
        int titleColor = typedArray.getColor(R.styleable.headView_headTitleColor,context.getResources().getColor(R.color.white));
        String rightTvText = typedArray.getString(R.styleable.headView_headRightText);
        // The right text's size is read as a pixel dimension. -1 means unset and keeps the
        // default.
        int rightTextSize = typedArray.getDimensionPixelOffset(R.styleable.headView_headRightTextSize,-1);
        int rightTvColor = typedArray.getColor(R.styleable.headView_headRightTextColor,context.getResources().getColor(R.color.white));
        // Defaults to true, which matches the field's initial value.
        isNeedEmptyView = typedArray.getBoolean(R.styleable.headView_isNeedEmptyView,true);
        initView(context);

        if(rightTextSize != -1){
            tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,rightTextSize);
        }
        tv_right.setTextColor(rightTvColor);
        // An empty or missing right text hides the text view entirely, so its 15dp right padding
        // takes no space.
        if (TextUtils.isEmpty(rightTvText)) {
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setText(rightTvText);
        }
        if (titleSize != -1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleSize);
        }
        tv_title.setTextColor(titleColor);
        tv_title.setText(title);
        // A missing left image leaves the empty ImageView in place, still 30dp wide once laid out.
        // A missing right image hides its view instead.
        if(leftimg != -1){
            img_left.setImageResource(leftimg);
        }
        if(rightimg != -1){
            img_right.setImageResource(rightimg);
        }else{
            img_right.setVisibility(GONE);
        }
        typedArray.recycle();
    }
    /**
     * Builds the bar in code without attributes: the title and right text start empty, the right
     * text view stays visible, and the children are added on attach as with the other constructor.
     */
    public HeadView(Context context, boolean needEmpty) {
        super(context);
        isNeedEmptyView=needEmpty;
        setOrientation(VERTICAL);
        initView(context);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent measure runs first, so the children's measured widths are ready for the
        // non-exact width case below.
        super.onMeasure(widthSpec, heightSpec);
        int wmode = MeasureSpec.getMode(widthSpec);
        int wsize = MeasureSpec.getSize(widthSpec);
        int hmode = MeasureSpec.getMode(heightSpec);
        int hsize = MeasureSpec.getSize(heightSpec);
        int w,h;
        if(wmode == MeasureSpec.EXACTLY){
            w = wsize;
        }else{
            // Without an exact width, the width is the sum of the two images and the title, and
            // the right text is not counted. For example, 30 + 60 + 120 px gives 210 px.
            w = img_left.getMeasuredWidth()  + img_right.getMeasuredWidth() + + tv_title.getMeasuredWidth();
        }

        if(hmode == MeasureSpec.EXACTLY){
            // An exact height is the content row's own height, with the spacer added on top: 48 px
            // plus a 24 px status bar measures 72 px.
            h = hsize;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                if(isNeedEmptyView){
                    h += AppUtil.getStatusHeight2(getContext()); //加状态栏的高度
                }
            }
        }else{
            // A height that is not exact is fixed at 50dp, plus the spacer's status bar height
            // as above.
            h = AppUtil.dpToPx(50,getContext()) + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNeedEmptyView ? AppUtil.getStatusHeight2(getContext()) : 0); //可以根据内部子类的高度来算总高度
        }
        setMeasuredDimension(w,h);
    }

    /**
     * Only creates the children and adds none of them. The setters can therefore be used from
     * construction on, while layout() attaches the children later.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        img_left = new ImageView(context);
        img_right = new ImageView(context);
        tv_title = new TextView(context);
        tv_right = new TextView(context);
        view_empty = new View(context);
        relative = new RelativeLayout(context);
    }
    /**
     * Runs from the first onAttachedToWindow. Layout params must already be set, because the
     * content row copies their height, including MATCH_PARENT or WRAP_CONTENT as is.
     */
    private void layout(){
        // The spacer and left image get ids 0 and 1, and the title's RIGHT_OF rule finds the left
        // image by that id.
        view_empty.setId(0);
        // The spacer is added first so that it sits above the content row.
        LinearLayout.LayoutParams param1 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,AppUtil.getStatusHeight2(getContext()));

        addView(view_empty,param1);

        LayoutParams param11 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,getLayoutParams().height);
        addView(relative,param11);

        //左面的图片
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(AppUtil.dpToPx(30,getContext()),ViewGroup.LayoutParams.MATCH_PARENT);
        param.setMargins(AppUtil.dpToPx(10,getContext()),0,0,0);
        img_left.setId(1);
        img_left.setScaleType(ImageView.ScaleType.CENTER);
        relative.addView(img_left,param);

        //右边的图片
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(AppUtil.dpToPx(60,getContext()),ViewGroup.LayoutParams.MATCH_PARENT);
        // The right image and the right text both align to the row's right edge and share that
        // spot. For that reason the attribute constructor hides whichever one has no attribute
        // value.
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        img_right.setScaleType(ImageView.ScaleType.CENTER);
        relative.addView(img_right,param2);
        //右面的文字
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_right.setGravity(Gravity.CENTER_VERTICAL);
        tv_right.setPadding(0,0,AppUtil.dpToPx(15,getContext()),0);
        relative.addView(tv_right,param3);

        //title
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is vertically centred, kept to one line with an end ellipsis; setTextSize(16)
        // is in sp units.
        param4.addRule(RelativeLayout.CENTER_VERTICAL);
        param4.addRule(RelativeLayout.RIGHT_OF,img_left.getId());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setMaxLines(1);
        tv_title.setTextSize(16);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        relative.addView(tv_title,param4);

        // This is the same condition onMeasure uses, so the spacer shows exactly when its height
        // is counted in the measured height.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !isNeedEmptyView){
            view_empty.setVisibility(GONE);
        }
    }

    public void setLeftImageView(int id){
        img_left.setImageResource(id);
    }

    /**
     * Takes a drawable resource id. This does not make a right image hidden by the constructor
     * visible again.
     */
    public void setRightImageView(int id){
        img_right.setImageResource(id);
    }
    /**
     * Only sets the text. A view hidden because the attribute was empty stays hidden until
     * setRightTextViewVisible is called.
     */
    public void setRightText(String text){
        tv_right.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again keeps the children it added the first time.
        if (view_empty.getParent() == null) {
            layout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Defers entirely to LinearLayout, which stacks the spacer above the content row.
        super.onLayout(changed, l, t, r, b);
    }
    public void setTitle(String text){tv_title.setText(text);}

    public void setLeftClickListener(OnClickListener lis){
        img_left.setOnClickListener(lis);
    }
    public void setRightImgClickListener(OnClickListener lis){
        img_right.setOnClickListener(lis);
    }
    public void setRightTextViewClickListener(OnClickListener lis){
        tv_right.setOnClickListener(lis);
    }
    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters.
     */
    public void setLeftImageVisiable(int visiable){
        img_left.setVisibility(visiable);
    }
    public void setRightImageVisiable(int visiable){
        img_right.setVisibility(visiable);
    }
    public void setTitleVisiable(int visible){
        tv_title.setVisibility(visible);
    }
    public void setRightTextViewVisible(int visible){ tv_right.setVisibility(visible); }
    public void setTitleGravity(int gravity){
        tv_title.setGravity(gravity);
    }
    /**
     * unit is a TypedValue complex unit, such as the COMPLEX_UNIT_PX the constructor uses.
     */
    public void setTitleSize(int unit,float size){ tv_title.setTextSize(unit,size); }
    public void setTitleColor(int color){ tv_title.setTextColor(color); }

}
