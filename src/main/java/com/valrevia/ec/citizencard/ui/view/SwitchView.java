/*
 * Draws an on/off switch on a Canvas as a rounded track with a round knob, animating between
 * states without an Animator. A touch-up in a settled state moves to a pressed state (OFF2 or ON2)
 * and asks the listener to toggle. The default listener, or toggleSwitch(boolean), then sets the
 * settled ON or OFF state. sAnim and bAnim are counters set to 1 and lowered by 0.1 on each
 * onDraw, which keeps invalidating until both reach 0. They drive the white track cover and the
 * knob's slide and stretch. onSizeChanged derives all the geometry from the view size.
 */
package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    /**
     * The values are ordered OFF, OFF2, ON2, ON, so that state minus lastState, from -3 to 3,
     * tells calcBTranslate which path the knob takes.
     */
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_OFF2 = 2;
    public static final int STATE_SWITCH_ON = 4;
    public static final int STATE_SWITCH_ON2 = 3;

    public static String sState="switch_state";

    private int mHeight;
    private int mWidth;
    private float sWidth;
    private float sHeight;
    private float sCenterX;
    private float sCenterY;
    private float sScale;
    private float sTop;
    private float sBottom;
    private float sLeft;
    private float sRight;
    private float shadowHeight;
    private float bOnLeftX;
    private float bOffLeftX;
    private float bOff2LeftX;
    private float bOn2LeftX;
    private float bWidth;
    private float bRadius;
    private float bStrokeWidth;
    private float bOffset;
    private float bTop;
    private float bLeft;
    private float bBottom;
    private float bRight;

    /**
     * Animation counters, sAnim for the track cover and bAnim for the knob, each running from 1
     * down to 0.
     */
    private float sAnim;
    private float bAnim;

    private final Paint paint = new Paint();
    private final Path sPath = new Path();
    private final Path bPath = new Path();
    private final RectF bRectF = new RectF();
    private RadialGradient shadowGradient;
    private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2.0f);

    /*
     * can handler change state
     */
    private boolean canHandlerChangeState = true;

    /*
     * on = STATE_SWITCH_ON
     */
    private int state = STATE_SWITCH_OFF;
    private int lastState = state;
    /**
     * Tracks only the settled state: refreshState changes it on ON or OFF and never on the pressed
     * states.
     */
    private boolean isOpened=false; //是否打开，或者说是否onstate，控制动画
    /**
     * The default listener completes a toggle at once, moving from the pressed state to its
     * settled target with animation.
     */
    private OnStateChangedListener listener = new OnStateChangedListener() {
        @Override
        public void toggleToOn(View view) {
            toggleSwitch(STATE_SWITCH_ON);
        }

        @Override
        public void toggleToOff(View view) {
            toggleSwitch(STATE_SWITCH_OFF);
        }

    };

    public SwitchView(Context context) {
        this(context, null);
    }

    /**
     * With false, touches are not consumed, and the switch changes only through the public
     * methods.
     */
    public void canHandlerChangeState(boolean v) {
        this.canHandlerChangeState = v;
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height always follows the width at 65%, whatever the height spec: 100 px wide gives
        // 65 px.
        int heightSize = (int) (widthSize * 0.65f);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;

        sTop = 0;
        sLeft = 0;
        sRight = mWidth;
        // The track takes the top 91% of the height, and the rest is the drop of the knob's
        // shadow: a 65 px view gives a 59.15 px track and 5.85 px of shadow.
        sBottom = mHeight * .91f;
        sWidth = sRight - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (sRight + sLeft) / 2f;
        sCenterY = (sBottom + sTop) / 2f;
        shadowHeight = mHeight - sBottom;

        bTop = 0;
        bLeft = 0;
        // The knob is a square as tall as the track, placed at the track's left end when off.
        bBottom = bRight = sBottom;
        bWidth = bRight - bLeft;
        float sRadius = (sBottom - sTop) / 2f;
        // The knob radius is 95% of the track's half-height, and the 5% left on each side becomes
        // the stroke width. bOffset is how far the knob stretches while pressed.
        bRadius = sRadius * .95f;
        bOffset = bRadius * .2f;
        bStrokeWidth = (sRadius - bRadius) * 2f;
        // When on, the knob's right edge meets the track's right end. The pressed on position is
        // pulled left by bOffset so that the stretched knob still fits.
        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOffLeftX = 0;
        bOff2LeftX = 0;

        // The white cover is drawn at this scale so that a rim one stroke wide stays visible
        // around it in the track colour.
        sScale = 1 - bStrokeWidth / sHeight;

        // A new size gets a new track, not one added to the old.
        sPath.reset();
        // state half-radius left
        RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
        // Two half circles at the ends, joined by close(), make the rounded track.
        sPath.arcTo(sRectF, 90f, 180f);
        sRectF.left = sRight - sBottom;
        sRectF.right = sRight;
        sPath.arcTo(sRectF, 270f, 180f);
        sPath.close();

        bRectF.left = bLeft;
        bRectF.right = bRight;
        bRectF.top = bTop + bStrokeWidth / 2f;
        bRectF.bottom = bBottom - bStrokeWidth / 2f;
        // A black-to-transparent radial shader centred on the knob, used to paint its shadow.
        shadowGradient = new RadialGradient(bWidth / 2f, bWidth / 2f,
                bWidth / 2f, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }

    /**
     * Builds the knob with its right half shifted right by percent times bOffset, so 0 gives a
     * circle and 1 gives the fully stretched pressed knob.
     */
    private void calcBPath(float percent) {
        // button half-radius left
        bPath.reset();
        bRectF.left = bLeft + bStrokeWidth / 2f;
        bRectF.right = bRight - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 90f, 180f);

        // button half-radius right
        bRectF.left = bLeft + bOffset * percent + bStrokeWidth / 2f;
        bRectF.right = bRight + bOffset * percent - bStrokeWidth / 2f;
        bPath.arcTo(bRectF, 270f, 180f);
        bPath.close();
    }

    private float calcBTranslate(float percent) {
        float f = 0;
        // The step between the old and new state picks the path. Because percent runs from 1 to 0
        // as the counter falls, each formula starts at the old position and ends at the new one:
        // OFF to ON is a step of 3, moving the knob from bOffLeftX to bOnLeftX.
        int wich = state - lastState;
        switch (wich) {
            case -3:
                f = bOffLeftX + (bOnLeftX - bOffLeftX) * percent;
                break;
            case -2:
                if (state == STATE_SWITCH_OFF) {
                    f = bOffLeftX + (bOn2LeftX - bOffLeftX) * percent;
                } else if (state == STATE_SWITCH_OFF2) {
                    f = bOff2LeftX + (bOnLeftX - bOff2LeftX) * percent;
                }
                break;
            case -1:
                if (state == STATE_SWITCH_ON2) {
                    f = bOn2LeftX + (bOnLeftX - bOn2LeftX) * percent;
                } else if (state == STATE_SWITCH_OFF) {
                    f = bOffLeftX + (bOff2LeftX - bOffLeftX) * percent;
                }
                break;
            case 1:
                if (state == STATE_SWITCH_OFF2) {
                    f = bOff2LeftX - (bOff2LeftX - bOffLeftX) * percent;
                } else if (state == STATE_SWITCH_ON) {
                    f = bOnLeftX - (bOnLeftX - bOn2LeftX) * percent;
                }
                break;
            case 2:
                if (state == STATE_SWITCH_ON) {
                    f = bOnLeftX - (bOnLeftX - bOff2LeftX) * percent;
                } else if (state == STATE_SWITCH_ON) {
                    f = bOn2LeftX - (bOn2LeftX - bOffLeftX) * percent;
                }
                break;
            case 3:
                f = bOnLeftX - (bOnLeftX - bOffLeftX) * percent;
                break;
        }
        // Returned relative to the off position, for use as the knob's canvas translation.
        return f - bOffLeftX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        boolean isOn = (state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2);
        paint.setStyle(Style.FILL);
        paint.setColor(isOn ? 0xFF1995DD : 0xFFE3E3E3);
        canvas.drawPath(sPath, paint);

        // The counters fall per frame, not per unit of time, so an animation lasts about ten
        // redraws.
        sAnim -= .1f;
        sAnim = sAnim > 0 ? sAnim : 0;
        bAnim -= .1f;
        bAnim = bAnim > 0 ? bAnim : 0;
        // AccelerateInterpolator with factor 2 raises its input to the fourth power, so 0.5
        // becomes 0.0625. Since the input falls from 1, the change is fast at first and slow at
        // the end.
        float dsAnim = aInterpolator.getInterpolation(sAnim);
        float dbAnim = aInterpolator.getInterpolation(bAnim);
        // Turning on, the white cover shrinks from sScale to nothing to reveal the blue; turning
        // off, it grows back. Its pivot shifts between the track centre and roughly the centre of
        // the on knob.
        float scale = sScale * (isOn ? dsAnim : 1 - dsAnim);
        float scaleOffset = (bOnLeftX + bRadius - sCenterX)
                * (isOn ? 1 - dsAnim : dsAnim);
        canvas.save();
        canvas.scale(scale, scale, sCenterX + scaleOffset, sCenterY);
        paint.setColor(Color.WHITE);
        canvas.drawPath(sPath, paint);
        canvas.restore();

        canvas.save();

        boolean isState2 = (state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2);
        // The knob is first drawn lowered by shadowHeight, using the gradient shader, as its own
        // shadow.
        canvas.translate(calcBTranslate(dbAnim), shadowHeight);
        // In the pressed states the stretch grows as the counter falls, while in the settled
        // states it shrinks back.
        if (isState2)
            dbAnim = 1 - dbAnim;
        calcBPath(dbAnim);
        paint.setStyle(Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint);
        paint.setShader(null);

        // Lifting the knob back and shrinking it to 98% around its centre leaves the shadow
        // showing beneath the white knob and its outline.
        canvas.translate(0, -shadowHeight);
        canvas.scale(0.98f, 0.98f, bWidth / 2f, bWidth / 2f);
        paint.setStyle(Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(bPath, paint);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(bStrokeWidth * .5f);
        paint.setColor(isOn ? 0xFF1995DD : 0xFFBFBFBF);

        canvas.drawPath(bPath, paint);

        canvas.restore();

        // Reset because the paint is configured again from scratch on every frame.
        paint.reset();

        if (sAnim > 0 || bAnim > 0)
            invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canHandlerChangeState)
            return false;
        // Touches count only in a settled state and while at least one counter has finished, so
        // taps during a full cross-over are ignored.
        if ((state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF)
                && sAnim * bAnim == 0f) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down event must be consumed for this view to receive the matching up.
                    return true;
                case MotionEvent.ACTION_UP:
                    lastState = state;
                    if (state == STATE_SWITCH_OFF)
                        refreshState(STATE_SWITCH_OFF2);
                    else if (state == STATE_SWITCH_ON)
                        refreshState(STATE_SWITCH_ON2);
                    // invalidate will call at refreshState method
                    bAnim = 1;
                    invalidate();
                    // The pressed state reached here tells which way to ask the listener: OFF2
                    // asks for on, and ON2 asks for off.
                    if (this.state == STATE_SWITCH_OFF2) {
                        listener.toggleToOn(this);
                    } else if (this.state == STATE_SWITCH_ON2) {
                        listener.toggleToOff(this);
                    }
                    break;
                default:
            }
        }
        return super.onTouchEvent(event);
    }

    private void refreshState(int state) {
        if (!isOpened && state == STATE_SWITCH_ON) {
            isOpened = true;
        } else if (isOpened && state == STATE_SWITCH_OFF) {
            isOpened = false;
        }
        // lastState records where the knob comes from, which calcBTranslate needs for the next
        // animation.
        this.lastState = this.state;
        this.state = state;
        postInvalidate();
    }
    public boolean isOpened() {
        return this.isOpened;
    }

    /**
     * Sets no counters, so the change appears on the next draw without animation.
     */
    public void setOpened(boolean isOpened) {
        this.refreshState(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    /**
     * isOpened changes at once, but the drawn state follows 100 ms later on the UI thread,
     * animated through toggleSwitch(int).
     */
    public void toggleSwitch(final boolean isOpened) {
        this.isOpened = isOpened;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSwitch(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
            }
        }, 100);
    }

    /**
     * called to toggle on/off
     */
    private synchronized void toggleSwitch(int state) {
        if (state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF
                || state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) {
            // The track cover animates only when the side changes between off and on, while the
            // knob always animates.
            if (state == STATE_SWITCH_ON
                    && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)
                    || (state == STATE_SWITCH_OFF && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)))
                sAnim = 1;
            bAnim = 1;
            refreshState(state);
        }
    }

    /**
     * 设置开关的监听器
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // A null listener is refused, so touch handling can call the listener without a check.
        if (listener == null)
            throw new IllegalArgumentException("empty listener");
        this.listener = listener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the settled on/off flag is saved; pressed states and animation progress are not.
        ss.isOpened = isOpened;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the object built by onSaveInstanceState. The state is set directly, with no
        // animation and with lastState unchanged.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        isOpened = ss.isOpened;
        this.state = isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
    }

    static final class SavedState extends BaseSavedState {
        private boolean isOpened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag is stored as int 1 or 0 and read back in the same order it was written.
            isOpened = 1 == in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isOpened ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
