package com.valrevia.ec.citizencard.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrevia.ec.citizencard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The finger (gesture) password screen's views; layouts name the lock as
 * FingerPwdView$CustomLockView.
 */
public class FingerPwdView {

    /**
     * 手势密码 (gesture lock): a 3x3 grid of points, index i at column i%3 and row i/3. Drawing
     * a line from point to point picks them, each once; a point lying midway between the last
     * picked one and the next is picked on the way. Lifting the finger after at least MIN_POINTS
     * points completes the pattern: the listener gets the indices in the order drawn and, as
     * password, those indices as digits. A shorter pattern is dropped. The pattern stays shown
     * until the next touch.
     */
    public static class CustomLockView extends View {

        private static final int MIN_POINTS = 4;

        private final List<Integer> selected = new ArrayList<>();
        private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private OnCompleteListener onCompleteListener;
        private float touchX;
        private float touchY;
        private boolean isDrawing;

        public CustomLockView(Context context) {
            this(context, null);
        }

        public CustomLockView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            normalPaint.setStyle(Paint.Style.STROKE);
            normalPaint.setStrokeWidth(2 * density);
            normalPaint.setColor(getResources().getColor(R.color.gray99));
            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setColor(getResources().getColor(R.color.app_orange));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4 * density);
            linePaint.setColor(getResources().getColor(R.color.app_orange));
        }

        public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
            this.onCompleteListener = onCompleteListener;
        }

        private float cellSize() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int index) {
            return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
        }

        private float centerY(int index) {
            return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
        }

        private float radius() {
            return cellSize() * 0.3f;
        }

        /**
         * The point under (x, y), or -1.
         */
        private int pointAt(float x, float y) {
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX(i);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= radius() * radius()) {
                    return i;
                }
            }
            return -1;
        }

        private void pick(int index) {
            if (index < 0 || selected.contains(index)) {
                return;
            }
            if (!selected.isEmpty()) {
                int last = selected.get(selected.size() - 1);
                int column = index % 3 + last % 3;
                int row = index / 3 + last / 3;
                // a point midway on a row, column or diagonal is passed over, so it is picked first
                if (column % 2 == 0 && row % 2 == 0) {
                    int middle = row / 2 * 3 + column / 2;
                    if (!selected.contains(middle)) {
                        selected.add(middle);
                    }
                }
            }
            selected.add(index);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selected.clear();
                    isDrawing = true;
                    pick(pointAt(touchX, touchY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    pick(pointAt(touchX, touchY));
                    break;
                case MotionEvent.ACTION_UP:
                    isDrawing = false;
                    if (selected.size() >= MIN_POINTS) {
                        complete();
                    } else {
                        selected.clear();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isDrawing = false;
                    selected.clear();
                    break;
            }
            invalidate();
            return true;
        }

        private void complete() {
            int[] indexs = new int[selected.size()];
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < indexs.length; i++) {
                indexs[i] = selected.get(i);
                password.append(indexs[i]);
            }
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(password.toString(), indexs);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 1; i < selected.size(); i++) {
                int from = selected.get(i - 1);
                int to = selected.get(i);
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
            }
            if (isDrawing && !selected.isEmpty()) {
                int last = selected.get(selected.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
            }
            for (int i = 0; i < 9; i++) {
                canvas.drawCircle(centerX(i), centerY(i), radius(), normalPaint);
                if (selected.contains(i)) {
                    canvas.drawCircle(centerX(i), centerY(i), radius() / 2, selectedPaint);
                }
            }
        }

        public interface OnCompleteListener {
            void onComplete(String password, int[] indexs);
        }
    }
}
