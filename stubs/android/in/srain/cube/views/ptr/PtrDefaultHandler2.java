package in.srain.cube.views.ptr;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * STAND-IN (stubs/): the load-more handler of the pull-to-refresh fork
 * (PtrDefaultHandler2 with onLoadMoreBegin), which no registry serves. It builds on the served
 * ultra-ptr 1.0.11: pulling down still refreshes through the served PtrFrameLayout and
 * PtrDefaultHandler; pulling the content up at its end (it can't scroll further down) by more
 * than a few touch slops calls onLoadMoreBegin once per gesture.
 * Limit: the served frame hands itself to its handler only through checkCanDoRefresh, which it
 * calls on a downward move, so the content's touches are watched from the first downward drag
 * on the frame (a pull-down or any scroll back) onwards.
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    private View mHookedContent;

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        attach(frame);
        return super.checkCanDoRefresh(frame, content, header);
    }

    /** Watches the frame's content for a pull-up at its end. */
    private void attach(final PtrFrameLayout frame) {
        final View content = frame.getContentView();
        if (content == null || content == mHookedContent) {
            return;
        }
        mHookedContent = content;
        final int pullDistance = ViewConfiguration.get(content.getContext()).getScaledTouchSlop() * 3;
        content.setOnTouchListener(new View.OnTouchListener() {
            private float downY;
            private boolean fired;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        fired = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        if (!fired && downY - event.getY() > pullDistance && !v.canScrollVertically(1)
                                && !frame.isRefreshing()) {
                            fired = true;
                            onLoadMoreBegin(frame);
                        }
                        break;
                }
                return false;
            }
        });
    }
}
