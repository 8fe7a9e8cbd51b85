package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ObservableScrollView whose scrolling can be switched off, and whose scrolling to a focused
 * child can be switched off or made immediate instead of smooth.
 */
public class ConfigurableScrollView extends ObservableScrollView {

    public boolean scrollingEnabled = true;
    public boolean scrollToChildAfterFocus = true;
    public boolean scrollToChildImmediately;

    public ConfigurableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setScrollToChildAfterFocus(boolean scroll) {
        scrollToChildAfterFocus = scroll;
    }

    public void setScrollToChildAfterFocusImmediately(boolean immediately) {
        scrollToChildImmediately = immediately;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // With scrolling to the focused child switched off, a focus change leaves the position as
        // it is.
        if (!scrollToChildAfterFocus) {
            return 0;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate || scrollToChildImmediately);
    }
}
