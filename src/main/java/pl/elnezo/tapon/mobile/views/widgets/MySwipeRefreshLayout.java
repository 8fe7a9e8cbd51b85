/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it moves sideways more than the
 * touch slop, so a horizontal swipe reaches the children instead of starting a refresh pull.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public float downX;
    public int touchSlop;
    /**
     * Once set, it stays true until the next down, so later moves skip the refresh logic even if
     * the finger returns near downX.
     */
    public boolean beingDragged;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                beingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float xDiff = Math.abs(event.getX() - downX);
                // Example: with touchSlop 8, downX 100 and x 109, the difference of 9 passes the
                // slop, and super is not called for this move.
                if (beingDragged || xDiff > touchSlop) {
                    beingDragged = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
